package com.telvovan.lib.tracker.model

/**
 * Values for ClickView.viewType; a new ClickView starts as TYPE_NORMAL_VIEW.
 */
const val TYPE_NORMAL_VIEW = 0
const val TYPE_LISTVIEW = 1
const val TYPE_RECYCLEVIEW = 2
const val TYPE_BANNER = 3
