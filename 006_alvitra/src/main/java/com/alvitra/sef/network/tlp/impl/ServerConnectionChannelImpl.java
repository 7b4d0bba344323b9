package com.alvitra.sef.network.tlp.impl;

import com.alvitra.sef.network.tlp.ServerConnectionChannel;

/**
 * The channel this node receives the other side's requests on.
 */
class ServerConnectionChannelImpl extends AbstractConnectionChannelImpl implements ServerConnectionChannel {
}
