/*
 * Declares an empty public interface in package api, with no methods or constants.
 */
package api;

public interface Holder {
}
