package jfr.util;

/**
 * Abort informer: the user's stop request is set on one thread and read by the master loop and
 * every parse thread, so all three methods are synchronized.
 */
public class Aborter {

    /**
     * Stays true once set until clearAbort is called; reading it never resets the request.
     */
    private boolean abort_requested;

    public synchronized void requestAbort() {
	abort_requested = true;
    }

    public synchronized boolean abortRequested() {
	return abort_requested;
    }

    public synchronized void clearAbort() {
	abort_requested = false;
    }
}
