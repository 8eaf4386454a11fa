/*
 * Loads pages of tasks for TaskActivity from the task service and feeds them to the activity's
 * adapter and its SpringView. getTasks restarts at page 1 and replaces the adapter contents, while
 * loadMore asks for the next page and appends it. Both share pageNo, so a refresh must come before
 * loadMore for the pages to line up. Every outcome ends the SpringView's refresh or load state, so
 * the list is never left waiting.
 */
package com.dalvomex.hap.fv.modules.work_new.business

import android.widget.TextView
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.AppData
import com.dalvomex.hap.fv.base.mvp.BasePresenter
import com.dalvomex.hap.fv.modules.task.business.TaskData
import com.dalvomex.hap.fv.modules.task.business.TaskInterface
import com.dalvomex.hap.fv.modules.work_new.ui.TaskActivity
import com.dalvomex.hap.plugin.android.netkit.NetKit
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack
import com.dalvomex.hap.plugin.android.uikit.IToast
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog
import com.liaoinstan.springview.widget.SpringView

class TaskPresenter(view:TaskActivity):BasePresenter<TaskActivity>(view){
    /**
     * Page last requested, counted from 1; each getTasks sets it to 1 and loadMore moves it.
     */
    private var pageNo=1
    companion object {
        /**
         * Page size sent with every request from both methods.
         */
        private const val LIMIT=10
    }

    fun getTasks(isInit:Boolean){
        var dialog:LoadingDialog.Builder?=null
        // A blocking loading dialog is created only for the initial load; calls with isInit false
        // show none.
        if (isInit) {
            dialog=LoadingDialog.Builder(mView).setMessage("")
        }
        dialog?.show()
        // Reset before the request and kept even if the request fails, so after a failed refresh
        // the next loadMore still asks for page 2.
        pageNo=1
        val taskInterface = NetKit.getInstance().createInterface<TaskInterface>(AppData.getInstance().getUrl("wtask_m"),TaskInterface::class.java)
        NetKit.getInstance().action(
            taskInterface.getTask(pageNo, LIMIT), object : NetKitCallBack<List<TaskData>>() {
                override fun success(data: List<TaskData>?) {
                    // setNewData replaces the whole list, which drops any pages that loadMore
                    // appended earlier.
                    mView.adapter.setNewData(data)
                    mView.findViewById<SpringView>(R.id.refreshLayout).onFinishFreshAndLoad()
                    dialog?.dismiss()
                }

                override fun warning(
                    data: List<TaskData>?,
                    status: Int?,
                    message: String,
                    messageLevel: String?
                ) {
                    mView.findViewById<SpringView>(R.id.refreshLayout).onFinishFreshAndLoad()
                    // When no dialog was made (isInit false), dialog is null, so the elvis falls
                    // back to a new builder and the warning is still shown.
                    dialog?.showError(message) ?: LoadingDialog.Builder(mView).showError(message)
                }

                override fun error(t: Throwable?) {
                    mView.findViewById<SpringView>(R.id.refreshLayout).onFinishFreshAndLoad()
                    dialog?.showError("加载失败") ?: LoadingDialog.Builder(mView).showError("加载失败")
                }
            })
    }

    fun loadMore(){
        // Advances before the request and steps back when it fails, so the next loadMore asks for
        // the same page again. With LIMIT 10, the third loadMore after a refresh asks for page 4.
        pageNo++
        val taskInterface = NetKit.getInstance().createInterface<TaskInterface>(AppData.getInstance().getUrl("wtask_m"),TaskInterface::class.java)
        NetKit.getInstance().action(
            taskInterface.getTask(pageNo, LIMIT), object : NetKitCallBack<List<TaskData>>() {
                override fun success(data: List<TaskData>?) {
                    // A null or empty page only shows a toast; pageNo is not stepped back in this
                    // branch.
                    if (data == null || data.isEmpty()) {
                        IToast.show(mView,"没有更多数据")
                    }
                    if (data != null) {
                        mView.adapter.addData(data)
                    }
                    mView.findViewById<SpringView>(R.id.refreshLayout).onFinishFreshAndLoad()
                    val view=mView.findViewById<TextView>(R.id.footTv)
                    // Resets the footer hint text once the load has finished.
                    view.text="松开即可加载更多..."
                }

                override fun warning(
                    data: List<TaskData>?,
                    status: Int?,
                    message: String,
                    messageLevel: String?
                ) {
                    pageNo--
                    mView.findViewById<SpringView>(R.id.refreshLayout).onFinishFreshAndLoad()
                    LoadingDialog.Builder(mView).showError(message)
                }

                override fun error(t: Throwable?) {
                    pageNo--
                    mView.findViewById<SpringView>(R.id.refreshLayout).onFinishFreshAndLoad()
                    LoadingDialog.Builder(mView).showError("加载失败")
                }
            })
    }
}
