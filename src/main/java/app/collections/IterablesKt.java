/*
 * Converts any Iterable to a list or set, and zips two iterables into pairs. A Collection is sized
 * first: zero elements give the shared empty form, one gives a singleton, and more are copied. A
 * plain Iterable is copied item by item and then reduced by size in the same way.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import checks.NullChecks;
import tuples.Tuples;

abstract class IterablesKt extends IterablesBase {
  public static List toListOrEmpty(Iterable $this$toList) {
    NullChecks.checkParameterNotNull($this$toList, "<this>");
    if ($this$toList instanceof Collection) {
      switch (((Collection)$this$toList).size()) {
        case 0:
          return CollectionsKt.emptyListOf();
        case 1:
          return CollectionsKt.singletonListOf(
              $this$toList instanceof List ? ((List)$this$toList).get(0) : $this$toList.iterator().next());
      }
      return copyToList((Collection<?>) $this$toList);
    }
    // A non-collection has no known size, so its items are first copied into an ArrayList and the
    // size-based reduction is applied afterwards.
    return CollectionsKt.optimizeReadOnlyList(toMutableListOf($this$toList));
  }

  public static final Collection toCollectionOf(Iterable $this$toCollection, Collection destination) {
    NullChecks.checkParameterNotNull($this$toCollection, "<this>");
    NullChecks.checkParameterNotNull(destination, "destination");
    for (Object item : $this$toCollection)
        destination.add(item);
    return destination;
  }

  public static final List toMutableListOf(Iterable $this$toMutableList) {
    NullChecks.checkParameterNotNull($this$toMutableList, "<this>");
    // Both branches return a new ArrayList, so the caller may change the result without affecting
    // the source.
    if ($this$toMutableList instanceof Collection) return copyToList((Collection<?>) $this$toMutableList);
    return (List)toCollectionOf($this$toMutableList, new ArrayList());
  }

  public static final List copyToList(Collection $this$toMutableList) {
    NullChecks.checkParameterNotNull($this$toMutableList, "<this>");
    return new ArrayList($this$toMutableList);
  }

  public static Set toSetOrEmpty(Iterable $this$toSet) {
    NullChecks.checkParameterNotNull($this$toSet, "<this>");
    if ($this$toSet instanceof Collection) {
      switch (((Collection)$this$toSet).size()) {
        case 0:
          return ReadOnlySets.emptySet();
        case 1:
          return SingletonSets.singletonSetOf(
              $this$toSet instanceof List ? ((List)$this$toSet).get(0) : $this$toSet.iterator().next());
      }
      // LinkedHashSet keeps first-seen order and drops duplicates, so [a, b, a] becomes {a, b}.
      return (Set)toCollectionOf($this$toSet, new LinkedHashSet(HashCapacity.mapCapacity(((Collection)$this$toSet).size())));
    }
    // Items are gathered into a set first because their count is unknown until iteration ends;
    // only then can the size-based reduction apply.
    return ReadOnlySets.optimizeReadOnlySet((Set)toCollectionOf($this$toSet, new LinkedHashSet()));
  }

  public static List zipPairs(Iterable $this$zip,  Iterable other) {
    NullChecks.checkParameterNotNull($this$zip, "<this>");
    NullChecks.checkParameterNotNull(other, "other");
    Iterator<Object> first = $this$zip.iterator();
    Iterator<Object> second = other.iterator();
    // The capacity is the smaller of the two sizes, with collectionSizeOrDefault given 10 for
    // inputs whose size is unknown.
    ArrayList list = new ArrayList(
        Math.min(
        	CollectionsKt.collectionSizeOrDefault(
            $this$zip, 10),
        	CollectionsKt.collectionSizeOrDefault(other, 10)));

    // Stops at the end of the shorter input; for example, [1, 2, 3] zipped with [a, b] gives [(1,
    // a), (2, b)].
    while (first.hasNext() && second.hasNext())
	    list.add(Tuples.pairOf(first.next(), second.next()));
    return list;
  }
}
