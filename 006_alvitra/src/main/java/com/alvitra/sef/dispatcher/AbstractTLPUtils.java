package com.alvitra.sef.dispatcher;

import com.alvitra.sef.FabricException;

import java.security.NoSuchAlgorithmException;
import javax.net.ssl.SSLContext;

/**
 * Helpers shared by the TLP implementations.
 */
public abstract class AbstractTLPUtils {

    /** The SSL context of TLPS links: the JVM's default one, set up by its javax.net.ssl properties. */
    protected static SSLContext createSSLContext() throws FabricException {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException exception) {
            throw new FabricException("Creating SSL context failed.", exception);
        }
    }
}
