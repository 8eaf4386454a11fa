/*
 * Holds one report entry, with an optional nested list of child entries of the same type.
 */
package com.dalvomex.hap.fv.modules.work_new.entity

data class ReportItemData(
        var code:String?,
        var value:String?,
        var desc:String?,
        var child:MutableList<ReportItemData>? = null,
        var color:String? = "#388E3C",
        var isShowingChildrenMore:Boolean? = false
)
