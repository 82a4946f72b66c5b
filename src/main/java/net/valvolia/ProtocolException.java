package net.valvolia;

/**
 * The server sent a reply that is not a valid FTP reply.
 */
public final class ProtocolException extends Exception {

    public ProtocolException() {
        super();
    }
}
