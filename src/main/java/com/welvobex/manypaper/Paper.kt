/*
 * Mutable holder for one paper entry, whose constructor arguments init copies into same-named
 * properties. colors keeps the caller's list itself, so changes made on either side are shared.
 */
package com.welvobex.manypaper

import java.util.ArrayList

class Paper(
    papername: String,
    imageId: Int,
    filename: String,
    colors: ArrayList<String>,
    new: Boolean,
    isOrientation: Boolean
) {
    var papername: String = ""
    var imageId = 0
    var filename: String = ""
    var colors: ArrayList<String> = arrayListOf()
    var new = false
    var isOrientation = false

    init {
        this.papername = papername
        this.imageId = imageId
        this.filename = filename
        this.colors = colors
        this.new = new
        this.isOrientation = isOrientation
    }
}
