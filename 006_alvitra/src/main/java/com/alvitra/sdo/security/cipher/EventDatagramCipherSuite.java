package com.alvitra.sdo.security.cipher;

/**
 * The ciphers a datagram factory protects its event datagrams with.
 */
public interface EventDatagramCipherSuite {
}
