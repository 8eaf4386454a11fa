/*
 * Shows the user's task list. initView wires the title bar, a looping GIF header, a vertical list
 * bound to RecyclerAdapter, and a SpringView whose pull-down and pull-up gestures call the
 * presenter's getTasks(false) and loadMore. onResume calls getTasks(true), so the list is
 * requested again each time the screen returns to the foreground, not only on first start. Tapping
 * a row hands that row's TaskData to its own generalPageJump, and the adapter's empty layout shows
 * while the list has no rows.
 */
package com.dalvomex.hap.fv.modules.work_new.ui

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.mvp.BaseMVPActivity
import com.dalvomex.hap.fv.modules.task.business.TaskData
import com.dalvomex.hap.fv.modules.work_new.business.TaskPresenter
import com.liaoinstan.springview.widget.SpringView
import kotlinx.android.synthetic.main.activity_task.*

class TaskActivity : BaseMVPActivity<TaskPresenter>() {

    lateinit var adapter: RecyclerAdapter
    override fun createPresenter(): TaskPresenter {
        return TaskPresenter(this)
    }

    override fun getContentViewId() = R.layout.activity_task

    override fun initView(savedInstanceState: Bundle?) {
        base_title.text = "我的任务"
        back.setOnClickListener {
                finish()
        }
        Glide.with(this)
                .asGif()
                .load(R.mipmap.down_loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(headIV)
        recycler.layoutManager = LinearLayoutManager(this)

        adapter = RecyclerAdapter()

        recycler.adapter = adapter
        refreshLayout.setListener(object : SpringView.OnFreshListener {
            override fun onRefresh() {
                mPresenter.getTasks(false)
            }

            override fun onLoadmore() {
                // The footer text changes before the request, so the user sees progress while the
                // next page loads.
                footTv.text = "努力加载中..."
                mPresenter.loadMore()
            }
        })
        adapter.setEmptyView(R.layout.empty_task, recycler)
        // getItem returns null for a position outside the data, and the safe call then skips the
        // jump.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            item?.generalPageJump(this)
        }
    }

    override fun initData() {
    }

    class RecyclerAdapter : BaseQuickAdapter<TaskData, BaseViewHolder>(R.layout.item_recycler_activity_task) {
        override fun convert(helper: BaseViewHolder?, item: TaskData?) {
            helper?.setText(R.id.typeTV, "|" + item?.task_catg_name + "|")
            helper?.setText(R.id.type, item?.task_title)
            val textView = helper?.getView<TextView>(R.id.tasksMessage)
            // Html.fromHtml folds plain newlines into whitespace, so each one becomes a <br> tag
            // first; for example "a\nb" renders as two lines instead of "a b".
            val cardText = if (item != null && item.task_card != null && item.task_card.contains("\n")) {
                item.task_card.replace("\n", "<br>")
            } else item?.task_card
            // A task without card text shows an empty card.
            val html = Html.fromHtml(cardText ?: "", null, null)
            textView?.gravity = Gravity.START
            textView?.text = html
        }
    }

    override fun onResume() {
        super.onResume()
        mPresenter.getTasks(true)
    }
}
