/*
 * Pairs a random UUID identifying one call with a counter that starts at 0 and is advanced by
 * incMessageSequenceId, so messages within that call can be ordered.
 */
package com.alvitra.sdo.operation;

import java.util.UUID;

public class SLMessageSequenceId {

  private final String callUniqueId;
  private long messageSequenceId;
  
  public SLMessageSequenceId() {
    this.callUniqueId = UUID.randomUUID().toString();
    this.messageSequenceId = 0;
  }

  public String getCallUniqueId() {
    return this.callUniqueId;
  }

  public long getMessageSequenceId() {
    return this.messageSequenceId;
  }

  public synchronized void incMessageSequenceId() {
    this.messageSequenceId++;
  }
}
