/*
 * Returns an iterable's size when it is a Collection, otherwise the caller's fallback value.
 */
package app.collections;

import java.util.Collection;

abstract class IterableSizes {
  public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
    return iterable instanceof Collection ? ((Collection) iterable).size() : defaultSize;
  }
}
