/*
 * Provider subtype for three parameter types that declares no method of its own.
 */
package app.functional;

import app.core.Provider;

public interface TriFunction<P1, P2, P3, R> extends Provider<R> {
}
