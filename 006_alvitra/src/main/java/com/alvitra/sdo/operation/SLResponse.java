/*
 * Reply to a request, carrying text, a row set, an arbitrary object or a list of messages,
 * together with an exception and a success flag. It can also record an SLMessageSequenceId as the
 * last sequence id. The constructors each fill one payload field, and the setters let further
 * fields be attached afterwards.
 */
package com.alvitra.sdo.operation;

import com.alvitra.sdo.CloneableDataObject;
import com.alvitra.sdo.rowset.RowSet;

import java.util.ArrayList;
import java.util.List;

public class SLResponse extends CloneableDataObject {

  public static final String EVENT_ID = "e.sys.sl.Response";

  private String text = null;
  private RowSet rowSet = null;
  private Throwable exception = null;
  /**
   * True unless the response was built from a Throwable or given false explicitly; no setter
   * changes it later.
   */
  private boolean isOK = true;
  private Object object = null;
  private List<String> messages = null;
  private SLMessageSequenceId lastMessageSequenceId;
  
  public SLResponse() { }

  public SLResponse(String text) {
    this.text = text;
  }

  public SLResponse(RowSet rowSet) {
    this.rowSet = rowSet;
  }

  public SLResponse(Throwable exception) {
    this.exception = exception;
    this.isOK = false;
  }

  public SLResponse(String text, boolean isOK) {
    this.text = text;
    this.isOK = isOK;
  }

  public SLResponse(List<String> messages) {
    this.messages = messages;
  }  

  /**
   * Chains to the Throwable constructor first so that isOK becomes false, then adds the text.
   */
  public SLResponse(String text, Throwable exception) {
    this(exception);
    this.text = text;
  }

  public RowSet getRowSet() {
    return rowSet;
  }

  public void setRowSet(RowSet rowSet) {
    this.rowSet = rowSet;
  }

  public Object getObject() {
    return object;
  }

  public void setObject(Object object) {
    this.object = object;
  }  

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public Throwable getException() {
    return exception;
  }

  public boolean isOK() {
    return isOK;
  }

  public List<String> getMessages() {
    return messages;
  }

  public void setMessages(List<String> messages) {
    this.messages = messages;
  }

  public void addMessage(String message) {
    // Creates the list lazily on the first addition; messages stays null until then unless it was
    // set explicitly.
    if (this.messages == null) {
      this.messages = new ArrayList<String>();
    }
    this.messages.add(message);
  }

  public String getEventId() {
    return EVENT_ID;
  }

  public void setLastMessageSequenceId(SLMessageSequenceId lastMessageSequenceId) {
    this.lastMessageSequenceId = lastMessageSequenceId;
  }

  public SLMessageSequenceId getLastMessageSequenceId() {
    return this.lastMessageSequenceId;
  }
}
