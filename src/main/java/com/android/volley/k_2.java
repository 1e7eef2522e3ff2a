package com.android.volley;

/**
 * The network response a {@link u_2} error can carry; u_2 reads none of its members.
 */
public class k_2 {
}
