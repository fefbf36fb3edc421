/*
 * Carries a single immutable flag saying whether a payment succeeded.
 */
package com.welvobex.manypaper.event

class PayEvent(val success: Boolean)
