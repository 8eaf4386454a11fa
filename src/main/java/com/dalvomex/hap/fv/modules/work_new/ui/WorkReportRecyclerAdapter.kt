/*
 * Lays out report figures in rows of three. setNew cuts the flat list into SectionData chunks with
 * averageAssignFixLength, and convert fills one row, plus a two-column grid for the children of a
 * figure in that row. Each row's expanded state lives in its SectionData, so showMore and a later
 * rebind agree on whether the grid shows all children or only the first four. Clicks on the arrow
 * and the three cells are only registered here as child clicks, for a listener set by the caller.
 */
package com.dalvomex.hap.fv.modules.work_new.ui

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.modules.work_new.entity.ReportItemData

class WorkReportRecyclerAdapter
    : BaseQuickAdapter<WorkReportRecyclerAdapter.SectionData<ReportItemData>, BaseViewHolder>(R.layout.item_item_report_work_recycler) {

    companion object {
        const val GRID_COUNT = 3
        /**
         * Slot view ids for the cells of a row; index i in convert picks the cell for the row's
         * i-th figure, so a row may hold at most GRID_COUNT figures.
         */
        val countTVs = listOf(R.id.count1TV, R.id.count2TV, R.id.count3TV)
        val nameTVs = listOf(R.id.name1TV, R.id.name2TV, R.id.name3TV)
        val trigonIVs = listOf(R.id.trigon1, R.id.trigon2, R.id.trigon3)
    }

    fun setNew(data: List<ReportItemData>) {
        setNewData(averageAssignFixLength(data, GRID_COUNT))
    }


    override fun convert(holder: BaseViewHolder, item: SectionData<ReportItemData>) {

        var isSetChild = false
        var childData: MutableList<ReportItemData> = mutableListOf()
        // setGone shows the view when its flag is true, so a cell's triangle appears only for a
        // figure with children. If several figures in the row have children, the last one's list
        // becomes the grid.
        for (i in 0 until item.list.size) {

            holder.setText(countTVs[i], item.list[i].value)
            holder.setTextColor(countTVs[i], Color.parseColor(item.list[i].color))
            holder.setText(nameTVs[i], item.list[i].desc)
            holder.setGone(trigonIVs[i], !item.list[i].child.isNullOrEmpty())
            if (!item.list[i].child.isNullOrEmpty()) {
                isSetChild = true
                childData = item.list[i].child!!
            }
        }

        // Dividers sit between cells: one figure shows none, two show line1, and three show both.
        when (item.list.size) {
            1 -> {
                holder.setGone(R.id.line1, false)
                holder.setGone(R.id.line2, false)
            }
            2 -> {
                holder.setGone(R.id.line1, true)
                holder.setGone(R.id.line2, false)
            }
            3 -> {
                holder.setGone(R.id.line1, true)
                holder.setGone(R.id.line2, true)
            }
        }

        holder.setGone(R.id.childLL, isSetChild)
        if (isSetChild) {
            val recyclerView = holder.getView<RecyclerView>(R.id.childRecycler)
            recyclerView.layoutManager = object : GridLayoutManager(mContext, 2) {
                override fun canScrollVertically() = false
            }
            val adapter = ChildItemAdapter(childData)
            // A row rebound after scrolling keeps the expanded state and arrow it had.
            if (item.isShowingChildrenMore) adapter.showMore()
            holder.setImageResource(R.id.childArrowIV, if (item.isShowingChildrenMore) R.mipmap.arrow_down else R.mipmap.arrow_up)
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener { _, _, _ ->

            }
            // The arrow and its line appear only when the grid has more than four entries after
            // padding, since ChildItemAdapter shows four by default.
            holder.setGone(R.id.childArrowIV, childData.size > 4)
            holder.setGone(R.id.line, childData.size > 4)
        }
        holder.addOnClickListener(R.id.childArrowIV)
        holder.addOnClickListener(R.id.item_report1RL)
        holder.addOnClickListener(R.id.item_report2RL)
        holder.addOnClickListener(R.id.item_report3RL)


    }

    /***
     * 切换子项的显示更多/收起
     */
    fun showMore(recyclerView: RecyclerView, view: View, position: Int) {
        // Finds the row's child grid among the views on screen and swaps its data between the full
        // list and the first four. It then sets the matching arrow icon and flips the row's flag,
        // so a rebind restores the same state.
        val childRecycler = getViewByPosition(recyclerView, position, R.id.childRecycler) as RecyclerView
        val adapter = childRecycler.adapter as ChildItemAdapter

        if (data[position].isShowingChildrenMore) {
            adapter.hideMore()
            (view as? ImageView)?.setImageResource(R.mipmap.arrow_up)
        } else {
            adapter.showMore()
            (view as? ImageView)?.setImageResource(R.mipmap.arrow_down)
        }
        data[position].isShowingChildrenMore = !data[position].isShowingChildrenMore




    }


    private fun <T> averageAssignFixLength(source: List<T>?, splitItemNum: Int): List<SectionData<T>> {
        val result = ArrayList<SectionData<T>>()
        if (source == null || source.isEmpty()) {
            return result
        }
        if (splitItemNum <= 0) {
            return result
        }
        if (source.size <= splitItemNum) {
            // 源List的元素个数不超过每份的个数，直接作为一个子List添加
            result.add(SectionData(source))
        } else {
            // 计算拆成多少个List
            val remainder = source.size % splitItemNum
            // Rounds the chunk count up: 7 items with 3 per chunk give remainder 1 and size 3, cut
            // as [0,3), [3,6) and [6,7).
            val size: Int = if (remainder == 0) { // 刚好能均分

                source.size / splitItemNum
            } else { // 不能均分

                source.size / splitItemNum + 1
            }

            for (i in 0 until size) { // 数据分片
                val subList: List<T>?
                if (i < size - 1) { // 不是最后一份

                    subList = source.subList(i * splitItemNum, (i + 1) * splitItemNum)
                } else { // 最后一份
                    subList = source.subList(i * splitItemNum, source.size)
                }
                result.add(SectionData(subList))
            }

        }

        return result
    }


    class ChildItemAdapter(val list: MutableList<ReportItemData>) : BaseQuickAdapter<ReportItemData, BaseViewHolder>(R.layout.item_item_child_report_work_recycler) {

        override fun convert(holder: BaseViewHolder, item: ReportItemData) {
            holder.setText(R.id.nameTV, item.desc)
            holder.setText(R.id.countTV, item.value)
            // Left-column cells (even positions) show the vertical line, and every row after the
            // first shows the horizontal line.
            holder.setGone(R.id.line, holder.layoutPosition % 2 == 0)
            holder.setGone(R.id.hLine, holder.layoutPosition > 1)
        }


        fun showMore() {
            setNewData(list)
        }

        fun hideMore() {
            setNewData(defData)
        }

        var defData = listOf<ReportItemData>()

        init {
            // Pads an odd list with a blank entry so the last grid row is full: 5 children become
            // 6, four show by default, and the arrow appears. The padding is added to the caller's
            // list itself, so binding the same row again finds it even and adds nothing.
            if (list.size % 2 != 0) list.add(ReportItemData("", "", ""))
            defData = if (list.size > 4) list.subList(0, 4) else list

            setNewData(defData)
        }

    }


    /***
     * 汇报数据分片类
     */
    class SectionData<T>(val list: List<T>, var isShowingChildrenMore: Boolean = false)


}
