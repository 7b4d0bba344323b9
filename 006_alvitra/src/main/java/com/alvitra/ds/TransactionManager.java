/*
 * Keeps one read-write lock per collection, so that sessions writing the same collection wait for
 * each other. The session argument does not pick the lock, and each unlock must run on the thread
 * that locked.
 */
package com.alvitra.ds;

import com.alvitra.ds.session.Session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The locks a store's sessions take on its collections.
 */
public class TransactionManager {
    private final Map<String, ReentrantReadWriteLock> locks = new ConcurrentHashMap<>();

    public void lockCollectionForWrite(Session session, NameManager.ObjectName collectionName) {
        lock(collectionName).writeLock().lock();
    }

    public void unlockCollectionForWrite(Session session, NameManager.ObjectName collectionName) {
        lock(collectionName).writeLock().unlock();
    }

    private ReentrantReadWriteLock lock(NameManager.ObjectName collectionName) {
        // The key is the schema-qualified statement name, e.g. SALES.ORDERS, created once and
        // never removed.
        return locks.computeIfAbsent(collectionName.getSchemaQualifiedStatementName(), n -> new ReentrantReadWriteLock());
    }
}
