/*
 * Base for scheduled jobs: getJob wraps this object in a fresh Runnable whose run calls execute
 * only when isExecute returns true. Subclasses override execute, and optionally isExecute.
 */
package com.dalvomex.hap.fv.simpleSchedule;

public class HdJobInfo {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Runnable getJob() {
        return new JobRun();
    }

    protected boolean isExecute() {
        return true;
    }

    protected void execute() {

    }

    private class JobRun implements Runnable {

        @Override
        public void run() {
            if (isExecute()) {
                execute();
            }
        }
    }

}
