/*
 * Presenter of the main screen. getTabHostDatas builds the bottom tabs, workbench first and
 * process parameters second, each naming its fragment class. checkIsHaveNoReadNoticeOrAnnc asks
 * the msg_m server about unread notices and sets the message dot on the view. mView comes from
 * BasePresenter; when it is null, the answer touches nothing.
 */
package com.dalvomex.hap.fv.main_new.business

import android.view.View
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.AppData
import com.dalvomex.hap.fv.base.mvp.BasePresenter
import com.dalvomex.hap.fv.main.business.MainTabhostItemEntity
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity
import com.dalvomex.hap.fv.modules.message.ui.ProcessParamFragment
import com.dalvomex.hap.fv.modules.work_new.business.WorkInterface
import com.dalvomex.hap.fv.modules.work_new.entity.NoReadNoticOrAnncData
import com.dalvomex.hap.fv.modules.work_new.ui.WorkbenchFragment
import com.dalvomex.hap.plugin.android.netkit.NetKit
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack

class MainNewPresenter(view: MainNewActivity) : BasePresenter<MainNewActivity>(view) {

    /**
     * A new mutable list is built on each call, and the list order is the tab order.
     */
    fun getTabHostDatas(): MutableList<MainTabhostItemEntity> = mutableListOf(
            MainTabhostItemEntity("工作台", R.drawable.tab_workbench, WorkbenchFragment::class.java),
            MainTabhostItemEntity("工艺参数", R.drawable.tab_process_param, ProcessParamFragment::class.java))

    /**
     * Shows the message button's dot when the server says there are unread notices or
     * announcements, hides it when it says there are none; null or a failure changes nothing.
     */
    fun checkIsHaveNoReadNoticeOrAnnc() {
        val workInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("msg_m"), WorkInterface::class.java)
        NetKit.getInstance().action(workInterface.isHaveNoReadNoticeOrAnnc(), object : NetKitCallBack<NoReadNoticOrAnncData>() {
            override fun success(data: NoReadNoticOrAnncData?) {
                val haveNoRead = data?.isHaveNoRead ?: return
                // The dot is looked up on each answer. If the view has no messageDotIV, the safe
                // call leaves nothing to change.
                mView?.findViewById<View>(R.id.messageDotIV)?.visibility = if (haveNoRead) View.VISIBLE else View.GONE
            }

            override fun warning(data: NoReadNoticOrAnncData?, status: Int?, message: String, messageLevel: String?) {
            }

            override fun error(t: Throwable?) {
            }
        })
    }
}
