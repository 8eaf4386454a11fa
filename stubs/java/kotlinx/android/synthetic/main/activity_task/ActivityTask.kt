// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_task.
package kotlinx.android.synthetic.main.activity_task

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvomex.hap.fv.R
import com.liaoinstan.springview.widget.SpringView

/**
 * Uncached, and throws when absent; Kotlin's synthetics cache views and give null.
 */
val Activity.base_title: TextView get() = findViewById<TextView>(R.id.base_title)!!
val Activity.back: View get() = findViewById<View>(R.id.back)!!
val Activity.headIV: ImageView get() = findViewById<ImageView>(R.id.headIV)!!
val Activity.recycler: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler)!!
val Activity.refreshLayout: SpringView get() = findViewById<SpringView>(R.id.refreshLayout)!!
val Activity.footTv: TextView get() = findViewById<TextView>(R.id.footTv)!!
