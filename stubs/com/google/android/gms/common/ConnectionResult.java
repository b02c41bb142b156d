// Stand-in for ConnectionResult of Google Play services, which no registry serves: the result codes of the Play
// services check; here only SUCCESS and SERVICE_MISSING, the answer GooglePlayServicesUtil gives.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
