/*
 * Pairs a nullable count with a nullable Long datetime value.
 */
package com.dalvomex.hap.fv.modules.work_new.entity

data class TaskCountData(var count:Int?,var datetime:Long?)
