package com.google.android.gms.common;

/**
 * Stand-in for Play services' connection result (the map renderer needs the Play services app,
 * which can't be had here).
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
