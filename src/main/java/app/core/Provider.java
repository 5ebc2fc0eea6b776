package app.core;

/** Marker for the function types of app.functional: something that gives a result of type R. */
public interface Provider<R> {
}
