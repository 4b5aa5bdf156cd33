/*
 * Null-checked array helpers for the last index, the single element, and copying the non-null
 * elements into a collection; filterNotNullToList uses a new ArrayList as that collection.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import checks.NullChecks;

abstract class ArraysKt extends ArraysBase {
  public static final int lastIndexOfArray(Object[] $this$lastIndex) {
    NullChecks.checkParameterNotNull($this$lastIndex, "<this>");
    // An empty array yields -1.
    return $this$lastIndex.length - 1;
  }

  public static char singleChar(char[] $this$single) {
    NullChecks.checkParameterNotNull($this$single, "<this>");
    // The switch handles lengths 0 and 1; any greater length falls through to the exception below.
    switch ($this$single.length) {
      case 0:
        throw new NoSuchElementException("Array is empty.");
      case 1:
        return $this$single[0];
    }
    throw new IllegalArgumentException("Array has more than one element.");
  }

  public static Object singleOrNullElement(Object[] $this$singleOrNull) {
    NullChecks.checkParameterNotNull($this$singleOrNull, "<this>");
    // Returns null both when the length is not one and when the single element is itself null.
    return ($this$singleOrNull.length == 1) ? $this$singleOrNull[0] : null;
  }

  public static final Collection filterNotNullTo(Object[] $this$filterNotNullTo, Collection destination) {
    NullChecks.checkParameterNotNull($this$filterNotNullTo, "<this>");
    NullChecks.checkParameterNotNull(destination, "destination");
    // Keeps element order and adds to destination in place, which is then returned so calls can be
    // chained.
    for (Object element : $this$filterNotNullTo) {
      if (element != null)
          destination.add(element);
    }
    return destination;
  }

  public static List filterNotNullToList(Object[] $this$filterNotNullTo) {
    NullChecks.checkParameterNotNull($this$filterNotNullTo, "<this>");
    return (List) filterNotNullTo($this$filterNotNullTo,
        new ArrayList<>());
  }
}
