/*
 * Wraps Collections.singletonList, which returns an unmodifiable one-element list and also accepts
 * a null element.
 */
package app.collections;

import java.util.Collections;
import java.util.List;

import checks.NullChecks;

abstract class SingletonListHolder {
  public static List singletonListOf(Object element) {
    List list1 = Collections.singletonList(element);
    NullChecks.checkExpressionNotNull(list1, "singletonList(element)");
    return list1;
  }
}
