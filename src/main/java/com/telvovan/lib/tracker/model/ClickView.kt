/*
 * Carries a view and its view-tree string, plus a mutable level, a TYPE_ kind, a tag, a hit view,
 * content, and filterLevelCount (default 3).
 */
package com.telvovan.lib.tracker.model

import android.view.View

const val TYPE_NORMAL_VIEW = 0
const val TYPE_LISTVIEW = 1
const val TYPE_RECYCLEVIEW = 2
const val TYPE_BANNER = 3

class ClickView(var view: View, var viewTree: String) {
    var level: Int = 0
    var viewType: Int = TYPE_NORMAL_VIEW
    var specifyTag: String = ""
    var hitView: View? = null
    var filterLevelCount: Int = 3
    var content: String = ""

}
