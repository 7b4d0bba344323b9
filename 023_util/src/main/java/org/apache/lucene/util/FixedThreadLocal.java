/*
 * Keeps one value per calling thread in a weak map, so an entry can go once its thread is
 * collected; get fills a missing entry lazily from initialValue.
 */
package org.apache.lucene.util;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Associates state with each thread, holding the threads as weak keys.
 */
public class FixedThreadLocal {
  private final Map values = new WeakHashMap();

  protected Object initialValue() {
    return null;
  }

  public final Object get() {
    Object key = Thread.currentThread();
    synchronized (values) {
      Object o = values.get(key);
      // A stored null counts as missing, so initialValue runs again on each such get.
      if (o == null) {
        o = initialValue();
        values.put(key, o);
      }
      return o;
    }
  }

  public synchronized final void set(Object o) {
    Object key = Thread.currentThread();
    synchronized (values) {
      values.put(key, o);
    }
  }
}
