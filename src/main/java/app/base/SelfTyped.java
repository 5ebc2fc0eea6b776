package app.base;

/**
 * "Self-Typed" Generics self-link interface
 *
 * @param <T> derived type 
 */
public interface SelfTyped<T extends SelfTyped<T>> {
	
}
