package com.dalvomex.hap.fv.modules.mine_new.business

import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.AppData
import com.dalvomex.hap.fv.base.HapWXPageActivity
import com.dalvomex.hap.fv.base.WebActivity
import com.dalvomex.hap.fv.base.mvp.BasePresenter
import com.dalvomex.hap.fv.login.business.LoginInfo
import com.dalvomex.hap.fv.modules.mine.business.MineFragmentItemData
import com.dalvomex.hap.fv.modules.mine.ui.MineEnterPriseActivity
import com.dalvomex.hap.fv.modules.mine.ui.MineSecurityActivity
import com.dalvomex.hap.fv.modules.mine.ui.SettingActivity
import com.dalvomex.hap.fv.modules.mine_new.ui.MineNewFragment
import com.dalvomex.hap.fv.netkit.FlavorConfig
import com.dalvomex.hap.fv.utils.Constant
import com.dalvomex.hap.fv.weex.WeexPageMapping

class MineNewPresenter(view: MineNewFragment) : BasePresenter<MineNewFragment>(view) {

    /**
     * The order items are added is the order they are displayed. Signature, account security,
     * enterprise and settings are always present. The face item depends on a plugin, and the web
     * items depend on the flavor checks.
     */
    fun getData(): ArrayList<MineFragmentItemData> {
        val loginInfo: LoginInfo = AppData.getInstance().loginInfo
        val userid = loginInfo.userVO.userid
        val itemDatas: MutableList<MineFragmentItemData> = ArrayList<MineFragmentItemData>()

        val itemData = MineFragmentItemData()
        itemData.itemImgID = R.mipmap.sign_color
        itemData.itemName = "我的签名"
        itemData.targetActivityClass = HapWXPageActivity::class.java
        var userMUrl: String = WeexPageMapping.getWXPageUrl(mView.context, "sy_m", "SY_USER_M","detail")
        val extra: MutableMap<String, String> = HashMap()
        // editId is added only when userid is non-null. It is joined with '&' onto the mapped URL.
        userMUrl = if (userid == null) userMUrl else "$userMUrl&editId=$userid"
        extra["url"] = userMUrl
        itemData.extra = extra
        itemDatas.add(itemData)

        // 人脸采集插件存在时才显示该项
        try {
            // Probes for the face plugin class. If it is absent, ClassNotFoundException is
            // swallowed and this item is left out. Any other exception still propagates.
            Class.forName("com.dalvomex.hap.plugin.weex.arcfaceview.WXArcFaceViewComponentRegister")
            val itemData1 = MineFragmentItemData()
            itemData1.itemImgID = R.mipmap.myface_color
            itemData1.itemName = "我的人脸采集"
            itemData1.targetActivityClass = HapWXPageActivity::class.java
            var userMUrl1: String = WeexPageMapping.getWXPageUrl(mView.context, "sy_m", "SY_FACE_M","detail")
            userMUrl1 = if (userid == null) userMUrl1 else "$userMUrl1&editId=$userid"
            val extra1: MutableMap<String, String> = HashMap()
            extra1["url"] = userMUrl1
            itemData1.extra = extra1
            itemDatas.add(itemData1)
        } catch (e: ClassNotFoundException) {
        }

        val itemData2 = MineFragmentItemData()
        itemData2.itemImgID = R.mipmap.ic_account_color
        itemData2.itemName = "账号安全"
        itemData2.targetActivityClass = MineSecurityActivity::class.java
        itemDatas.add(itemData2)

        val itemData3 = MineFragmentItemData()
        itemData3.itemImgID = R.mipmap.ic_enterprise_color
        itemData3.itemName = "我的企业"
        itemData3.targetActivityClass = MineEnterPriseActivity::class.java
        itemDatas.add(itemData3)


        // The same condition guards the help item below, so all web items appear or disappear
        // together. They are hidden when either check is true.
        if (Constant.shapYard() || FlavorConfig.privateService()) {
        } else {
            val itemData4 = MineFragmentItemData()
            itemData4.itemImgID = R.mipmap.ic_equipment_color
            itemData4.itemName = "硬件设备"
            itemData4.targetActivityClass = WebActivity::class.java
            itemData4.setUrl("http://docs.example/wiki/webdoc/view/Pub136.html")
            itemDatas.add(itemData4)

            val itemData5 = MineFragmentItemData()
            itemData5.itemImgID = R.mipmap.ic_increment_color
            itemData5.setTargetActivityClass(WebActivity::class.java)
            itemData5.setUrl("http://docs.example/wiki/webdoc/view/Pub142.html")
            itemData5.setItemName("产品服务")
            itemDatas.add(itemData5)


            val itemData6 = MineFragmentItemData()
            itemData6.itemImgID = R.mipmap.ic_apply_color
            itemData6.setTargetActivityClass(WebActivity::class.java)
            itemData6.setUrl("https://www.wenjuan.com/s/rQvmAbv/")
            itemData6.setItemName("申请试用")
            itemDatas.add(itemData6)

            val itemData7 = MineFragmentItemData()
            itemData7.itemImgID = R.mipmap.ic_custom_color
            itemData7.setTargetActivityClass(WebActivity::class.java)
            itemData7.setUrl("http://docs.example/wiki/webdoc/view/Pub140.html")
            itemData7.setItemName("联系客服")
            itemDatas.add(itemData7)
        }
        if (Constant.shapYard() || FlavorConfig.privateService()) {
        } else {
            val itemData8 = MineFragmentItemData()
            itemData8.itemImgID = R.mipmap.ic_help_color
            itemData8.setTargetActivityClass(WebActivity::class.java)
            itemData8.setUrl("http://docs.example/wiki/")
            itemData8.setItemName("帮助中心")
            itemDatas.add(itemData8)
        }

        val itemData10 = MineFragmentItemData()
        itemData10.itemImgID = R.mipmap.ic_setup_color
        itemData10.itemName = "设置"
        itemData10.targetActivityClass = SettingActivity::class.java
        itemDatas.add(itemData10)

        // The cast holds because itemDatas was created as an ArrayList.
        return itemDatas as ArrayList<MineFragmentItemData>
    }

}
