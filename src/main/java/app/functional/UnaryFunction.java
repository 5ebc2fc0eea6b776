/*
 * One-argument function from P1 to R, also typed as a Provider of R.
 */
package app.functional;

import app.core.Provider;

public interface UnaryFunction<P1, R> extends Provider<R> {
    R apply(P1 p1);
}
