package app.collections;

abstract class HashCapacity {
  /**
   * Initial capacity for a hash table that is to hold expectedSize entries without rehashing at
   * the default load factor of 0.75.
   */
  public static int mapCapacity(int expectedSize) {
    if (expectedSize < 3) {
      // For sizes below 3, one spare slot is enough: 2 gives 3.
      return expectedSize + 1;
    }
    // For example, 12 gives 16. The long result is capped at Integer.MAX_VALUE before the cast.
    return (int) Math.min(Integer.MAX_VALUE, (long) Math.ceil(expectedSize / 0.75));
  }
}
