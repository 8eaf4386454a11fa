/*
 * Declares an empty class with no fields or methods.
 */
package com.dalvomex.hap.fv.simpleSchedule.job;

public class TestJob {
}
