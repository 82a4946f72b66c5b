/*
 * Runs as a thread that disconnects the FTP session once its idle deadline passes. It shares the
 * session's lock, deadline and timeout fields with the code that moves the deadline.
 */
package net.valvolia;

final class IdleTimer extends Thread {
    final FtpSession session;

    IdleTimer(FtpSession session) {
        super();
        this.session = session;
    }

    @Override
    public final void run() {

        // Get the mutex lock.
        synchronized (this.session.lock) {
            // A deadline of zero or less means none is set yet, so one is started timeout
            // milliseconds from now.
            if (this.session.deadline <= 0 && this.session.timeout > 0) {
                this.session.deadline = System.currentTimeMillis() + this.session.timeout;
            }
            // No timeout has been set, so don't wait.
            while (!interrupted() && this.session.timeout > 0) {
                final long pause = this.session.deadline - System.currentTimeMillis();
                if (pause > 0) {
                    try {
                        // Wait until the deadline or until notified.
                        this.session.lock.wait(pause);
                    } catch (final InterruptedException e) {
                        return;
                    }
                }

                if (System.currentTimeMillis() >= this.session.deadline) {
                    try {
                        this.session.disconnect();
                    } catch (final Throwable t) {
                        // Ignored.
                    }
                }
            }
        }
    }
}
