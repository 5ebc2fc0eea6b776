/*
 * Two-argument function producing an R, also typed as a Provider of R.
 */
package app.functional;

import app.core.Provider;

public interface BiFunction<P1, P2, R> extends Provider<R> {
    R combine(P1 p1, P2 p2);
}
