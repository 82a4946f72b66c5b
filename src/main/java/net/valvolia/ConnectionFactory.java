package net.valvolia;

import java.net.Socket;

/**
 * Opens the sockets of data connections.
 */
interface ConnectionFactory {

    Socket create() throws ConnectionException;

    void release();
}
