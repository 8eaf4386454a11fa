/*
 * Shows all app functions on one grid screen: a header strip of usual apps above a list of the
 * other apps, grouped into sections by groupCode. Normally, tapping an item opens it through
 * go2App. The edit toggle turns on edit mode for both adapters. In edit mode, taps move items
 * between the header and the sections, and header items can be dragged. When editing ends, the
 * header list is saved through the presenter. On leaving, that list is returned as JSON under
 * "usualFuncData" with RESULT_OK.
 */
package com.dalvomex.hap.fv.modules.work_new.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.google.gson.Gson
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.mvp.BaseMVPActivity
import com.dalvomex.hap.fv.modules.work_new.business.AllAppsPresenter
import com.dalvomex.hap.fv.modules.work_new.entity.AppFunctionData
import com.dalvomex.hap.fv.modules.work_new.entity.SectionData
import com.dalvomex.hap.plugin.android.uikit.AlertDialog

import kotlinx.android.synthetic.main.activity_all_apps.*
import kotlinx.android.synthetic.main.header_recycler_all_app_activity.view.*

class AllAppsActivity : BaseMVPActivity<AllAppsPresenter>() {

    // Shared mode flag, read by both click listeners, the edit toggle and back().
    private var isEditing = false

    // Flat list that mixes section headers and their items, in display order; built by initData.
    private val data = mutableListOf<SectionData>()
    private lateinit var headerAdapter: HeaderRecyclerAdapter
    /** The drag helper of the current edit toggle; the previous one is detached first. */
    private var touchHelper: ItemTouchHelper? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_all_apps
    }

    override fun createPresenter(): AllAppsPresenter {
        return AllAppsPresenter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        base_title.text = "全部应用"
        back.setOnClickListener { back() }
        recycler.layoutManager = GridLayoutManager(this, 5)

        val sectionAdapter = SectionGridAdapter()
        recycler.adapter = sectionAdapter

        val header = layoutInflater.inflate(R.layout.header_recycler_all_app_activity, recycler, false)
        header.recycler.layoutManager = GridLayoutManager(this, 5)
        headerAdapter = HeaderRecyclerAdapter()
        header.recycler.adapter = headerAdapter
        // The edit toggle below flips the editing flag on the items of this list.
        val headerData = mPresenter.getLimitedUsualApps()
        headerAdapter.setNewData(headerData)
        sectionAdapter.addHeaderView(header)

        headerAdapter.setOnItemClickListener { adapter, _, position ->
            if (isEditing) {

                // Finds the section header whose sectionCode matches the tapped item's groupCode,
                // so the item goes back right under its group. For example, with [H(A), a1, H(B),
                // b1] and an item of group B, index is 2 and the item is inserted at 3. If no
                // header matches, a new header and the item are added at the end.
                var index: Int? = null
                sectionAdapter.data.forEachIndexed { sectionIndex, section ->
                    if (index == null && section.isHeader && section.sectionCode ==
                            headerAdapter.getItem(position)?.groupCode) {
                        index = sectionIndex
                        // This return only ends the current lambda call, not the loop; the index
                        // == null check keeps later matches from overwriting the first one.
                        return@forEachIndexed
                    }
                }
                if (null != index) {
                    sectionAdapter.addData(index!! + 1, SectionData(headerAdapter.getItem(position)))
                } else {
                    sectionAdapter.addData(SectionData(true, mPresenter.getModuleName(headerAdapter.getItem(position)?.groupCode
                            ?: ""), headerAdapter.getItem(position)?.groupCode ?: ""))
                    sectionAdapter.addData(SectionData(headerAdapter.getItem(position)))
                }
                headerAdapter.remove(position)
            } else {
                headerAdapter.getItem(position)?.go2App(this)
            }
        }

        sectionAdapter.setOnItemClickListener { _, _, position ->
            if (sectionAdapter.getItem(position)?.isHeader != false) return@setOnItemClickListener
            if (isEditing) {
                // The header holds at most 14 apps; a full header shows a toast and leaves both
                // lists unchanged.
                if (headerAdapter.data.size < 14) {
                    //添加常用
                    sectionAdapter.getItem(position)?.t?.let {
                        headerAdapter.addData(it)
                        sectionAdapter.remove(position)
                    }
                } else {
                    Toast.makeText(this, "最多添加14个常用应用", Toast.LENGTH_SHORT).show()
                }
            } else {
                //go2
                sectionAdapter.getItem(position)?.t?.go2App(this)
            }
        }

        header.editTV.setOnClickListener {
            isEditing = !isEditing
            headerData.forEach {
                it.editing = isEditing
            }
            data.forEach {
                it.t?.editing = isEditing
            }
            headerAdapter.notifyDataSetChanged()
            sectionAdapter.notifyDataSetChanged()

            // Each toggle builds a new callback and helper. The old helper is detached first, so
            // only one drag helper is attached to the header grid at a time.
            val callback = ItemDragAndSwipeCallback(headerAdapter)
            val helper = ItemTouchHelper(callback)
            touchHelper?.attachToRecyclerView(null)
            touchHelper = helper
            helper.attachToRecyclerView(header.recycler)

            if (isEditing) { //编辑状态
                // Dragging is enabled only while editing, through the helper attached just above.
                headerAdapter.enableDragItem(helper)
                header.editTV.text = "完成"
                header.hintTV.visibility = View.VISIBLE
            } else { //非编辑状态
                headerAdapter.disableDragItem()
                header.editTV.text = "编辑"
                header.hintTV.visibility = View.GONE
                //保存修改
                mPresenter.saveUsualAppData(headerAdapter.data)
            }
        }
    }

    override fun initData() {
        // Headers are inserted only where groupCode differs from the previous entry, so the list
        // is expected to be grouped by groupCode. For example, groups A, A, B give H(A), a, a,
        // H(B), b. A group that appears twice with others in between gets a second header.
        val list = mPresenter.getLimitedAppsWithoutUsual()
        list.forEachIndexed { index, functionData ->
            if (index == 0) {
                data.add(SectionData(true, mPresenter.getModuleName(functionData.groupCode
                        ?: ""), functionData.groupCode ?: ""))
            } else if (functionData.groupCode != list[index - 1].groupCode) {
                data.add(SectionData(true, mPresenter.getModuleName(functionData.groupCode
                        ?: ""), functionData.groupCode ?: ""))
            }
            data.add(SectionData(functionData))
        }
        // Data is handed over only if the adapter set in initView is installed.
        recycler.adapter.let {
            if (it is SectionGridAdapter) it.setNewData(data)
        }
    }


    override fun onBackPressed() {
        back()
    }

    // In edit mode, asks whether to save. "取消" finishes with no result set. "保存" saves and returns
    // the header list. Outside edit mode the list is returned without saving here, because leaving
    // edit mode already saved it.
    private fun back() {
        if (isEditing) {
            AlertDialog.Builder(this).setTitle("是否保存修改")
                    .setNegativeButton("取消", { finish() })
                    .setPositiveButton("保存", {
                        mPresenter.saveUsualAppData(headerAdapter.data)
                        val intent = Intent()
                        intent.putExtra("usualFuncData", Gson().toJson(headerAdapter.data))
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }).show()
        } else {
            val intent = Intent()
            intent.putExtra("usualFuncData", Gson().toJson(headerAdapter.data))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    // Section headers use the section layout and show the header text. Items use the shared grid
    // cell with an add badge.
    class SectionGridAdapter : BaseSectionQuickAdapter<SectionData, BaseViewHolder>(R.layout.item_work_grid,
            R.layout.section_recycler_all_app_activity, ArrayList()) {
        override fun convertHead(helper: BaseViewHolder?, item: SectionData?) {
            helper?.setText(R.id.titleTV, item?.header)
        }

        override fun convert(helper: BaseViewHolder?, item: SectionData?) {
            helper?.setText(R.id.nameTV, item?.t?.name)
            helper?.setImageResource(R.id.editIV, R.mipmap.ic_add_round)
            // The badge is visible only while the item is in edit mode; otherwise it is gone.
            helper?.setGone(R.id.editIV, item?.t?.editing ?: false)
            helper?.getView<ImageView>(R.id.icon)?.let {
                Glide.with(mContext).load(item?.t?.imagePath).into(it)
            }
        }

    }

    // Draggable adapter for the usual-apps header. It uses the same grid cell as the sections, but
    // with a delete badge.
    class HeaderRecyclerAdapter : BaseItemDraggableAdapter<AppFunctionData, BaseViewHolder>(R.layout.item_work_grid,
            ArrayList()) {
        override fun convert(helper: BaseViewHolder?, item: AppFunctionData?) {
            helper?.setText(R.id.nameTV, item?.name)
            helper?.setImageResource(R.id.editIV, R.mipmap.ic_del_round)
            // As in the section grid, the badge shows only in edit mode.
            helper?.setGone(R.id.editIV, item?.editing ?: false)
            helper?.getView<ImageView>(R.id.icon)?.let {
                Glide.with(mContext).load(item?.imagePath).into(it)
            }
        }

    }
}
