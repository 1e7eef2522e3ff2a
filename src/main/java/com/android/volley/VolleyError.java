/*
 * An exception that may carry a network response and records how long the request took; only code
 * in the same package can set that time.
 */
package com.android.volley;

/**
 * Exception style class encapsulating Volley errors
 */
public class VolleyError extends Exception {
    /**
     * Null unless built from a NetworkResponse; every other constructor leaves it null.
     */
    public final NetworkResponse networkResponse;
    /**
     * In milliseconds.
     */
    private long networkTimeMs;

    public VolleyError() {
        networkResponse = null;
    }

    /**
     * The only constructor that keeps a response; it sets no message and no cause.
     */
    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    /**
     * The cause is kept, and Exception's constructor takes the cause's toString() as this
     * exception's message.
     */
    public VolleyError(Throwable reason) {
        super(reason);
        networkResponse = null;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    /**
     * Package-private, so getNetworkTimeMs() returns 0 until this is called.
     */
    void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }
}
