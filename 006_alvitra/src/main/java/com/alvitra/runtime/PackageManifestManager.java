package com.alvitra.runtime;

/**
 * The packages deployed on the node and the class loader of their classes. No package is
 * deployed beside the node's own classes here, so that loader is the node's.
 */
public class PackageManifestManager {
    private final ClassLoader manifestClassLoader;

    public PackageManifestManager(ClassLoader manifestClassLoader) {
        this.manifestClassLoader = manifestClassLoader;
    }

    public ClassLoader getManifestClassLoader() {
        return manifestClassLoader;
    }
}
