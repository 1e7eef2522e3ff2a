package com.android.volley;

/**
 * Exception style class encapsulating Volley errors
 */
public class u_2 extends Exception {
    /**
     * Null unless built from a k_2; every other constructor leaves it null.
     */
    public final k_2 b;
    private long c;

    public u_2() {
        b = null;
    }

    public u_2(k_2 response) {
        b = response;
    }

    public u_2(String exceptionMessage) {
        super(exceptionMessage);
        b = null;
    }

    public u_2(Throwable reason) {
        super(reason);
        b = null;
    }

    public long c() {
        return c;
    }

    /**
     * Package-private, so c() returns 0 until this is called.
     */
    void d(long networkTimeMs) {
        this.c = networkTimeMs;
    }
}
