/*
 * Main screen that hosts bottom tabs in a FragmentTabHost, with a side drawer opened from the
 * nickname area and a button that leads to NoticeActivity. Tab entries come from MainNewPresenter,
 * so the presenter must already exist when initView runs initTabHost. initData fills the title and
 * nickname from the AppData login info, and every onResume asks the presenter to check for unread
 * notices or announcements. The back key needs two presses within two seconds to exit the app.
 */
package com.dalvomex.hap.fv.main_new.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTabHost
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.ActivityManager
import com.dalvomex.hap.fv.base.AppData
import com.dalvomex.hap.fv.base.mvp.BaseMVPActivity
import com.dalvomex.hap.fv.main.business.MainTabhostItemEntity
import com.dalvomex.hap.fv.main_new.business.MainNewPresenter
import com.dalvomex.hap.fv.modules.message.ui.NoticeActivity
import com.dalvomex.hap.fv.simpleSchedule.HdScheduleBuild

class MainNewActivity : BaseMVPActivity<MainNewPresenter>() {

    private var mTabHost: FragmentTabHost? = null
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show it.
     */
    private var firstTime:Long = 0


    override fun getContentViewId(): Int = R.layout.activity_main_new

    override fun initView(savedInstanceState: Bundle?) {
        initTabHost()
        findViewById<RelativeLayout>(R.id.cu_nickLayout).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(findViewById<ConstraintLayout>(R.id.mineDrawerLayout))
        }

        findViewById<ImageButton>(R.id.messageBtn).setOnClickListener {
            startActivity(Intent(this, NoticeActivity::class.java))
        }

        HdScheduleBuild.build(this)

    }

    override fun initData() {
        findViewById<TextView>(R.id.titleNameTV).text = AppData.getInstance().loginInfo.tenantVO.tenantname
        findViewById<TextView>(R.id.cu_nickTV).text = AppData.getInstance().loginInfo.cuvo.nick
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from NoticeActivity or any other screen triggers
        // the unread check again.
        mPresenter.checkIsHaveNoReadNoticeOrAnnc()
    }

    override fun createPresenter(): MainNewPresenter = MainNewPresenter(this)

    private fun initTabHost(){

        mTabHost = findViewById<View>(android.R.id.tabhost) as FragmentTabHost
        // setup must come before any addTab call; the tab fragments are placed in realtabcontent.
        mTabHost?.setup(this, supportFragmentManager, R.id.realtabcontent)
        mTabHost?.tabWidget?.setDividerDrawable(R.color.transparent)
        val data: MutableList<MainTabhostItemEntity> = mPresenter.getTabHostDatas()

        for (i in data.indices) {
            // Each tab uses the entry's title as its tag and the inflated item view as its
            // indicator, added in the presenter's list order.
            mTabHost?.newTabSpec(data[i].getTitle())?.setIndicator(getTabItemView(data[i]))
                    ?.let { mTabHost?.addTab(it, data[i].getFragmentClass(), null) }
        }

        // 设置默认tab
        if (AppData.getInstance().loginInfo.currentStatus==1){
            // A currentStatus of 1 selects the second tab (index 1), which needs at least two
            // entries from the presenter.
            mTabHost?.currentTab = 1
        }
    }

    /**
     * 底部TabHost显示的view
     * @param data
     * @return
     */
    private fun getTabItemView(data: MainTabhostItemEntity): View? {
        val tabItemView: View = layoutInflater.inflate(R.layout.main_tabhost_item_view, null)
        val tabhostItemImg = tabItemView.findViewById<View>(R.id.tabhostItemImg) as ImageView
        val tabhostItemTxt = tabItemView.findViewById<View>(R.id.tabhostItemTxt) as TextView
        tabhostItemImg.setImageResource(data.getImageID())
        tabhostItemTxt.setText(data.getTitle())
        return tabItemView
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            var currentTime: Long = System.currentTimeMillis()
            // Example: a press at time T shows the toast and sets firstTime to T; a second press
            // at T+1500 reaches exit(), while one at T+2500 shows the toast again. After exit()
            // the event still goes on to super.onKeyUp.
            if((currentTime-firstTime)> 2000){
                Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show()
                firstTime=currentTime
                return true
            }else{
                ActivityManager.getInstance().exit()
            }
        }
        return super.onKeyUp(keyCode, event)
    }


    companion object {
        fun start(context: Context){
            val intent = Intent(context, MainNewActivity::class.java)
            context.startActivity(intent)
        }
    }




}
