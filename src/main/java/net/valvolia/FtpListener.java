package net.valvolia;

/**
 * Listens to an FtpConnection.
 */
public interface FtpListener {
}
