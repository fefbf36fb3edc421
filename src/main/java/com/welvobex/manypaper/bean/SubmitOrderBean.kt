/*
 * Wraps a single non-null payInfo string, so parsing fails if it is missing.
 */
package com.welvobex.manypaper.bean

class SubmitOrderBean(val payInfo: String)
