/*
 * Supplies the workbench fragment with the user's usual apps, the pending-task count and the
 * report menus. Usual apps come from an in-memory cache, else a per-user JSON file, else the
 * server's usual-menu list matched against the bundled catalogue of supported apps. Each path is
 * then narrowed to the apps the login menu tree grants under "work". Network and lookup failures
 * go through showError, which draws a dialog only while the host activity is alive.
 */
package com.dalvomex.hap.fv.modules.work_new.business

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvomex.hap.fv.base.AppData
import com.dalvomex.hap.fv.base.mvp.BasePresenter
import com.dalvomex.hap.fv.login.business.FunctionMenu
import com.dalvomex.hap.fv.modules.work_new.entity.AppFunctionData
import com.dalvomex.hap.fv.modules.work_new.entity.ReportData
import com.dalvomex.hap.fv.modules.work_new.entity.TaskCountData
import com.dalvomex.hap.fv.modules.work_new.ui.WorkbenchFragment
import com.dalvomex.hap.fv.utils.JsonUtil
import com.dalvomex.hap.plugin.android.netkit.NetKit
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog

class WorkbenchPresenter(view: WorkbenchFragment) : BasePresenter<WorkbenchFragment>(view) {

    /**
     * 查询当前用户常用的应用菜单
     */
    fun getUsualApps(callback: (List<AppFunctionData>) -> Unit) {
        //优先获取缓存中的
        if (usualFuncData != null) {
            // Returns the cached list at once; this presenter only sets usualFuncData and never
            // clears it, so later calls skip both the file and the server.
            callback(usualFuncData!!)
        } else {
            var json = ""
            try {
                // The file name is keyed by tenant id and user code, e.g. tenant 7 and user u1
                // read app-function-usual_7_u1.json.
                val userCode = "${AppData.getInstance().loginInfo.tenantVO.tenantid}_${AppData.getInstance().loginInfo.userVO.usercode}"
                val inputStream = mView.context?.openFileInput("app-function-usual_$userCode.json")
                // With no context the stream is null, the buffer has size 0 and json stays empty,
                // which leads to the server path.
                val buffer = ByteArray(inputStream?.available() ?: 0)
                inputStream?.read(buffer)
                inputStream?.close()
                json = String(buffer, charset("utf-8"))
            } catch (e: Exception) {

            }
            // Any exception above, such as openFileInput failing on a missing file, leaves json
            // empty and falls through to the server.
            if (json.isEmpty()) {
                // This lambda runs only when the server call succeeds; on a warning or error a
                // dialog is shown and callback is never invoked.
                getUsualMenuFromServer { tempMenus ->
                    val allApps = getSupportApps()
                    // getSameApps keeps the catalogue order, not the server order: catalogue
                    // [A,B,C] with server menus [C,A] gives [A,C].
                    var showAppList = getSameApps(allApps, tempMenus)
                    // The cap of 14 applies before the permission filter, so the final list can be
                    // shorter than 14.
                    if (showAppList.size > 14) {
                        showAppList = showAppList.subList(0, 14)
                    }
                    showAppList = getSameApps(showAppList, getAppLimits())
                    usualFuncData = showAppList
                    callback(showAppList)
                }
            } else {
                val type = object : TypeToken<List<AppFunctionData>>() {}.type
                val usualMenus = Gson().fromJson<List<AppFunctionData>>(json, type)
                // A list read from the file is filtered by current permissions but not capped at
                // 14.
                val showAppList = getSameApps(usualMenus, getAppLimits())
                usualFuncData = showAppList
                callback(showAppList)
            }
        }
    }

    /**
     * In-memory cache of the last computed usual apps, used by every later getUsualApps call on
     * this presenter.
     */
    var usualFuncData: List<AppFunctionData>? = null

    /**
     * 从服务器获取当前用户常用的应用菜单
     */
    private fun getUsualMenuFromServer(callback: (List<FunctionMenu>) -> Unit) {
        try {
            NetKit.getInstance().action(NetKit.getInstance().createInterface<WorkInterface>(AppData.getInstance().getUrl("sy_m"), WorkInterface::class.java).usualMenus, object : NetKitCallBack<List<FunctionMenu>>() {
                override fun success(data: List<FunctionMenu>?) {
                    // Null or empty server data becomes an empty list, so getUsualApps then yields
                    // no apps.
                    if (data == null || data.isEmpty()) {
                        callback(ArrayList())
                    } else {
                        callback(data as? MutableList<FunctionMenu> ?: ArrayList())
                    }
                }

                override fun warning(data: List<FunctionMenu>?, status: Int?, message: String, messageLevel: String?) {
                    showError(message)
                }

                override fun error(t: Throwable?) {
                    showError(t?.localizedMessage ?: "获取常用应用菜单错误")
                }

            })
        } catch (e: Exception) {
            // Exceptions thrown while setting up the request are reported here, and the callback
            // is not called then either.
            showError(e.localizedMessage)
        }

    }

    /**
     * 查询全部支持的应用菜单
     */
    private fun getSupportApps(): List<AppFunctionData> {
        val allApps = JsonUtil.jsonToArrayListFromAssets(mView.context, "app-function-all.json", AppFunctionData::class.java)
        allApps.forEach {
            // Entries without a groupCode take their moduleCode as the group.
            if (it.groupCode == null) {
                it.groupCode = it.moduleCode
            }
        }
        return allApps
    }

    /**
     * 获取应用限制，只显示有权限的模块
     */
    private fun getAppLimits(): List<FunctionMenu> {
        val appLimits: MutableList<FunctionMenu> = ArrayList()
        val commonApps: MutableList<FunctionMenu> = ArrayList()
        val industryApps: MutableList<FunctionMenu> = ArrayList()
        // If loginInfo can't be read, the returned list stays empty and getSameApps then filters
        // every app out.
        val loginInfo = try {
             AppData.getInstance().loginInfo
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        loginInfo?.apply {
            // Only the first top menu with uniquecode "work" is examined; the break skips any
            // later one.
            for (topMenu in menuList) {
                if (topMenu.uniquecode == "work") {
                    for (secondMenu in topMenu.children) {
                        if (secondMenu.uniquecode == "common_app") {
                            commonApps.addAll(secondMenu.children)
                        } else if (secondMenu.uniquecode == "industry_app") {
                            industryApps.addAll(secondMenu.children)
                        }
                    }
                    break
                }
            }
        }
        appLimits.addAll(commonApps)
        appLimits.addAll(industryApps)
        return appLimits
    }

    private fun getSameApps(baseApps: List<AppFunctionData>, menus: List<FunctionMenu>): List<AppFunctionData> {
        val newApps: MutableList<AppFunctionData> = ArrayList()
        // Each app is tested against the whole menu list by uniqueCode; duplicates in baseApps are
        // kept as many times as they appear.
        baseApps.forEach { app ->
            val isContain = menus.any { menu ->
                menu.uniquecode == app.uniqueCode

            }
            if (isContain) {
                newApps.add(app)
            }
        }
        val usualApps = ArrayList<AppFunctionData>()
        usualApps.addAll(newApps)
        return usualApps
    }

    fun getTaskCount(callback: (TaskCountData) -> Unit) {
        try {
            val workInterface = NetKit.getInstance().createInterface<WorkInterface>(AppData.getInstance().getUrl("wtask_m"), WorkInterface::class.java)
            NetKit.getInstance().action(workInterface.taskCount, object : NetKitCallBack<TaskCountData>() {
                override fun success(data: TaskCountData?) {
                    // A successful reply with no body is shown as an error and the callback is
                    // skipped.
                    if (data != null) {
                        callback(data)
                    } else {
                        showError("没有查询到待处理任务")
                    }
                }

                override fun warning(data: TaskCountData?, status: Int?, message: String, messageLevel: String?) {
                    showError(message)
                }

                override fun error(t: Throwable?) {
                    showError(t?.localizedMessage ?: "查询待处理任务错误")
                }
            })
        } catch (e: Exception) {
            showError(e.localizedMessage)
        }
    }

    private fun showError(errorStr:String){
        // The error is dropped when the fragment has no activity or the activity is finishing.
        mView.activity?.let {
            if (!it.isFinishing) {
                LoadingDialog.Builder(it)
                        .showError(errorStr)
            }
        }
    }

    /**
     * Builds report entries synchronously from the login menu tree, with no network call.
     */
    fun getReportData(): List<ReportData> {
        val reportMenus: MutableList<FunctionMenu> = ArrayList()
        val loginInfo = try {
            AppData.getInstance().loginInfo
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        loginInfo?.apply {
            for (topMenu in menuList) {
                if (topMenu.uniquecode == "work") {
                    for (secondMenu in topMenu.children) {
                        // Only the "work_task_statistics" branch is collected; the result is empty
                        // when login info or that branch is missing.
                        if (secondMenu.uniquecode == "work_task_statistics") {
                            reportMenus.addAll(secondMenu.children)
                        }
                    }
                    break
                }
            }
        }
        val reports: MutableList<ReportData> = ArrayList()
        reportMenus.forEach {
            // Each child menu gives one ReportData built from its uniquecode, menuname and
            // menuinfo, with the fixed string "collect_m" as third argument.
            reports.add(ReportData(it.uniquecode, it.menuname, "collect_m", it.menuinfo))
        }
        return reports
    }
}
