package com.dalvomex.hap.plugin.android.alarm;

/**
 * Tells whether an alarm task still has work in progress.
 */
public interface AlarmTaskChecker {
    boolean doCheck(AlarmTask task);
}
