/*
 * Binds each ReportData section row with its title, a collapse/expand button and a nested list
 * driven by its own WorkReportRecyclerAdapter. For rows not marked collapsed, convert calls
 * getChildData. That method shows a spinner, builds a WorkInterface from the module's base URL
 * and, on success, fills the nested adapter. Taps on nested cells either go to the nested
 * adapter's showMore or open a fixed problem-ticket function when the tapped cell's code is
 * problemticketnum. The toggle button is only registered as a child click, so flipping gone and
 * rebinding happen in this adapter's own child-click listener.
 */
package com.dalvomex.hap.fv.modules.work_new.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.AppData
import com.dalvomex.hap.fv.modules.work_new.business.WorkInterface
import com.dalvomex.hap.fv.modules.work_new.entity.AppFunctionData
import com.dalvomex.hap.fv.modules.work_new.entity.ReportData
import com.dalvomex.hap.plugin.android.netkit.NetKit
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack
import com.dalvomex.hap.plugin.android.uikit.IToast

class WorkbenchRecyclerAdapter(data: List<ReportData>) : BaseQuickAdapter<ReportData, BaseViewHolder>(R.layout.item_recycler_work_report,data) {

    override fun convert(helper: BaseViewHolder?, item: ReportData?) {

        helper?.setText(R.id.nameTV,item?.name)
        val recycler = helper?.getView<RecyclerView>(com.dalvomex.hap.fv.cloud.R.id.recycler)
        // BaseViewHolder.setGone shows the view when its flag is true. A row with gone=false shows
        // its list, and a null item or null gone hides it.
        helper?.setGone(com.dalvomex.hap.fv.cloud.R.id.recycler,!(item?.gone?:true))
        // Refusing vertical scrolling makes the nested list lay out all its cells and leaves
        // scrolling to the outer list.
        recycler?.layoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // A new nested adapter is made on every bind, so an expanded row reloads its cells each
        // time it is rebound.
        val reportAdapter = WorkReportRecyclerAdapter()
        recycler?.adapter = reportAdapter
        // Collapsed rows skip the request, and their nested adapter stays empty.
        if(item?.gone!=true){
            getChildData(helper?.getView(com.dalvomex.hap.fv.cloud.R.id.progress),helper?.getView(R.id.reportFlexBtn),recycler,reportAdapter,item)
        }
        reportAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int ->
            when(view.id){
                // Arrow taps pass the nested list, the tapped view and the position to the nested
                // adapter.
                R.id.childArrowIV -> recycler?.let { reportAdapter.showMore(it,view,position) }
                // Containers 1, 2 and 3 map to cells 0, 1 and 2 of the tapped row. Only a cell
                // coded problemticketnum opens the hse_m problem-ticket function; other codes do
                // nothing.
                R.id.item_report1RL -> {
                    val cell = reportAdapter.getItem(position)?.list?.get(0)
                    if(cell?.code=="problemticketnum"){
                        val appFunctionData = AppFunctionData()
                        appFunctionData.moduleCode = "hse_m"
                        appFunctionData.functionCode = "HSE_WORK_TASK_PROBLEM_M"
                        appFunctionData.name = "问题票证"
                        appFunctionData.go2App(mContext)
                    }
                }
                // Same rule as the first container, for the second cell.
                R.id.item_report2RL -> {
                    val cell = reportAdapter.getItem(position)?.list?.get(1)
                    if(cell?.code=="problemticketnum"){
                        val appFunctionData = AppFunctionData()
                        appFunctionData.moduleCode = "hse_m"
                        appFunctionData.functionCode = "HSE_WORK_TASK_PROBLEM_M"
                        appFunctionData.name = "问题票证"
                        appFunctionData.go2App(mContext)
                    }
                }
                // Same rule, for the third cell.
                R.id.item_report3RL -> {
                    val cell = reportAdapter.getItem(position)?.list?.get(2)
                    if(cell?.code=="problemticketnum"){
                        val appFunctionData = AppFunctionData()
                        appFunctionData.moduleCode = "hse_m"
                        appFunctionData.functionCode = "HSE_WORK_TASK_PROBLEM_M"
                        appFunctionData.name = "问题票证"
                        appFunctionData.go2App(mContext)
                    }
                }
            }
        }
        // Only gone == true shows 展开, so a null flag shows 收起.
        helper?.setText(R.id.reportFlexBtn,if (item?.gone==true) "展开" else "收起")
        // Registering the button routes its taps to this adapter's item-child click listener.
        helper?.addOnClickListener(R.id.reportFlexBtn)
    }

    /**
     * 拿数据
     */
    private fun getChildData(
        progress: ProgressBar?,
        reportFlexBtn: TextView?,
        recycler: RecyclerView?,
        reportAdapter: WorkReportRecyclerAdapter,
        item: ReportData?
    ) {
        // While loading, the spinner is shown and the toggle is hidden, so it cannot be tapped
        // mid-request.
        progress?.visibility = View.VISIBLE
        reportFlexBtn?.visibility = View.INVISIBLE
        try{
            // The base URL is looked up by the row's module code, and the row's url is passed as
            // the report request.
            val workInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl(item?.moduleCode), WorkInterface::class.java)
            NetKit.getInstance().action(workInterface.getReportData(item?.url),object : NetKitCallBack<ReportData>() {
                override fun success(data: ReportData?) {
                    progress?.visibility = View.INVISIBLE
                    reportFlexBtn?.visibility = View.VISIBLE
                    val reportData = data?.data
                    // Null data leaves the adapter and list visibility unchanged, and so does an
                    // answer for a row that has since been rebound to another section.
                    if(reportData!=null && recycler?.adapter === reportAdapter){
                        reportAdapter.setNew(reportData)
                        recycler?.visibility = View.VISIBLE
                    }
                }

                // A server warning shows its message and leaves any existing cells untouched.
                override fun warning(data: ReportData?, status: Int?, message: String, messageLevel: String?) {
                    progress?.visibility = View.INVISIBLE
                    reportFlexBtn?.visibility = View.VISIBLE
                    IToast.show(mContext, message)
                }

                // A failed call toasts the throwable's message, and the nested list keeps its
                // current contents.
                override fun error(t: Throwable?) {
                    progress?.visibility = View.INVISIBLE
                    reportFlexBtn?.visibility = View.VISIBLE
                    IToast.show(mContext, t?.localizedMessage)
                }
            })
        }catch (e:Exception){
            // Exceptions thrown while building or starting the request restore the same state as
            // the callbacks. Every path ends with the spinner hidden and the toggle visible.
            progress?.visibility = View.INVISIBLE
            reportFlexBtn?.visibility = View.VISIBLE
            IToast.show(mContext,e.message)
        }
    }
}
