/*
 * Feeds the common-functions grid. setNewData keeps at most the first 14 entries and always
 * appends a final "全部" entry, so the grid shows at most 15 cells. convert sets each cell's name
 * and loads its image path with Glide.
 */
package com.dalvomex.hap.fv.modules.work_new.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.modules.work_new.entity.AppFunctionData

/***
 * 常用功能Recycler网格适配器
 */
class WorkUsualFuncGridRecyAdapter : BaseQuickAdapter<AppFunctionData, BaseViewHolder>(R.layout.item_work_grid) {


    override fun setNewData(data: List<AppFunctionData>?) {
        // Working on a copy keeps the appended entry out of the caller's list, and a null list
        // yields only that entry.
        val copy = mutableListOf<AppFunctionData>()
        copy.addAll(data.orEmpty())
        val list: MutableList<AppFunctionData> = if (copy.size > 14) copy.subList(0, 14) else copy
        list.add(AppFunctionData(imagePath = "file:///android_asset/img/work/app_all.webp", name = "全部"))
        super.setNewData(list)
    }

    override fun convert(holder: BaseViewHolder?, item: AppFunctionData?) {
        if (holder != null) {
            holder.setText(R.id.nameTV, item?.name)
        }
        if (holder != null) {
            val icon = holder.getView<ImageView>(R.id.icon)
            if (icon != null) {
                Glide.with(mContext).load(item?.imagePath).into(icon)
            }
        }

    }
}
