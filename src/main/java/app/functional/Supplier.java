/*
 * No-argument source of an R value, also typed as a Provider of R.
 */
package app.functional;

import app.core.Provider;

public interface Supplier<R> extends Provider<R> {
    R get();
}
