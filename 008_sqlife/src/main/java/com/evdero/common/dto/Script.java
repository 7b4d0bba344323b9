package com.evdero.common.dto;

/**
 * A script opened in an editor tab. The SSH part of the app opens no scripts, so it only names
 * the type.
 */
public class Script {
}
