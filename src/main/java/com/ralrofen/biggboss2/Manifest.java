/*
 * Holds, as a constant, the full name of this package's C2D_MESSAGE permission.
 */
package com.ralrofen.biggboss2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralrofen.biggboss2.permission.C2D_MESSAGE";
    }
}
