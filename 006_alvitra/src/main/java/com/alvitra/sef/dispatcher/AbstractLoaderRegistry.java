package com.alvitra.sef.dispatcher;

import com.alvitra.lib.loader.ClassLoaderReference;
import com.alvitra.lib.utils.UtilitiesException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

/**
 * Base class for all loader registries.
 *
 */
abstract class AbstractLoaderRegistry {

    /**
     * Simple hash map with all classloaders.
     */
    protected Map<String, ClassLoader> loaders = new HashMap<>();
    /**
     * Hash map which contain all loaded packages.
     */
    protected Map<String, com.alvitra.repository.pkg.Package> packages = new HashMap<>();
    /**
     * Reference to the system class loader.
     */
    protected ClassLoaderReference systemClassLoader;

    /**
     * Linked list of all class loaders
     * this field would be used to update parent-children relation between class loaders
     */
    protected LinkedList<ClassLoader> loadersChain = new LinkedList<>();

    /**
     * ClassLoader.parent field.
     */
    private static final Field PARENT_FIELD;

    static {
        // Any failure, including denied access, stops this class from initialising.
        try {
            PARENT_FIELD = ClassLoader.class.getDeclaredField("parent");
            PARENT_FIELD.setAccessible(true);
        } catch (Throwable t) {
            throw new RuntimeException("Initialization of class LoaderRegistry failed.", t);
        }
    }

    /**
     * Adds class loader to chain
     *
     * @param loader the class loader
     * @param parent the parent class loader
     */
    protected void addLoaderToChain(ClassLoader loader, ClassLoader parent) throws Exception {
        // Inserts loader right after parent and makes the loader that followed parent a child of
        // the new one. For example, chain [A, B] plus X under A gives [A, X, B], with B's parent
        // now X. A parent not in the chain means loader is appended with no re-parenting. indexOf
        // finds only the first match.
        int idx = loadersChain.indexOf(parent);
        if (idx != -1) {
            ListIterator<ClassLoader> listIterator = loadersChain.listIterator(idx);

            // we need to set as this loader as a parent for next one
            listIterator.next();
            if (listIterator.hasNext()) {
                ClassLoader sibling = listIterator.next();
                // setting a new loader as a parent to sibling class loader
                setParent(sibling, loader);
                // Step back so that add places loader between parent and sibling.
                listIterator.previous();
            }

            listIterator.add(loader);
        } else {
            loadersChain.add(loader);
        }
    }

    /**
     * Removes class loader from the loader chain,
     * linking the next loader to the previous one.
     *
     * @param toRemove the loader to remove
     */
    protected void removeLoaderFromChain(ClassLoader toRemove) throws Exception {
        // Reverse of addLoaderToChain: [A, X, B] minus X gives [A, B], with B's parent set to A.
        // If X is first, B gets X's own parent; if X is last, nothing is re-parented. A loader not
        // in the chain is ignored.
        int idx = loadersChain.indexOf(toRemove);
        if (idx != -1) {
            ListIterator<ClassLoader> listIterator = loadersChain.listIterator(idx);
            // step over the loader being removed
            listIterator.next();
            if (listIterator.hasNext()) {
                ClassLoader sibling = listIterator.next();
                // move the cursor to the removable loader position
                listIterator.previous();
                listIterator.previous();

                // the previous loader in the chain, or else the removed loader's own parent
                ClassLoader parent = toRemove.getParent();
                if (listIterator.hasPrevious()) {
                    parent = listIterator.previous();
                    listIterator.next();
                    listIterator.next();
                }

                // setting a new loader as a parent to child class loader
                setParent(sibling, parent);
            }
            // Every branch leaves toRemove as the element last returned, which is the element
            // remove deletes.
            listIterator.remove();
        }
    }

    /**
     * Changes parent class loader.
     *
     * @param loader The class loader.
     * @param parent The parent.
     */
    private static void setParent(ClassLoader loader, ClassLoader parent) throws UtilitiesException {
        try {
            // Writes ClassLoader's final parent field directly. Any failure becomes a
            // UtilitiesException.
            PARENT_FIELD.set(loader, parent);
        } catch (Throwable t) {
            throw new UtilitiesException("Update class loaders chain failed.", t);
        }
    }
}
