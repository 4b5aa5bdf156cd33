/*
 * Combines the Holder and Provider contracts into a single supplier type.
 */
package api;

import provider.Provider;

public interface ValueSupplier extends Holder, Provider {
    /**
     * Declared to return Object, so callers must cast the result.
     */
    Object get();
}
