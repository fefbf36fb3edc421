/*
 * A custom title bar that inflates the tool_bar layout into this RelativeLayout and looks up its
 * three views once during init. It then sets the title from the hosting Activity's title and wires
 * the back icon to finish that Activity.
 */
package com.welvobex.manypaper.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvobex.manypaper.R

class NavigationBar(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    val tvBarTitle:TextView
    val ivBarBack:ImageView
    val ivBarRight:ImageView
    init {
        // A null context makes this cast throw, so the bar needs a real context.
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.tool_bar, this)
        tvBarTitle = findViewById(R.id.tv_bar_title)
        ivBarBack = findViewById(R.id.iv_bar_back)
        ivBarRight = findViewById(R.id.iv_bar_right)
        //属性设置
        val activity = context as? Activity
        // Without an Activity context, this sets the literal text "null".
        tvBarTitle.text = activity?.title.toString()
        ivBarBack.setOnClickListener(object : OnClickListener {
            // This does nothing when the context is not an Activity.
            override fun onClick(v: View) {
                (context as? Activity)?.finish()
            }
        })
    }
}
