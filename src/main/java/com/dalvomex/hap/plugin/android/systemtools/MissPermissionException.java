/*
 * Checked exception with no message or cause, so callers must declare it or catch it.
 */
package com.dalvomex.hap.plugin.android.systemtools;

public class MissPermissionException extends Exception {
    public MissPermissionException() {
        super();
    }
}
