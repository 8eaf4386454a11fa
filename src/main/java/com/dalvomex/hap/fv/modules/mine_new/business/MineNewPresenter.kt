/*
 * Builds the ordered list of entries for the mine page of MineNewFragment. Each entry gets an
 * icon, a label and the activity to open, plus either an extra map holding a url or a url set
 * directly. Signature, security, enterprise and settings entries are always present. The face
 * entry depends on a plugin class being loadable, and five web entries depend on two build flags,
 * so the list holds between 4 and 10 entries.
 */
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

    fun getData(): ArrayList<MineFragmentItemData> {
        val loginInfo: LoginInfo = AppData.getInstance().loginInfo
        // userid may be null; in that case the editId parameter is left off both page URLs.
        val userid = loginInfo.userVO.userid
        val items = ArrayList<MineFragmentItemData>()

        val signItem = MineFragmentItemData()
        signItem.itemImgID = R.mipmap.sign_color
        signItem.itemName = "我的签名"
        signItem.targetActivityClass = HapWXPageActivity::class.java
        // mView.context is read here, so getData needs the fragment's view to be available.
        var signUrl: String = WeexPageMapping.getWXPageUrl(mView.context, "sy_m", "SY_USER_M","detail")
        val extra: MutableMap<String, String> = HashMap()
        // The id is appended with '&', which extends a query string the mapped URL already
        // carries: a mapped URL U with userid 42 becomes U&editId=42.
        signUrl = if (userid == null) signUrl else "$signUrl&editId=$userid"
        extra["url"] = signUrl
        signItem.extra = extra
        items.add(signItem)

        // 人脸采集插件存在时才显示该项
        try {
            // Loading the plugin's register class by name serves as a presence check. If it loads,
            // the face entry is added; a ClassNotFoundException skips only this entry and leaves
            // the rest of the list unaffected.
            Class.forName("com.dalvomex.hap.plugin.weex.arcfaceview.WXArcFaceViewComponentRegister")
            val faceItem = MineFragmentItemData()
            faceItem.itemImgID = R.mipmap.myface_color
            faceItem.itemName = "我的人脸采集"
            faceItem.targetActivityClass = HapWXPageActivity::class.java
            var faceUrl: String = WeexPageMapping.getWXPageUrl(mView.context, "sy_m", "SY_FACE_M","detail")
            faceUrl = if (userid == null) faceUrl else "$faceUrl&editId=$userid"
            val faceExtra: MutableMap<String, String> = HashMap()
            faceExtra["url"] = faceUrl
            faceItem.extra = faceExtra
            items.add(faceItem)
        } catch (e: ClassNotFoundException) {
        }

        val securityItem = MineFragmentItemData()
        securityItem.itemImgID = R.mipmap.ic_account_color
        securityItem.itemName = "账号安全"
        securityItem.targetActivityClass = MineSecurityActivity::class.java
        items.add(securityItem)

        val enterpriseItem = MineFragmentItemData()
        enterpriseItem.itemImgID = R.mipmap.ic_enterprise_color
        enterpriseItem.itemName = "我的企业"
        enterpriseItem.targetActivityClass = MineEnterPriseActivity::class.java
        items.add(enterpriseItem)


        // The four web entries appear only when both shapYard() and privateService() are false; if
        // either is true they are skipped. These entries carry their target through setUrl rather
        // than an extra map.
        if (!(Constant.shapYard() || FlavorConfig.privateService())) {
            val deviceItem = MineFragmentItemData()
            deviceItem.itemImgID = R.mipmap.ic_equipment_color
            deviceItem.itemName = "硬件设备"
            deviceItem.targetActivityClass = WebActivity::class.java
            deviceItem.setUrl("http://docs.example/wiki/webdoc/view/Pub136.html")
            items.add(deviceItem)

            val serviceItem = MineFragmentItemData()
            serviceItem.itemImgID = R.mipmap.ic_increment_color
            serviceItem.setTargetActivityClass(WebActivity::class.java)
            serviceItem.setUrl("http://docs.example/wiki/webdoc/view/Pub142.html")
            serviceItem.setItemName("产品服务")
            items.add(serviceItem)


            val trialItem = MineFragmentItemData()
            trialItem.itemImgID = R.mipmap.ic_apply_color
            trialItem.setTargetActivityClass(WebActivity::class.java)
            trialItem.setUrl("https://www.wenjuan.com/s/rQvmAbv/")
            trialItem.setItemName("申请试用")
            items.add(trialItem)

            val contactItem = MineFragmentItemData()
            contactItem.itemImgID = R.mipmap.ic_custom_color
            contactItem.setTargetActivityClass(WebActivity::class.java)
            contactItem.setUrl("http://docs.example/wiki/webdoc/view/Pub140.html")
            contactItem.setItemName("联系客服")
            items.add(contactItem)
        }
        // Same condition as the block above, checked again for the help entry, which lands after
        // the contact entry.
        if (!(Constant.shapYard() || FlavorConfig.privateService())) {
            val helpItem = MineFragmentItemData()
            helpItem.itemImgID = R.mipmap.ic_help_color
            helpItem.setTargetActivityClass(WebActivity::class.java)
            helpItem.setUrl("http://docs.example/wiki/")
            helpItem.setItemName("帮助中心")
            items.add(helpItem)
        }

        // Settings is added unconditionally and always ends the list.
        val settingItem = MineFragmentItemData()
        settingItem.itemImgID = R.mipmap.ic_setup_color
        settingItem.itemName = "设置"
        settingItem.targetActivityClass = SettingActivity::class.java
        items.add(settingItem)

        return items
    }

}
