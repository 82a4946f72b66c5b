/*
 * Carries an FTP reply code and an optional message. The reply-based constructor joins the reply's
 * lines into the message with the platform line separator.
 */
package net.valvolia;

/**
 * Represents a FTP connections exception.
 * 
 */
public final class FtpException extends Exception {
    private int code;

    private String message;

    /**
     * With only a code, message stays null, so getMessage returns null and toString prints
     * message= null.
     */
    public FtpException(final int code) {
        this.code = code;
    }

    public FtpException(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public FtpException(final FtpReply reply) {
        final StringBuffer sb = new StringBuffer();

        final String[] lines = reply.getLines();
        // The separator goes only between lines, so the lines a and b give a, then the separator,
        // then b.
        for (int i = 0; i < lines.length; i++) {
            if (i > 0)
                sb.append(System.getProperty("line.separator"));
            sb.append(lines[i]);
        }

        this.code = reply.getCode();
        this.message = sb.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public final String getMessage() {
        return this.message;
    }

    @Override
    public final String toString() {
        // Example output: "net.valvolia.FtpException [code=550, message= text]".
        return getClass().getName() + " [code=" + this.code + ", message= " + this.message + "]";
    }

}
