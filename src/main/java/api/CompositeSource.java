/*
 * Joins the Readable and Named contracts into one type that adds no members of its own.
 */
package api;

import common.Named;

public interface CompositeSource extends Readable, Named {
}
