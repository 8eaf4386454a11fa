/*
 * Wraps either an AppFunctionData item or a header row for a sectioned list adapter.
 */
package com.dalvomex.hap.fv.modules.work_new.entity

import com.chad.library.adapter.base.entity.SectionEntity

//此类专门用来装载数据，然后显示在section上
class SectionData : SectionEntity<AppFunctionData> {

    var sectionCode = ""

    constructor(appFunctionData: AppFunctionData?) : super(appFunctionData)

    /**
     * Only header rows set sectionCode, so item rows keep it empty.
     */
    constructor(isHeader: Boolean, header: String?, sectionCode: String) : super(isHeader, header){
        this.sectionCode = sectionCode
    }

}
