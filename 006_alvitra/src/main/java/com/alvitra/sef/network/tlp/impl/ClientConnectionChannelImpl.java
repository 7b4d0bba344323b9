package com.alvitra.sef.network.tlp.impl;

import com.alvitra.sef.network.tlp.ClientConnectionChannel;

/**
 * The channel this node sends its requests on.
 */
class ClientConnectionChannelImpl extends AbstractConnectionChannelImpl implements ClientConnectionChannel {
}
