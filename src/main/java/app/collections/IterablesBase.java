/*
 * Declares an empty abstract class in app.collections, with no members.
 */
package app.collections;

abstract class IterablesBase {
}
