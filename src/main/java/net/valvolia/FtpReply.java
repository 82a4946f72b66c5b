/*
 * Holds an FTP reply code with its text lines, as assembled by FtpConnection.readReply.
 */
package net.valvolia;

public final class FtpReply {
    private int code = 0;

    private String[] lines;

    FtpReply(final int code, final String[] lines) {
        this.code = code;
        this.lines = lines;
    }

    public final int getCode() {
        return this.code;
    }

    public final boolean isPositive() {
        // Only codes from 200 to 299 count as positive. For example, 250 gives a=50 and true, 331
        // gives 131 and false, and 199 gives -1 and false.
        final int a = this.code - 200;
        return (a >= 0 && a < 100);
    }

    public final String[] getLines() {
        return this.lines;
    }

    @Override
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName());
        sb.append(" [code=");
        sb.append(this.code);
        sb.append(", message=");
        // Lines are joined with single spaces here, while FtpException joins them with the line
        // separator.
        for (int c = 0; c < this.lines.length; ++c) {
            if (c > 0)
                sb.append(" ");
            sb.append(this.lines[c]);
        }
        sb.append("]");
        return sb.toString();
    }
}
