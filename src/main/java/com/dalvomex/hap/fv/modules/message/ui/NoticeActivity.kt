/*
 * Notice screen that only sets its title in initView; the click, listener and data hooks it
 * inherits from FrameActivity do nothing.
 */
package com.dalvomex.hap.fv.modules.message.ui

import android.view.View
import android.widget.TextView
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.FrameActivity

class NoticeActivity : FrameActivity() {

    override fun processClick(v: View?) {

    }

    override fun getLayoutId(): Int = R.layout.activity_notice

    override fun initView() {
        findViewById<TextView>(R.id.base_title).text = "消息通知"
    }

    override fun initListener() {

    }

    override fun initData() {

    }
}
