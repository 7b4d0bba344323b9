package org.apache.lucene.search;

class FieldCacheClassHelper {
    // Cached class object for FieldCache, resolved lazily by callers.
    static Class fieldCacheClass;

    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            // Rethrown as an unchecked error so callers need no catch; cause is kept.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
