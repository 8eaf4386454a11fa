/*
 * Builds the app lists for AllAppsActivity by intersecting the apps declared in an assets JSON
 * file with the app codes the login menu grants. It then sorts them by group and removes the
 * "usual" apps that arrive as a JSON intent extra. It also maps module codes to display names from
 * a second assets file, caching that map after the first successful load. It writes the user's
 * usual apps to a private file named after the tenant and user.
 */
package com.dalvomex.hap.fv.modules.work_new.business

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvomex.hap.fv.base.AppData
import com.dalvomex.hap.fv.base.mvp.BasePresenter
import com.dalvomex.hap.fv.login.business.FunctionMenu
import com.dalvomex.hap.fv.login.business.LoginInfo
import com.dalvomex.hap.fv.modules.work_new.entity.AppFunctionData
import com.dalvomex.hap.fv.modules.work_new.ui.AllAppsActivity
import com.dalvomex.hap.fv.utils.JsonUtil
import com.dalvomex.hap.plugin.android.uikit.IToast

import java.io.FileOutputStream
import java.io.InputStream
import java.lang.reflect.Type
import java.nio.charset.Charset

class AllAppsPresenter(view: AllAppsActivity) : BasePresenter<AllAppsActivity>(view) {

    // Common apps of the first "work" menu, followed by its industry apps
    private fun getAppLimits(): List<FunctionMenu> {
        // Collects the permitted FunctionMenu entries: common apps first, then industry apps, with
        // duplicates kept.
        val functionMenuList: MutableList<FunctionMenu> = mutableListOf()
        val industryAppList: MutableList<FunctionMenu> = mutableListOf()
        var loginInfo: LoginInfo? = null
        try {
            // Any failure reading login info is swallowed, which leaves the permission list empty.
            loginInfo = AppData.getInstance().loginInfo
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if(loginInfo!=null){
            val menuList = loginInfo.menuList
            for (menu in menuList) {
                // Only the first top-level menu coded "work" is read; the break after it ignores
                // any later one.
                if (menu.uniquecode == "work") {
                    for (work in menu.children) {
                        if (work.uniquecode == "common_app"){
                            functionMenuList.addAll(work.children)
                        }
                        if (work.uniquecode == "industry_app"){
                            industryAppList.addAll(work.children)
                        }
                    }
                    break
                }
            }
        }
        //获取系统的所有模块权限
        functionMenuList.addAll(industryAppList)
        return functionMenuList
    }

    //从assets读取本地全部支持的模块
    private fun getSupportApps(): List<AppFunctionData> {
        val supportApps: List<AppFunctionData> = JsonUtil.jsonToArrayListFromAssets(mView, "app-function-all.json", AppFunctionData::class.java)
        for (app in supportApps) {
            // When an app has no groupCode, its moduleCode stands in, so the groupCode sort in
            // getSameApps places it by its own module.
            if (null == app.groupCode) {
                app.groupCode = app.moduleCode
            }
        }
        return supportApps
    }

    fun getLimitedUsualApps(): List<AppFunctionData> {
        val usualFuncDataStr: String? = mView.intent.getStringExtra("usualFuncData")
        // The anonymous TypeToken keeps the generic element type, so Gson builds AppFunctionData
        // objects rather than maps.
        val listType: Type = object : TypeToken<List<AppFunctionData?>?>() {}.type
        val limitedAppsWithUsual: List<AppFunctionData> = Gson().fromJson(usualFuncDataStr, listType)
        return limitedAppsWithUsual
    }

    fun getLimitedAppsWithoutUsual(): List<AppFunctionData> {
        // Result = supported ∩ permitted, minus usual, matched by uniqueCode. For example,
        // supported A,B,C with permitted A,C and usual C gives [A].
        val usualFunctions = getLimitedUsualApps()
        val sameApps: List<AppFunctionData> = getSameApps(getSupportApps())
        //以下功能是为了排除常用功能和全部功能重合的部分
        val filterApps: MutableCollection<AppFunctionData> = mutableListOf()
        // A nested linear scan; an app is dropped as soon as any usual app shares its uniqueCode.
        for (sameApp in sameApps) {
            var isReserved = true
            for (usualApp in usualFunctions) {
                if (usualApp.uniqueCode == sameApp.uniqueCode) {
                    isReserved = false
                    break
                }
            }
            if (isReserved) {
                filterApps.add(sameApp)
            }
        }
        val limitedAppsWithoutUsual: MutableList<AppFunctionData> = java.util.ArrayList<AppFunctionData>()
        limitedAppsWithoutUsual.addAll(filterApps)
        return limitedAppsWithoutUsual
    }

    private fun getSameApps(baseApps: List<AppFunctionData>): List<AppFunctionData> {
        // Keeps each supported app whose uniqueCode matches some permitted menu uniquecode, in
        // assets order.
        val moduleLimits: List<FunctionMenu> = getAppLimits()
        val sameApps: MutableCollection<AppFunctionData?> = mutableListOf()
        for (baseApp in baseApps) {
            var isSame = false
            for (moduleLimit in moduleLimits) {
                if (moduleLimit.uniquecode == baseApp.uniqueCode) {
                    isSame = true
                    break
                }
            }
            if (isSame) {
                sameApps.add(baseApp)
            }
        }
        val sortedApps: MutableList<AppFunctionData?> = java.util.ArrayList<AppFunctionData?>()
        sortedApps.addAll(sameApps)
        if (sortedApps.size > 1) {
            // sortBy is stable, so apps in the same group keep their assets order. A null
            // groupCode sorts before any string.
            sortedApps.sortBy{ it!!.groupCode }
        }
        return sortedApps as List<AppFunctionData>
    }

    /**
     * Null until a load succeeds, so a failed load is retried on the next call.
     */
    private var moduleMap: Map<String, String>? = null
    fun getModuleName(moduleCode: String): String {
        try {
            if (null == moduleMap) {
                val inputStream: InputStream = mView.assets.open("app-module-all.json")
                // The buffer is sized from available() and filled by one read call.
                val length: Int = inputStream.available()
                val buffer = ByteArray(length)
                inputStream.read(buffer)
                inputStream.close()
                val json = String(buffer, Charset.forName("utf-8"))
                val listType: Type = object : TypeToken<Map<String, String?>?>() {}.type
                moduleMap = Gson().fromJson(json, listType)
            }
            // An unknown module code yields an empty string rather than null.
            return if (null == moduleMap) "" else (moduleMap!![moduleCode] ?: "")
        } catch (e: Exception) {
            // Any I/O or parse failure also yields an empty string.
            return ""
        }
    }

    fun saveUsualAppData(usualApps: List<AppFunctionData>) {
        try {
            val loginInfo: LoginInfo = AppData.getInstance().loginInfo
            val tenantId: Long? = loginInfo.tenantVO.tenantid
            val usercode: String? = AppData.getInstance().loginInfo.userVO.usercode

            val stream: FileOutputStream =
                mView.openFileOutput("app-function-usual_" + tenantId + "_" + usercode + ".json", Context.MODE_PRIVATE)
            val jsonStr: String = Gson().toJson(usualApps)
            // Kotlin's toByteArray encodes as UTF-8 by default.
            val bytes: ByteArray = jsonStr.toByteArray()
            stream.write(bytes)
            stream.close()
        } catch (e: Exception) {
            // Any failure, including missing login info, is reported with a toast and nothing is
            // written.
            IToast.show(mView, "常用应用保存失败")
        }
    }

}
