/*
 * Base message sent from server to client, holding text or an exception, a severity Type, the
 * originating component and session names, and an optional sequence id. The constructors chain
 * through private helpers. Boolean flags map true to INFO and false to ERROR, and the
 * session-based forms copy the names from an MFSession. SLAudioMessage and SLFileMessage extend it
 * with operation-specific fields.
 */
package com.alvitra.sdo.operation;

import com.alvitra.sdo.CloneableDataObject;
import com.alvitra.slex.MFSession;

public class SLMessage extends CloneableDataObject {

  public static final String EVENT_ID = "e.sys.sl.Message";

  /**
   * The types of Messages that can be sent from a server to a client.  Only
   * INFO messages are reported as OK.
   */
  public enum Type {
    INFO,
    WARNING,
    ERROR
  };
  private String text;
  /**
   * Defaults to INFO, so an instance built with no arguments reports isOK as true.
   */
  private Type type = Type.INFO;
  private Throwable exception;
  private String componentName;
  private String slSessionName;
  private SLMessageSequenceId messageSequenceId;
  
  public SLMessage() { }

  public SLMessage(String text, String componentName, String slSessionName) {
    this(text, true);
    init(componentName, slSessionName);
  }

  public SLMessage(String text, boolean isOK, String componentName, String slSessionName) {
    this(text, isOK);
    init(componentName, slSessionName);
  }    

  /**
   * false maps to ERROR; WARNING can only be set through the constructors that take a Type.
   */
  public SLMessage(String text, boolean isOK, MFSession session) {
    this(text, (isOK ? Type.INFO : Type.ERROR), session);
  }

  public SLMessage(String text, Type type, MFSession session) {
    this(text, type);
    init(session);
  }

  public SLMessage(String text, MFSession session) {
    this(text, true, session);
  }

  private SLMessage(String text, boolean isOK) {
    this(text, (isOK ? Type.INFO : Type.ERROR));
  }

  private SLMessage(String text, Type type) {
    this.text = text;
    this.type = type;
  }

  public SLMessage(Throwable exception, MFSession session) {
    this.exception = exception;
    this.type = Type.ERROR;
    init(session);
  }

  /**
   * Copies the content and shares the same sequence id object. The component and session names
   * come from the new session, not from other.
   */
  public SLMessage(SLMessage other, MFSession session) {
    this.text = other.text;
    this.type = other.type;
    this.exception = other.exception;
    this.messageSequenceId = other.messageSequenceId;
    init(session);
  }

  private void init(MFSession session) {
    // Requires a non-null session. Its component and session names are read once here and are not
    // tracked afterwards.
    init(session.getComponentName(), session.getSLSessionName());
  }

  private void init(String componentName, String slSessionName) {
    this.componentName = componentName;
    this.slSessionName = slSessionName;
  }

  public String getText() {
    return this.text;
  }

  public String getComponentName() {
    return this.componentName;
  }

  public void setComponentName(String name) {
    this.componentName = name;
  }

  public String getSLSessionName() {
    return this.slSessionName;
  }

  public void setSLSessionName(String name) {
    this.slSessionName = name;
  }

  public Type getType() {
    return this.type;
  }

  public Throwable getException() {
    return exception;
  }

  public boolean isOK() {
    // WARNING counts as not OK, just as ERROR does.
    return this.type == Type.INFO;
  }

  public void setMessageSequenceId(SLMessageSequenceId messageSequenceId) {
    this.messageSequenceId = messageSequenceId;
  }

  public SLMessageSequenceId getMessageSequenceId() {
    return this.messageSequenceId;
  }

  public String toString() {
    // Omits the type and exception, so two messages that differ only in severity print the same.
    return "SLMessage(" + text + ", " + this.componentName + ", " + this.slSessionName + ")";
  }
}
