/*
 * Builds a workbench screen around one vertical list of report entries whose adapter carries two
 * headers and a footer. The two headers are a five-column grid of frequently used functions and a
 * pending-task bar. The presenter supplies the report data, the usual-function list and the task
 * count. The fragment pushes them into the adapters in initView and initData, again on every
 * resume and on pull-to-refresh. Tapping the last grid cell sends the current usual-function list
 * as JSON under USUAL_FUNC_DATA, and onActivityResult parses the returned list back into the
 * presenter and the grid.
 */
package com.dalvomex.hap.fv.modules.work_new.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.mvp.BaseMVPFragment
import com.dalvomex.hap.fv.modules.work_new.business.WorkbenchPresenter
import com.dalvomex.hap.fv.modules.work_new.entity.AppFunctionData
import com.dalvomex.hap.fv.modules.work_new.entity.ReportData
import com.dalvomex.hap.fv.utils.TimeUtil
import com.liaoinstan.springview.widget.SpringView

class WorkbenchFragment : BaseMVPFragment<WorkbenchPresenter>() {
    /**
     * Task-count header row; getTaskCount rewrites its text, red dot, time and spinner, so it must
     * be assigned before onResume or a refresh reaches getTaskCount.
     */
    private lateinit var taskBarHeader: View
    private lateinit var recyclerAdapter: WorkbenchRecyclerAdapter
    private lateinit var usualFuncAdapter: WorkUsualFuncGridRecyAdapter


    override fun getContentViewId(): Int = R.layout.fragment_workbench

    override fun createPresenter(): WorkbenchPresenter = WorkbenchPresenter(this)

    @SuppressLint("SetTextI18n")
    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.recycler)
            .layoutManager = LinearLayoutManager(context)

        // Starts empty; onResume and pull-to-refresh replace the contents through setNewData.
        val list = arrayListOf<ReportData>()
        recyclerAdapter = WorkbenchRecyclerAdapter(list)

        view!!.findViewById<RecyclerView>(R.id.recycler)
            .adapter = recyclerAdapter

        // Inflated against the list as parent but not attached, so layout params come from the
        // RecyclerView while the adapter decides where the header is placed.
        val headerUsual = layoutInflater.inflate(
            R.layout.header_recycler_work_grid_function_common,
            view!!.findViewById<RecyclerView>(R.id.recycler),
            false
        )
        headerUsual.findViewById<RecyclerView>(R.id.recycler_item_recycler_work_grid_intro).layoutManager =
            GridLayoutManager(context, 5)
        usualFuncAdapter = WorkUsualFuncGridRecyAdapter()
        headerUsual.findViewById<RecyclerView>(R.id.recycler_item_recycler_work_grid_intro).adapter =
            usualFuncAdapter
        // The last cell acts as the all-apps entry: with 10 items, position 9 opens
        // AllAppsActivity under request code 100 and positions 0 to 8 launch their own item
        // through go2App; context?.let skips the launch when the fragment has no context.
        usualFuncAdapter.setOnItemClickListener { _, _, position ->
            if (position == usualFuncAdapter.data.size - 1) {
                Intent(context, AllAppsActivity::class.java).run {
                    putExtra(
                        USUAL_FUNC_DATA,
                        Gson().toJson(mPresenter.usualFuncData)
                    )
                    startActivityForResult(this, 100)
                }
            }
            else {
                context?.let {
                    usualFuncAdapter.getItem(position)?.go2App(it)
                }
            }
        }
        recyclerAdapter.addHeaderView(headerUsual)

        taskBarHeader = layoutInflater.inflate(
            R.layout.header_recycler_work_task_count,
            view!!.findViewById<RecyclerView>(R.id.recycler),
            false
        )
        recyclerAdapter.addHeaderView(taskBarHeader)
        // Request code 110 makes onActivityResult recount tasks whatever result the task screen
        // returns.
        taskBarHeader.setOnClickListener { startActivityForResult(Intent(this.context,TaskActivity::class.java),110) }

        recyclerAdapter.setOnItemChildClickListener { _, _, position ->
            recyclerAdapter.getItem(position)?.let {
                // Toggles the row's collapsed flag, treating null as not gone, so the first tap
                // sets it to true; setData then rebinds only that row.
                it.gone = it.gone?.let { b -> !b } ?: true
                recyclerAdapter.setData(position, it)
            }
        }
        val footerView = layoutInflater.inflate(
            R.layout.footer_recycler_workbench,
            view!!.findViewById<RecyclerView>(R.id.recycler),
            false
        )
        recyclerAdapter.setFooterView(footerView)

        // Animated GIF for the refresh header image, cached on disk in all forms.
        Glide.with(this)
            .asGif()
            .load(R.mipmap.down_loading)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(view!!.findViewById<ImageView>(R.id.headIV))
        try {
            // Any exception from finding or wiring the refresh layout is caught, so initView still
            // completes.
            view!!.findViewById<SpringView>(R.id.refreshLayout).setListener(object :
                SpringView.OnFreshListener {
                override fun onRefresh() {
                    // Refresh reloads the count and reports, but the spinner closes after a fixed
                    // 1000 ms delay, not when loading ends.
                    getTaskCount()
                    recyclerAdapter.setNewData(mPresenter.getReportData())
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            activity?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    view!!.findViewById<SpringView>(R.id.refreshLayout)
                                        .onFinishFreshAndLoad()
                                }

                            })
                        }
                    }, 1000)

                }

                // No paging: pulling up loads nothing and the list only changes on refresh or
                // resume.
                override fun onLoadmore() {
                }

            })
        } catch (e: Exception) {

        }
    }

    override fun onResume() {
        super.onResume()
        getTaskCount()
        // Reloaded on every return to the screen, so reports reflect changes made in other
        // screens.
        recyclerAdapter.setNewData(mPresenter.getReportData())
    }

    //顶部常用功能布局
    private fun initTopLayout(): View {
        //布局整合
        val header = layoutInflater.inflate(
            R.layout.header_recycler_work_grid_function_common,
            view!!.findViewById<ConstraintLayout>(R.id.rooterView),
            false
        )
        // Alternate builder for the function grid with its own vertical scrolling turned off; it
        // reassigns usualFuncAdapter, so initData fills whichever adapter was assigned last.
        header.findViewById<RecyclerView>(R.id.recycler_item_recycler_work_grid_intro).layoutManager =
            object : GridLayoutManager(context, 5) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        usualFuncAdapter = WorkUsualFuncGridRecyAdapter()
        header.findViewById<RecyclerView>(R.id.recycler_item_recycler_work_grid_intro).adapter =
            usualFuncAdapter
        usualFuncAdapter.setOnItemClickListener { _, _, position ->
            if (position == usualFuncAdapter.data.size - 1) {
                Intent(context, AllAppsActivity::class.java).run {
                    putExtra(
                        USUAL_FUNC_DATA,
                        Gson().toJson(mPresenter.usualFuncData)
                    )
                    startActivityForResult(this, 100)
                }
            }
            else {
                context?.let {
                    usualFuncAdapter.getItem(position)?.go2App(it)
                }
            }
        }
        return header
    }

    /**
     * Alternate builder placing the report list in a content layout whose header opens
     * TestActivity; it replaces recyclerAdapter with a new empty adapter.
     */
    private fun initContentView(): View {
        val contentView = layoutInflater.inflate(
            R.layout.content_fragment_workbench,
            view!!.findViewById<ConstraintLayout>(R.id.rooterView),
            false
        )

        contentView.findViewById<View>(R.id.header).setOnClickListener { startActivity(Intent(this.context,TestActivity::class.java)) }

        contentView.findViewById<RecyclerView>(R.id.recycler).layoutManager =
            object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

        val list = arrayListOf<ReportData>()
        recyclerAdapter = WorkbenchRecyclerAdapter(list)

        contentView.findViewById<RecyclerView>(R.id.recycler).adapter = recyclerAdapter

        recyclerAdapter.setOnItemChildClickListener { _, _, position ->
            recyclerAdapter.getItem(position)?.let {
                it.gone = it.gone?.let { b -> !b } ?: true
                recyclerAdapter.setData(position, it)
            }
        }

        return contentView
    }


    override fun initData() {
        // The callback swaps the whole grid contents for the presenter's list.
        mPresenter.getUsualApps {
            usualFuncAdapter.setNewData(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from request 100 changes the list; a missing extra makes Gson
        // return null, which is then stored in the presenter and handed to the grid.
        if (requestCode == 100 && resultCode  == Activity.RESULT_OK){
            val funcString = data?.getStringExtra(USUAL_FUNC_DATA)
            // The TypeToken keeps the generic element type, so Gson builds AppFunctionData objects
            // instead of generic maps.
            val listType = object : TypeToken<List<AppFunctionData>>() {}.type
            val usualData = Gson().fromJson<List<AppFunctionData>>(funcString, listType)
            mPresenter.usualFuncData = usualData
            usualFuncAdapter.setNewData(usualData)
        }else if(requestCode == 110){
            getTaskCount()
        }
    }

    fun getTaskCount(){
        // The spinner stands in for the icon while the count loads; the callback swaps them back
        // after filling the text.
        taskBarHeader.findViewById<ImageView>(R.id.iconIV).visibility = View.INVISIBLE
        taskBarHeader.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        mPresenter.getTaskCount {
            // A null count is not equal to 0, so it takes the else branch and shows a count of 0
            // via ?:0 with the red dot visible.
            if (it.count == 0) {
                taskBarHeader.findViewById<TextView>(R.id.infoTV).text = "暂无待处理任务"
                taskBarHeader.findViewById<ImageView>(R.id.redDotIV).visibility = View.INVISIBLE
            } else {
                taskBarHeader.findViewById<TextView>(R.id.infoTV).text = "您有${it.count?:0}条待处理任务"
                taskBarHeader.findViewById<ImageView>(R.id.redDotIV).visibility = View.VISIBLE
            }

            // A null or zero timestamp clears the time text; any other value is formatted through
            // TimeUtil.
            if (it.datetime?:0L != 0L){
                taskBarHeader.findViewById<TextView>(R.id.timeTV).text = TimeUtil.formatTime(it.datetime?:0)
            }else{
                taskBarHeader.findViewById<TextView>(R.id.timeTV).text = ""
            }
            taskBarHeader.findViewById<ImageView>(R.id.iconIV).visibility = View.VISIBLE
            taskBarHeader.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
        }
    }

    companion object {
        /**
         * Intent extra key used both to send the list to AllAppsActivity and to read the edited
         * list back.
         */
        const val USUAL_FUNC_DATA = "usualFuncData"
    }
}
