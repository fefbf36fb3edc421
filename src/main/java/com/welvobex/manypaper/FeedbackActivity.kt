/*
 * Screen that offers six feedback categories. onCreate wires each row of activity_feedback to
 * gotoQuestionActivity, and tapping a row opens QuestionActivity with that category's code string
 * as the "type" extra.
 */
package com.welvobex.manypaper

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Rows rl_feedback_type_1 to _6 map in order to UI, FUNCTION, CONTENT, ORDER, PROD_SUGGEST
        // and OTHER. The chained call throws if a row id is absent from the layout.
        this.findViewById<RelativeLayout>(R.id.rl_feedback_type_1)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    gotoQuestionActivity("UI")
                }
            })

        this.findViewById<RelativeLayout>(R.id.rl_feedback_type_2)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    gotoQuestionActivity("FUNCTION")
                }
            })

        this.findViewById<RelativeLayout>(R.id.rl_feedback_type_3)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    gotoQuestionActivity("CONTENT")
                }
            })

        this.findViewById<RelativeLayout>(R.id.rl_feedback_type_4)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    gotoQuestionActivity("ORDER")
                }
            })

        this.findViewById<RelativeLayout>(R.id.rl_feedback_type_5)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    gotoQuestionActivity("PROD_SUGGEST")
                }
            })

        this.findViewById<RelativeLayout>(R.id.rl_feedback_type_6)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    gotoQuestionActivity("OTHER")
                }
            })
    }

    /**
     * The receiving activity must read the extra under the exact key "type", and its value is one
     * of the six codes above. This activity is not finished, so going back from QuestionActivity
     * shows the category list again.
     */
    fun gotoQuestionActivity(type: String) {
        val intent = Intent(this, QuestionActivity::class.java)
        intent.putExtra("type", type)
        this.startActivity(intent)
    }
}
