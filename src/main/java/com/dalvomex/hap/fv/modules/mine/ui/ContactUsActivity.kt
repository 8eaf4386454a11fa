/*
 * Contact screen whose phone card passes the number shown in phoneTV to the dialer; the other
 * FrameActivity hooks are empty.
 */
package com.dalvomex.hap.fv.modules.mine.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.dalvomex.hap.fv.R
import com.dalvomex.hap.fv.base.FrameActivity

class ContactUsActivity : FrameActivity() {


    override fun getLayoutId(): Int = R.layout.activity_contact_us
    override fun initView() {
        findViewById<TextView>(R.id.base_title).text = "联系客服"
        findViewById<CardView>(R.id.phoneCard).setOnClickListener {
            dialPhone(findViewById<TextView>(R.id.phoneTV).text.toString())

        }
    }

    override fun processClick(v: View?) {

    }

    override fun initListener() {

    }

    override fun initData() {

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The text
     * is used as it is, so whatever phoneTV shows becomes the tel: URI.
     */
    fun dialPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phoneNum")
        startActivity(intent)
    }

}
