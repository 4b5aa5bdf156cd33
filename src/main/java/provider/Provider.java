/*
 * Declares an empty public interface in package provider, with no members.
 */
package provider;

public interface Provider {
}
