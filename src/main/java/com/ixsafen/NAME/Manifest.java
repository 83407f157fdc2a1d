/*
 * Declares the cloud-to-device messaging permission name as a string constant.
 */
package com.ixsafen.NAME;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pritara.cattrip.mycard.permission.C2D_MESSAGE";
    }
}
