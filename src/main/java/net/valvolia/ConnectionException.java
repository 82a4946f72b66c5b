package net.valvolia;

/**
 * A connection to the server could not be opened.
 */
public final class ConnectionException extends Exception {

    public ConnectionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
