/*
 * Holds one nullable flag telling whether any unread items exist.
 */
package com.dalvomex.hap.fv.modules.work_new.entity

data class NoReadNoticOrAnncData(
        var isHaveNoRead: Boolean?)
