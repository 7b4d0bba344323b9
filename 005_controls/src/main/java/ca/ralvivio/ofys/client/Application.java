/*
 * Holds one eagerly created instance per class loader, reached through get(), with the shared
 * GlobalInstances it owns.
 */
package ca.ralvivio.ofys.client;

/**
 * The running client program, one per process.
 */
public class Application {

	private static final Application instance = new Application();

	private final GlobalInstances globalInstances = new GlobalInstances();

	public static Application get() {
		return instance;
	}

	public GlobalInstances getGlobalInstances() {
		return globalInstances;
	}
}
