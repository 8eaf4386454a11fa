// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_all_apps.
package kotlinx.android.synthetic.main.activity_all_apps

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvomex.hap.fv.R

val Activity.base_title: TextView get() = findViewById<TextView>(R.id.base_title)!!
val Activity.back: View get() = findViewById<View>(R.id.back)!!
val Activity.recycler: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler)!!
