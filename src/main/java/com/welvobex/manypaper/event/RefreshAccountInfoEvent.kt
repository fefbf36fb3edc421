/*
 * Requests an account info refresh; the VIP flag starts false.
 */
package com.welvobex.manypaper.event

class RefreshAccountInfoEvent {
    var vipStatusChanged = false
}
