/*
 * Holds one app entry's attributes and opens that app through go2App. When uniqueCode matches
 * eqUniqueCode, setUpEq checks the login info and then starts a fixed activity. Any other entry
 * gets a Weex page URL from moduleCode and functionCode, with the encoded name added as
 * moduleName, and WXPageNavigator opens it.
 */
package com.dalvomex.hap.fv.modules.work_new.entity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.dalvomex.hap.fv.base.AppData
import com.dalvomex.hap.fv.modules.work.ui.adapter.WorkAdapter
import com.dalvomex.hap.fv.weex.WXPageNavigator
import com.dalvomex.hap.fv.weex.WeexPageMapping

/**
 * 每个app的功能扩展属性
 */
data class AppFunctionData(
        var uniqueCode: String? = null,
        var moduleCode: String? = null, //模块编码
        var functionCode: String? = null, //功能列表编码
        var productCode: String? = null, //产品模块编码
        var imagePath: String? = null,
        var name: String? = null,
        var menuType: String? = null,
        var isBuy: Boolean = false,
        var isEnable: Boolean = false,
        var supportOffline: String? = null,
        var editing: Boolean = false,
        var groupCode: String? = null) {

    /**
     * Only this uniqueCode sends go2App to setUpEq instead of the Weex path.
     */
    private val eqUniqueCode = "equipment"
    /**
     * Resolved inside context.packageName, not another package.
     */
    private val eqClassName = "com.dalvomex.android.equipment.activity.LoginActivity"

    fun go2App(context: Context) {
        //跳转的是设备管理APP需要额外判断是否拿到登录信息
        if (eqUniqueCode == uniqueCode) {
            setUpEq(context)
        } else {
            val targetUrl = WeexPageMapping.getWXPageUrl(context, moduleCode, functionCode,"index")
            val url: String
            // An existing query gets "&moduleName=..." appended, e.g. "a?x=1&moduleName=...",
            // otherwise "?" starts one.
            if (targetUrl?.contains("?") == true) {
                url = targetUrl + "&moduleName=" + WorkAdapter.encodeURI(name)
            } else {
                url = targetUrl + "?moduleName=" + WorkAdapter.encodeURI(name)
            }
            val map = HashMap<String, Any>()
            map["url"] = url
            // Options carry the raw name, or "" when null, while the URL carries the encoded one.
            map["options"] = hashMapOf("moduleName" to name.orEmpty())
            WXPageNavigator.startWXPageActivity(context, map)
        }
    }

    private fun setUpEq(context: Context) {
        val loginInfo = AppData.getInstance().loginInfo
        // Each check toasts and returns, so startActivity runs only when all three pass.
        if (loginInfo == null || loginInfo.userVO == null){
            Toast.makeText(context, "未获取到登录信息，无法调起设备app", Toast.LENGTH_LONG).show()
            return
        }

        if (TextUtils.isEmpty(loginInfo.userVO.usercode)){
            Toast.makeText(context, "未获取到Usercode，无法调起设备app", Toast.LENGTH_LONG).show()
            return
        }

        if (TextUtils.isEmpty(loginInfo.userVO.password)){
            Toast.makeText(context, "未获取到Password，无法调起设备app", Toast.LENGTH_LONG).show()
            return
        }

        try {
            val intent = Intent()
            intent.setClassName(context.packageName, eqClassName)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "请先安装设备管理app", Toast.LENGTH_LONG).show()
        }
    }
}
