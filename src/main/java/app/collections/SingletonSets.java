/*
 * Wraps a single element in an immutable one-element Set from Collections.singleton.
 */
package app.collections;

import java.util.Collections;
import java.util.Set;

abstract class SingletonSets {
  public static Set singletonSetOf(Object element) {
    return Collections.singleton(element);
  }
}
