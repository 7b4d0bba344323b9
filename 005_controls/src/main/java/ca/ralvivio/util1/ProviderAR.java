package ca.ralvivio.util1;

/**
 * Provides a result of type R for an argument of type A.
 */
public interface ProviderAR<A, R> {

	R get(A a);
}
