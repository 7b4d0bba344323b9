package com.alvitra.runtime;

import com.alvitra.repository.cli.RepositoryAccessor;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.sef.dropbox.DropBoxManager;
import com.alvitra.sef.mf.admin.FabricContext;
import com.alvitra.sef.security.Group;
import com.alvitra.sef.security.SecurityContext;
import com.alvitra.sef.security.User;

import java.io.File;

/**
 * The context of a running node, on which its management operations are called. Its repository
 * lies in {@code repository} under the install root (the setting {@value #INSTALL_ROOT}, default the
 * working directory).
 */
public class RuntimeContext extends FabricContext implements SLCallable {
    public static final String INSTALL_ROOT = "alvitra.install.root";

    private static RuntimeContext instance;

    private final DropBoxManager dropBoxManager = new DropBoxManager(getName());

    private RuntimeContext() {
        super("node", new SecurityContext(new User("sysadmin", new Group("Admins", true))));
    }

    /** The context of the node this JVM runs. */
    public static synchronized RuntimeContext getInstance() {
        if (instance == null) {
            instance = new RuntimeContext();
        }
        return instance;
    }

    /**
     * The node's run level; 4 is a node that runs, and a node context exists only in a node that
     * has started.
     */
    public int getRunLevel() {
        return 4;
    }

    /** The class loader the node's classes and services are loaded from. */
    /** The drop boxes of this node. */
    public DropBoxManager getDropBoxManagerRemote() {
        return dropBoxManager;
    }

    public ClassLoader getSystemClassLoaderChain() {
        return RuntimeContext.class.getClassLoader();
    }

    public PackageManifestManager getPackageManifestManager() {
        return new PackageManifestManager(getSystemClassLoaderChain());
    }

    public RepositoryAccessor getRepositoryAccessor() {
        return new RepositoryAccessor(new File(System.getProperty(INSTALL_ROOT, "."), "repository"));
    }
}
