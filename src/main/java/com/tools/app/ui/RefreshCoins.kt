/*
 * Suspending wrapper over PayCoin.refresh; must be called from a coroutine.
 */
package com.tools.app.ui

import com.tools.pay.PayCoin

internal suspend fun refreshCoins() {
    PayCoin.refresh()
}
