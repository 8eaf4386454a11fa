package com.dalvomex.hap.fv.netkit;

/**
 * Build flavour settings; the default flavour serves the public cloud.
 */
public class FlavorConfig {
    public static boolean privateService() {
        return false;
    }
}
