/*
 * Checks the CollectionsKt helpers against plain java.util results. The helpers covered are:
 * shared or compact small lists, copies to lists and sets, zipping, size fallback and adding from
 * iterables. Assertions with assertSame and assertNotSame pin down where a shared instance must
 * come back and where a new copy is required.
 */
package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.collections.CollectionsKt;

public class CollectionsKtTest {
    @Test
    public void listsOfZeroAndOneElementAreSharedOrCompact() {
        // An empty varargs call must return the very same shared empty list, not just an equal
        // one.
        assertSame(CollectionsKt.emptyListOf(), CollectionsKt.listOfElements());
        assertEquals(Arrays.asList("a", "b"), CollectionsKt.listOfElements("a", "b"));
        // A singleton list may hold null.
        assertEquals(Collections.singletonList(null), CollectionsKt.singletonListOf(null));
        // optimizeReadOnlyList returns the shared empty list for no elements and an equal list for
        // one. For two or more it returns the same instance.
        assertSame(CollectionsKt.emptyListOf(), CollectionsKt.optimizeReadOnlyList(new ArrayList<>()));
        assertEquals(List.of("x"), CollectionsKt.optimizeReadOnlyList(new ArrayList<>(List.of("x"))));
        List<String> two = new ArrayList<>(List.of("x", "y"));
        assertSame(two, CollectionsKt.optimizeReadOnlyList(two));
        // throwIndexOverflow must throw ArithmeticException.
        assertThrows(ArithmeticException.class, CollectionsKt::throwIndexOverflow);
    }

    @Test
    public void toListAndToSetCopyCollectionsAndOtherIterables() {
        List<String> source = new ArrayList<>(List.of("a", "b", "a"));
        // The copy keeps duplicates and order, but it is a new list, not the source.
        List<?> copy = CollectionsKt.toListOrEmpty(source);
        assertEquals(source, copy);
        assertNotSame(source, copy);
        // An empty collection that is not a list still yields the shared empty list.
        assertSame(CollectionsKt.emptyListOf(), CollectionsKt.toListOrEmpty(new ArrayDeque<>()));
        // A lambda Iterable is not a Collection, so its elements can only be copied through its
        // iterator.
        Iterable<String> iterable = () -> List.of("q").iterator();
        assertEquals(List.of("q"), CollectionsKt.toListOrEmpty(iterable));

        Set<?> set = CollectionsKt.toSetOrEmpty(source);
        assertEquals(new LinkedHashSet<>(List.of("a", "b")), set);
        // Listing the set shows it keeps first-seen order: a, b, a becomes a, b.
        assertEquals(List.of("a", "b"), new ArrayList<>(set));
        assertEquals(Set.of(), CollectionsKt.toSetOrEmpty(List.of()));
        assertEquals(Set.of("z"), CollectionsKt.toSetOrEmpty((Iterable<String>) () -> List.of("z", "z").iterator()));
        // A null source throws NullPointerException instead of giving an empty set.
        assertThrows(NullPointerException.class, () -> CollectionsKt.toSetOrEmpty(null));
    }

    @Test
    public void zipStopsAtTheShorterSideAndSizesDefaultForIterables() {
        // Zipping three elements with two gives two pairs; the extra 3 is dropped.
        List<?> pairs = CollectionsKt.zipPairs(List.of(1, 2, 3), List.of("a", "b"));
        assertEquals(List.of(new AbstractMap.SimpleImmutableEntry<>(1, "a"), new AbstractMap.SimpleImmutableEntry<>(2, "b")), pairs);
        assertEquals(3, CollectionsKt.collectionSizeOrDefault(List.of(1, 2, 3), 10));
        // A lambda iterable is no Collection, so the default 10 comes back even though it yields
        // one element.
        assertEquals(10, CollectionsKt.collectionSizeOrDefault(() -> List.of(1).iterator(), 10));

        List<Object> target = new ArrayList<>(List.of(0));
        // The non-collection source is added one element at a time. The result is true because the
        // target grew from [0] to [0, 1, 2].
        assertTrue(CollectionsKt.addAllItems(target, () -> List.<Object>of(1, 2).iterator()));
        assertEquals(List.of(0, 1, 2), target);
    }
}
