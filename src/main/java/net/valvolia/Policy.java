package net.valvolia;

import java.io.IOException;
import java.net.Socket;

/**
 * How a session opens its sockets.
 */
public interface Policy {

    /**
     * Opens a plain socket to the host and port.
     */
    default Socket connect(final String host, final int port) throws IOException {
        return new Socket(host, port);
    }
}
