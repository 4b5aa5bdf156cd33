package app.collections;

import java.util.Collections;
import java.util.Set;

abstract class ReadOnlySets {
  public static Set emptySet() {
    return Collections.emptySet();
  }

  /**
   * Sets of zero or one element get compact immutable replacements; larger sets are returned as
   * given.
   */
  public static Set optimizeReadOnlySet(Set set) {
    switch (set.size()) {
      case 0:
        return emptySet();
      case 1:
        // The single element is read once. The returned set no longer follows later changes to the
        // given one.
        return SingletonSets.singletonSetOf(set.iterator().next());
    }
    return set;
  }
}
