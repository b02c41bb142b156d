/*
 * Exposes one permission-name string constant under a nested permission class.
 */
package com.alvemex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.alvemex.gcm.permission.C2D_MESSAGE";
    }
}
