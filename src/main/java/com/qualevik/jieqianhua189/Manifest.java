/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.qualevik.jieqianhua189;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.qualevik.jieqianhua189.permission.JPUSH_MESSAGE";
    }
}
