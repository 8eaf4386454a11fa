package com.dalvomex.hap.fv.modules.work_new.entity

/**
 * Desc：统计图配置
 */
data class ReportData(var id: String?,
                      var name: String,
                      var moduleCode: String,
                      var url: String,
                      var data: List<ReportItemData>? = null,
                      var gone: Boolean? = null)
