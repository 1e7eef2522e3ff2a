package com.android.volley;

/**
 * Stand-in for Volley's network response, which a {@link VolleyError} can carry; VolleyError reads
 * none of its members.
 */
public class NetworkResponse {
}
