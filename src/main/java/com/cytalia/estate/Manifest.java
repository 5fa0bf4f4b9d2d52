/*
 * Holds the package's custom push-message permission name as a constant.
 */
package com.cytalia.estate;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cytalia.estate.permission.JPUSH_MESSAGE";
    }
}
