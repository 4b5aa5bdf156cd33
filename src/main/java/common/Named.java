/*
 * Declares an empty public interface in package common, with no members.
 */
package common;

public interface Named {
}
