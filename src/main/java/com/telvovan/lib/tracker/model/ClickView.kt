package com.telvovan.lib.tracker.model

import android.view.View

/**
 * Holds a clicked view and its view-tree path; other fields start at defaults.
 */
class ClickView(var view: View, var viewTree: String) {
    var level: Int = 0
    var viewType: Int = 0
    var specifyTag: String = ""
    var hitView: View? = null
    var filterLevelCount: Int = 3
    var content: String = ""

}
