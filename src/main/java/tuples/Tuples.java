package tuples;

import java.util.AbstractMap;
import java.util.Map;

public abstract class Tuples {
    /**
     * An immutable pair; either side may be null.
     */
    public static Map.Entry<Object, Object> pairOf(Object first, Object second) {
        // setValue throws UnsupportedOperationException. equals and hashCode follow the Map.Entry
        // contract.
        return new AbstractMap.SimpleImmutableEntry<>(first, second);
    }
}
