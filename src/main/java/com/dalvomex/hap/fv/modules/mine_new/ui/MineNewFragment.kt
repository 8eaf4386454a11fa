/*
 * A fragment that lists the user's menu entries from the presenter and puts a header with the
 * logged-in user's details above them. Tapping the header or an entry first closes the host's
 * drawer, but only when the fragment sits inside MainNewActivity. The header tap opens
 * MineDataActivity. An entry tap opens the entry's target activity, passing its url as the "url"
 * extra when there is one. An entry with extra data opens a Weex page instead, and a tap that
 * yields no entry shows a short toast.
 */
package com.dalvomex.hap.fv.modules.mine_new.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.AppData
import com.dalvomex.hap.fv.base.mvp.BaseMVPFragment
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity
import com.dalvomex.hap.fv.modules.mine.business.MineFragmentItemData
import com.dalvomex.hap.fv.modules.mine.ui.MineDataActivity
import com.dalvomex.hap.fv.modules.mine_new.business.MineNewPresenter
import com.dalvomex.hap.fv.weex.WXPageNavigator

class MineNewFragment : BaseMVPFragment<MineNewPresenter>() {

    override fun createPresenter() = MineNewPresenter(this)

    override fun getContentViewId() = R.layout.fragment_mine_new

    override fun initView() {
        // The layout manager is set before the adapter so the list can lay out as soon as it has
        // data.
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        val recyclerAdapter = RecyclerAdapter(mPresenter.getData())
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = recyclerAdapter
        // Passing the RecyclerView as parent with attach false gives the header the right layout
        // params, while addHeaderView below does the actual attaching.
        val headerView = layoutInflater.inflate(
            R.layout.header_fragment_mine_new,
            requireView().findViewById<RecyclerView>(R.id.recycler),
            false
        )
        val loginInfo = AppData.getInstance().loginInfo
        // Without login info the three header labels keep whatever text the layout gives them.
        if (null != loginInfo) {
            headerView.findViewById<TextView>(R.id.cu_nickTV).text = loginInfo.cuvo.nick
            headerView.findViewById<TextView>(R.id.orgNameTV).text = loginInfo.orgVO.orgname
            headerView.findViewById<TextView>(R.id.userNameTV).text = loginInfo.userVO.username
        }
        recyclerAdapter.addHeaderView(headerView)
        headerView.setOnClickListener {
            // A safe cast yields null under any other host activity, so the drawer step is skipped
            // and navigation still happens.
            val mainActivity: MainNewActivity? = activity as? MainNewActivity
            if (mainActivity != null) {
                val drawerLayout: DrawerLayout? = mainActivity.findViewById(
                    R.id.drawerLayout
                )
                drawerLayout?.closeDrawers()
            }
            startActivity(Intent(activity, MineDataActivity::class.java))
        }
        recyclerAdapter.setOnItemClickListener { adapter, view, position ->
            val mainActivity: MainNewActivity? = activity as? MainNewActivity
            if (mainActivity != null) {
                val drawerLayout: DrawerLayout? = mainActivity.findViewById(
                    R.id.drawerLayout
                )
                drawerLayout?.closeDrawers()
            }
            // BaseQuickAdapter.getItem returns null when the position falls outside its data list;
            // that case ends in the toast branch.
            val itemData: MineFragmentItemData? = recyclerAdapter.getItem(position)
            if (itemData != null) {
                // The intent targets the entry's own activity class; it is only started on the
                // native path below.
                val intent = Intent(context, itemData.targetActivityClass)
                if (!TextUtils.isEmpty(itemData.url)) {
                    intent.putExtra("url", itemData.url)
                }
                // Items with extra data open a Weex page instead of a native activity
                if (itemData.extra == null) {
                    startActivity(intent)
                } else {
                    WXPageNavigator.startWXPageActivity(this.context, itemData.extra)
                }
            } else {
                Toast.makeText(context, "功能开发中,敬请期待", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun initData() {

    }

    /**
     * Binds each MineFragmentItemData to one row layout, showing its image resource and its name.
     */
    class RecyclerAdapter(data: ArrayList<MineFragmentItemData>) :
        BaseQuickAdapter<MineFragmentItemData, BaseViewHolder>(R.layout.item_item_recycler_fragment_mine_new, data) {

        /**
         * Both parameters are nullable, so the image is set only for a real item, while the name
         * is set even then and becomes null text for a null item.
         */
        override fun convert(helper: BaseViewHolder?, item: MineFragmentItemData?) {
            if (item != null) {
                helper?.setImageResource(R.id.itemImg, item.itemImgID)
            }
            helper?.setText(R.id.itemNameTV, item?.itemName)
        }
    }
}
