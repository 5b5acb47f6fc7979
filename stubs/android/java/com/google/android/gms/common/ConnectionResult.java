/*
 * Stand-in for Google Play services' ConnectionResult: only the result codes the app compares
 * with; the stand-in client never fails to connect, so no instance is ever built.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}
