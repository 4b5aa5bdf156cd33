package app.collections;

import java.util.Arrays;
import java.util.List;

abstract class ArraysBase {
  /**
   * A fixed-size list backed by the array, so writes go through to it.
   */
  public static List asList(Object[] array) {
    // Setting an element writes into the array. Adding or removing throws
    // UnsupportedOperationException.
    return Arrays.asList(array);
  }
}
