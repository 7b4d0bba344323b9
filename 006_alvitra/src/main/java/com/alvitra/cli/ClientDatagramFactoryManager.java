package com.alvitra.cli;

import com.alvitra.sdo.AbstractDatagramFactoryManager;
import com.alvitra.sdo.mf.admin.DatagramPrototypeFactory;

/**
 * The client's datagram factory manager.
 */
public class ClientDatagramFactoryManager extends AbstractDatagramFactoryManager {

    /**
     * @param context the client context the factories serve
     * @param prototypeFactory the context's prototype factory
     */
    public ClientDatagramFactoryManager(ClientContext context, DatagramPrototypeFactory prototypeFactory) {
    }
}
