package com.alvitra.lib.analyzer;

/**
 * The context's type analyzer factory, one a JVM, created at the context's start and dropped at
 * its shutdown.
 */
public class TypeAnalyzerFactory {
    private static TypeAnalyzerFactory instance;

    protected TypeAnalyzerFactory() {
    }

    public static synchronized TypeAnalyzerFactory getInstance() {
        if (instance == null) {
            instance = new TypeAnalyzerFactory();
        }
        return instance;
    }

    public void destroy() {
        synchronized (TypeAnalyzerFactory.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
