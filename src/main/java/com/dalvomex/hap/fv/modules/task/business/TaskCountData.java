/*
 * Holds statistic values on top of the fields inherited from TaskData: daily counts for
 * safety-study tasks, hot-work tickets and daily checks, and two last-query timestamps. It also
 * holds two configuration expressions, a default list value and several weekly series lists. There
 * is no logic: every field is read and written only through its own getter and setter, so all
 * values come from whoever fills the object. Several counters are typed Object or List<?>, so
 * readers must check the runtime type before treating them as numbers. The Integer fields may be
 * null, while the long timestamps start at 0.
 */
package com.dalvomex.hap.fv.modules.task.business;

import java.util.List;

public class TaskCountData extends TaskData {



    /**
     * These four study counters are Object rather than a numeric type, so they can hold whatever
     * the filler supplies, for example a number or a string. Code that computes a ratio such as
     * complete/all must convert each value first.
     */
    private Object today_all_csc_task;         //周安全学习日所有任务数
    private Object today_complete_csc_task;    //周安全学习日完成任务数
    private Object today_all_study_target;     //周安全学习日所有目标数
    private Object today_complete_study_target;//周安全学习日完成目标数

    /**
     * Boxed Integer, so an unset ticket count reads as null, not 0; unboxing it without a null
     * check throws NullPointerException.
     */
    private Integer today_closed_hse_ticket;   //安全动火当前关闭票数
    private Integer today_confirm_hse_ticket;  //安全动火待办票数
    private Integer today_ongoing_hse_ticket;  //安全动火存在票数

    /**
     * Object-typed like the study counters, so the same type check applies before use.
     */
    private Object today_all_phd_task;         //每日检查所有任务
    private Object today_complete_phd_task;    //每日检查完成任务


    /**
     * A primitive long, so it reads 0 until setToday_last_query_time is called. Nothing in this
     * class updates it, so comparing it with the current time only works if the caller stores a
     * fresh value after each query.
     */
    private long today_last_query_time;        //上次查询时间

    /**
     * Kept separate from today_last_query_time, so the daily figures and the weekly/monthly
     * figures can be tracked against different times; it also starts at 0.
     */
    private long weekAndMonth_last_query_time; //上次查询时间

    public Object getToday_all_csc_task() {
        return today_all_csc_task;
    }

    public void setToday_all_csc_task(Object today_all_csc_task) {
        this.today_all_csc_task = today_all_csc_task;
    }

    public Object getToday_complete_csc_task() {
        return today_complete_csc_task;
    }

    public void setToday_complete_csc_task(Object today_complete_csc_task) {
        this.today_complete_csc_task = today_complete_csc_task;
    }

    public Object getToday_all_study_target() {
        return today_all_study_target;
    }

    public void setToday_all_study_target(Object today_all_study_target) {
        this.today_all_study_target = today_all_study_target;
    }

    public Object getToday_complete_study_target() {
        return today_complete_study_target;
    }

    public void setToday_complete_study_target(Object today_complete_study_target) {
        this.today_complete_study_target = today_complete_study_target;
    }

    public Integer getToday_closed_hse_ticket() {
        return today_closed_hse_ticket;
    }

    public void setToday_closed_hse_ticket(Integer today_closed_hse_ticket) {
        this.today_closed_hse_ticket = today_closed_hse_ticket;
    }

    public Integer getToday_confirm_hse_ticket() {
        return today_confirm_hse_ticket;
    }

    public void setToday_confirm_hse_ticket(Integer today_confirm_hse_ticket) {
        this.today_confirm_hse_ticket = today_confirm_hse_ticket;
    }

    public Integer getToday_ongoing_hse_ticket() {
        return today_ongoing_hse_ticket;
    }

    public void setToday_ongoing_hse_ticket(Integer today_ongoing_hse_ticket) {
        this.today_ongoing_hse_ticket = today_ongoing_hse_ticket;
    }

    public Object getToday_all_phd_task() {
        return today_all_phd_task;
    }

    public void setToday_all_phd_task(Object today_all_phd_task) {
        this.today_all_phd_task = today_all_phd_task;
    }

    public Object getToday_complete_phd_task() {
        return today_complete_phd_task;
    }

    public void setToday_complete_phd_task(Object today_complete_phd_task) {
        this.today_complete_phd_task = today_complete_phd_task;
    }

    public long getToday_last_query_time() {
        return today_last_query_time;
    }

    public void setToday_last_query_time(long today_last_query_time) {
        this.today_last_query_time = today_last_query_time;
    }

    public long getWeekAndMonth_last_query_time() {
        return weekAndMonth_last_query_time;
    }

    public void setWeekAndMonth_last_query_time(long weekAndMonth_last_query_time) {
        this.weekAndMonth_last_query_time = weekAndMonth_last_query_time;
    }

    //描述列表内容的后台查询配置表达式
    private String listShowConfig;

    public String getListShowConfig() {
        return listShowConfig;
    }

    public void setListShowConfig(String listShowConfig) {
        this.listShowConfig = listShowConfig;
    }

    //描述右侧显示内容的后台查询配置表达式
    private String rightContentConfig;

    public String getRightContentConfig() {
        return rightContentConfig;
    }

    public void setRightContentConfig(String rightContentConfig) {
        this.rightContentConfig = rightContentConfig;
    }

    /**
     * Typed Object with no conversion here, so its shape is whatever the filler stores.
     */
    private Object defaultListShow;

    public Object getDefaultListShow() {
        return defaultListShow;
    }

    public void setDefaultListShow(Object defaultListShow) {
        this.defaultListShow = defaultListShow;
    }

    /**
     * Only this list and week_phd_complete_num are typed as List<Integer>; the other weekly lists
     * are List<?> and need a per-element type check. The getters return the stored list itself, so
     * a caller that modifies the returned list changes this object's data.
     */
    private List<Integer> week_eam_fault_num;  //某周故障保修数量
    private List<?> week_csc_task_num;  //某周安全学习日任务数量
    private List<?> week_workticket_complete_num; //同安全动火接口
    private List<Integer> week_phd_complete_num;  //每日安全检查数量
    private List<?> week_trn_study_num;  //每日安全学习
    /**
     * Like the other weekly series, it is null until its setter is called.
     */
    private List<?> week_opersheet_complete_num;

    public List<Integer> getWeek_eam_fault_num() {
        return week_eam_fault_num;
    }

    public void setWeek_eam_fault_num(List<Integer> week_eam_fault_num) {
        this.week_eam_fault_num = week_eam_fault_num;
    }

    public List<?> getWeek_csc_task_num() {
        return week_csc_task_num;
    }

    public void setWeek_csc_task_num(List<?> week_csc_task_num) {
        this.week_csc_task_num = week_csc_task_num;
    }

    public List<?> getWeek_workticket_complete_num() {
        return week_workticket_complete_num;
    }

    public void setWeek_workticket_complete_num(List<?> week_workticket_complete_num) {
        this.week_workticket_complete_num = week_workticket_complete_num;
    }

    public List<Integer> getWeek_phd_complete_num() {
        return week_phd_complete_num;
    }

    public void setWeek_phd_complete_num(List<Integer> week_phd_complete_num) {
        this.week_phd_complete_num = week_phd_complete_num;
    }

    public List<?> getWeek_trn_study_num() {
        return week_trn_study_num;
    }

    public void setWeek_trn_study_num(List<?> week_trn_study_num) {
        this.week_trn_study_num = week_trn_study_num;
    }

    public List<?> getWeek_opersheet_complete_num() {
        return week_opersheet_complete_num;
    }

    public void setWeek_opersheet_complete_num(List<?> week_opersheet_complete_num) {
        this.week_opersheet_complete_num = week_opersheet_complete_num;
    }
}
