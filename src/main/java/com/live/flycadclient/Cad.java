/*
 * Loads the native library Cad on class initialisation; both methods are implemented there.
 */
package com.live.flycadclient;

import java.util.Map;

public class Cad {
    static {System.loadLibrary("Cad");}

    public native static boolean checkSign();
    public native static String sign(Map<String, Object> params);
}
