// Stand-in for the Kotlin Android Extensions synthetic view properties of layout header_recycler_all_app_activity.
package kotlinx.android.synthetic.main.header_recycler_all_app_activity.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvomex.hap.fv.R

val View.recycler: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler)!!
val View.editTV: TextView get() = findViewById<TextView>(R.id.editTV)!!
val View.hintTV: View get() = findViewById<View>(R.id.hintTV)!!
