/*
 * Keeps one process-wide scheduler whose single worker thread runs every job in turn. It records
 * each returned future so that clean can cancel all of them.
 */
package com.dalvomex.hap.fv.simpleSchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HdSchedule {

    private ScheduledThreadPoolExecutor executor;
    private List<RunnableScheduledFuture> jobList;

    private HdSchedule() {
        this.executor = new ScheduledThreadPoolExecutor(1);
        this.jobList = new ArrayList();
    }

    public static HdSchedule getInstance() {
        return InstanceObj.hdSchedule;
    }

    public void scheduleJob(HdJobInfo hdJobInfo, long delay, TimeUnit timeUnit) {
        RunnableScheduledFuture future = (RunnableScheduledFuture) this.executor.schedule(hdJobInfo.getJob(), delay, timeUnit);
        this.jobList.add(future);
    }

    public void scheduleAtFixedRate(HdJobInfo hdJobInfo, long initialDelay, long period, TimeUnit unit) {
        // If a run throws, the executor stops scheduling later runs of this job.
        RunnableScheduledFuture future = (RunnableScheduledFuture) this.executor.scheduleAtFixedRate(hdJobInfo.getJob(), initialDelay, period, unit);
        this.jobList.add(future);
    }

    public void clean() {
        for (int i = 0; i < jobList.size(); i++) {
            RunnableScheduledFuture future = jobList.get(i);
            this.executor.remove(future);
            // Passing false lets a run already in progress finish. The list is not emptied, so the
            // futures stay recorded.
            future.cancel(false);
        }
    }

    public int getOne(){
        return 1;
    }

    /**
     * This holder class is created on the first getInstance call, which gives lazy, thread-safe
     * setup through the class-loading rules.
     */
    private static class InstanceObj {
        private static HdSchedule hdSchedule = new HdSchedule();
    }

}
