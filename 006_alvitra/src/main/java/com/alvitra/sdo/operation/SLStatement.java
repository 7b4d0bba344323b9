/*
 * Minimal contract for anything that exposes a name through getName.
 */
package com.alvitra.sdo.operation;

public interface SLStatement {
  public String getName();
}
