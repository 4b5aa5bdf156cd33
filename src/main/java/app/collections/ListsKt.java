/*
 * List helpers that supply a shared empty list, compute the last index, build a list from varargs,
 * reduce lists of zero or one element to shared or singleton forms, and raise the error used on
 * index overflow.
 */
package app.collections;

import java.util.List;

import checks.NullChecks;

abstract class ListsKt extends SingletonListHolder{

    public static List emptyList() {
      return EmptyListHolder.INSTANCE;
    }

    public static final int lastIndexOfList(List $this$lastIndex) {
      NullChecks.checkParameterNotNull($this$lastIndex, "<this>");
      // An empty list yields -1.
      return $this$lastIndex.size() - 1;
    }

    public static List listOfElements(Object... elements) {
      NullChecks.checkParameterNotNull(elements, "elements");
      return (elements.length > 0) ?
          ArraysBase.asList(elements ) : CollectionsKt.emptyListOf();
    }

    public static List optimizeReadOnlyList(List $this$optimizeReadOnlyList) {
      NullChecks.checkParameterNotNull($this$optimizeReadOnlyList, "<this>");
      switch ($this$optimizeReadOnlyList.size()) {
        case 0:
          return CollectionsKt.emptyListOf();
        case 1:
          return CollectionsKt.singletonListOf($this$optimizeReadOnlyList.get(0));
      }
      // Lists of two or more elements are returned as given, not copied, so later changes to the
      // argument show through.
      return $this$optimizeReadOnlyList;
    }

    public static void throwIndexOverflow() {
      throw new ArithmeticException("Index overflow has happened.");
    }

}
