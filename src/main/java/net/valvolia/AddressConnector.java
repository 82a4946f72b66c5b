/*
 * Opens a connection to one fixed address and port through the session's socket factory, and wraps
 * it in a secure socket when the session is marked secure. The address is passed on as its numeric
 * host string, and any I/O failure is rethrown as ConnectionException. release has nothing to
 * free.
 */
package net.valvolia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

final class AddressConnector implements ConnectionFactory {
    final FtpSession session;

    private final InetAddress address;

    private final int port;

    AddressConnector(final FtpSession session, final InetAddress address, final int port) {
        this.session = session;
        this.address = address;
        this.port = port;
    }

    /**
     * Opens a socket to the remote address, wrapping it in a secure socket when
     * the session is secure.
     */
    @Override
    public final Socket create() throws ConnectionException {
        final String strAddress = this.address.getHostAddress();
        try {
            Socket socket = this.session.socketFactory.connect(
                    strAddress, this.port);
            // The secure socket is layered over the already connected plain socket, using the same
            // address string and port.
            if (this.session.secure) {
                socket = this.session.createSecureSocket(socket,
                        strAddress, this.port);
            }
            return socket;
        } catch (final IOException e) {
            throw new ConnectionException(
                    "Cannot connect to the remote server", e);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see net.valvolia.ConnectionFactory#release()
     */
    @Override
    public final void release() {
    }
}
