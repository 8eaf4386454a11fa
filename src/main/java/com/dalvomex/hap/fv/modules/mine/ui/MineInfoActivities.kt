/*
 * Four screens share MineInfoActivity. Each passes a title and supplies info, which turns
 * AppData's LoginInfo into the text of infoTV. FrameActivity's onCreate calls initView, so both
 * views are filled as the screen opens, and SettingActivity's text is empty.
 */
package com.dalvomex.hap.fv.modules.mine.ui

import android.view.View
import android.widget.TextView
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.AppData
import com.dalvomex.hap.fv.base.FrameActivity
import com.dalvomex.hap.fv.login.business.LoginInfo

/**
 * The "mine" rows' screens: a title and the signed-in data the screen's name points to.
 */
abstract class MineInfoActivity(private val title: String) : FrameActivity() {

    abstract fun info(loginInfo: LoginInfo): String

    override fun getLayoutId(): Int = R.layout.activity_mine_info

    override fun initView() {
        findViewById<TextView>(R.id.base_title).text = title
        // info takes a non-null LoginInfo and reads nested objects such as cuvo and userVO
        // directly, so this needs a signed-in user with those parts present.
        findViewById<TextView>(R.id.infoTV).text = info(AppData.getInstance().loginInfo)
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    override fun processClick(v: View?) {
    }
}

class MineDataActivity : MineInfoActivity("个人资料") {
    override fun info(loginInfo: LoginInfo) =
            "昵称：${loginInfo.cuvo.nick}\n姓名：${loginInfo.userVO.username}\n组织：${loginInfo.orgVO.orgname}"
}

class MineSecurityActivity : MineInfoActivity("账号安全") {
    override fun info(loginInfo: LoginInfo) = "账号：${loginInfo.userVO.usercode}"
}

class MineEnterPriseActivity : MineInfoActivity("我的企业") {
    override fun info(loginInfo: LoginInfo) = "企业：${loginInfo.tenantVO.tenantname}"
}

class SettingActivity : MineInfoActivity("设置") {
    override fun info(loginInfo: LoginInfo) = ""
}
