/*
 * Carries one audio-stream request or reply between a session and the audio request consumer. The
 * operation says whether to open, read from or close a stream. The other fields hold the session,
 * resource, stream id, audio format and the bytes that were read. getText turns the operation into
 * a progress line, and the fluent setters return this so calls can be chained.
 */
package com.alvitra.sdo.operation;

import javax.sound.sampled.AudioFormat;

/**
 * The <code>SLAudioMessage</code> class provides a message structure used
 * to consume audio streams.
 */
public class SLAudioMessage extends SLMessage {
  
  /**
   * Event identifier for this message type, sharing the "e.sys.sl" prefix with SLMessage.
   */
  public static final String EVENT_ID = "e.sys.sl.AudioMessage";

  public static final long OPERATION_NOT_SUPPORTED = -1234;

  public static String getRequestConsumerName() {
    return "sys$SlangAudioRequestConsumer";
  }

  public static enum AudioOperation {
    OPEN_FOR_READ,
    CLOSE_READING,
    READ
  };

  private boolean isError = false;
  private boolean verbose = true;
  
  /**
   * -1 is the value before setTimeout is called; nothing in this class interprets it.
   */
  private long timeout = -1;

  private String sessionName;
  private String resourceName;
  private String uniqueStreamId;

  private byte[] bytes;
  /**
   * Stored separately from bytes.length, and nothing in this class keeps the two in step.
   */
  private int length;
  
  private AudioOperation operation;
  private AudioFormat audioFormat;
  
  public SLAudioMessage() { }

  public byte[] getBytes() {
    return bytes;
  }

  public void setBytes(byte[] bytes) {
    this.bytes = bytes;
  }

  public AudioOperation getOperation() {
    return operation;
  }

  public void setOperation(AudioOperation operation) {
    this.operation = operation;
  }
  
  public boolean isError() {
    return isError;
  }

  public void setError() {
    this.isError = true;
  }

  public String getText() {
    String text = null;
    // operation must be set before this is called, because switching on a null enum throws
    // NullPointerException. For READ with a 512-byte buffer the text is "Read 512 from audio
    // stream...", and a null buffer prints 0.
    switch (this.operation) {
      case OPEN_FOR_READ:
        text = "Open audio stream in format " + this.audioFormat + "...\n";
        break;
      case CLOSE_READING:
        text = "Close audio stream in format " + this.audioFormat + "...\n";
        break;
      case READ:
        text = "Read " + (this.bytes != null ? this.bytes.length : "0")
            + " from audio stream...\n";
        break;
      default:
        text = this.toString();
        break;
    }
    return text;
  }

  public String toString() {
    // Appends the operation, byte count and format to the SLMessage form, printing "null" for an
    // absent buffer or format.
    return super.toString() + this.operation + " (bytes: "
        + (this.bytes != null ? this.bytes.length : "null") + ") (audioFormat: "
        + (this.audioFormat != null ? this.audioFormat : "null") + ")";
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public boolean isVerbose() {
    return this.verbose;
  }

  public void setSessionName(String name) {
    this.sessionName = name;
  }

  public String getSessionName() {
    return this.sessionName;
  }

  public void setResourceName(String name) {
    this.resourceName = name;
  }

  public String getResourceName() {
    return this.resourceName;
  }

  public long getTimeout() {
    return this.timeout;
  }

  public SLAudioMessage setTimeout(long timeout) {
    this.timeout = timeout;
    return this;
  }

  public AudioFormat getAudioFormat() {
    return this.audioFormat;
  }
  
  public SLAudioMessage setAudioFormat(AudioFormat format) {
    this.audioFormat = format;
    return this;
  }
  
  public int getLength() {
    return this.length;
  }
  
  public SLAudioMessage setLength(int length) {
    this.length = length;
    return this;
  }
  
  public String getUniqueStreamId() {
    return this.uniqueStreamId;
  }

  public SLAudioMessage setUniqueStreamId(String uniqueStreamId) {
    this.uniqueStreamId = uniqueStreamId;
    return this;
  }
}
