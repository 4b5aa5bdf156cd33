/*
 * Public facade that forwards each list, set and iterable helper to the package-private class that
 * implements it, so code outside the package uses this class alone.
 */
package app.collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class CollectionsKt extends IterablesKt {
  public static List emptyListOf() {
    return ListsKt.emptyList();
  }

  public static List listOfElements(Object... elements) {
    return ListsKt.listOfElements(elements);
  }

  public static List optimizeReadOnlyList(List $this$optimizeReadOnlyList) {
    return ListsKt.optimizeReadOnlyList($this$optimizeReadOnlyList);
  }

  public static List singletonListOf(Object element) {
    return SingletonListHolder.singletonListOf(element);
  }

  public static void throwIndexOverflow() {
    ListsKt.throwIndexOverflow();
  }

  public static int collectionSizeOrDefault( Iterable $this$collectionSizeOrDefault,  int defaultSize) {
    return IterableSizes.collectionSizeOrDefault($this$collectionSizeOrDefault, defaultSize);
  }

  public static boolean addAllItems(Collection $this$addAll,  Iterable elements) {
    return CollectionAdditions.addAll($this$addAll, elements);
  }

  public static List toListOrEmpty( Iterable $this$toList) {
    // When the input has exactly one element, the result is Collections.singletonList, which
    // cannot be modified, so results should be treated as read-only.
    return IterablesKt.toListOrEmpty($this$toList);
  }

  public static Set toSetOrEmpty(Iterable $this$toSet) {
    return IterablesKt.toSetOrEmpty($this$toSet);
  }

  /**
   * The result is as long as the shorter input; extra elements of the longer one are dropped.
   */
  public static List zipPairs(Iterable $this$zip,  Iterable other) {
    return IterablesKt.zipPairs($this$zip, other);
  }
}
