package org.apache.lucene.search;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** An iterator over {@link Hits}.  Calls to {@link
 * #next()} return a {@link Hit} instance.
 */
public class HitIterator implements Iterator {
  private Hits hits;
  /**
   * Index of the next hit to return, from 0 up to hits.length().
   */
  private int hitNumber = 0;

  HitIterator(Hits hits) {
    this.hits = hits;
  }

  public boolean hasNext() {
    return hitNumber < hits.length();
  }

  public Object next() {
    if (hitNumber == hits.length())
      throw new NoSuchElementException();
    // The Hit holds the Hits and this position. For example, the third call gives position 2.
    Object next = new Hit(hits, hitNumber);
    hitNumber++;
    return next;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  /** 
   * Returns the total number of hits.
   */

  public int length() {
    return hits.length();
  }
}
