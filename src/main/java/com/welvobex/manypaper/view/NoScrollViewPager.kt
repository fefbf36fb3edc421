/*
 * A ViewPager that never handles touches itself, so its pages can only be changed from code.
 */
package com.welvobex.manypaper.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that ignores swipes; pages change only through setCurrentItem.
 */
class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * Returning false means the pager never drags a page, even when a touch reaches it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?) = false

    /**
     * Never intercepting leaves every touch to the child views of the current page.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?) = false
}
