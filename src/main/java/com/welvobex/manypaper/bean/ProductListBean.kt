/*
 * One product row; only productId is non-null, and the other fields may be absent.
 */
package com.welvobex.manypaper.bean

class ProductListBean(val productId: String, val productName: String?, val price: String?, val remarks: String?)
