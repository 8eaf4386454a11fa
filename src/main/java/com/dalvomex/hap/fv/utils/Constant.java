package com.dalvomex.hap.fv.utils;

/**
 * App-wide constants; the default flavour is not the shipyard edition.
 */
public class Constant {
    public static boolean shapYard() {
        return false;
    }
}
