/*
 * Adds every element of an iterable to a collection, using the collection's own bulk addAll when
 * the source is a Collection, and reports any change.
 */
package app.collections;

import java.util.Collection;

abstract class CollectionAdditions {
  /**
   * Returns true when the destination changed.
   */
  public static boolean addAll(Collection destination, Iterable elements) {
    if (elements instanceof Collection) {
      return destination.addAll((Collection) elements);
    }
    boolean changed = false;
    for (Object element : elements) {
      // The OR keeps the result true once any single add has changed the destination.
      changed |= destination.add(element);
    }
    return changed;
  }
}
