// Stand-in for the maker's pay SDK (billing, not rebuilt). It answers unpaid: isPaid() is false, and a
// purchase stays pending until a test's own call to completePurchase().
package com.tools.pay

import pkgconfig.PkgConfig

object PaySdk {
    private var pending: (() -> Unit)? = null

    suspend fun fetchPkgConfig(): PkgConfig? = PkgConfig("10001", false, PkgConfig.Info("official"))

    /** Starts a purchase of product; onComplete gets it once the purchase completes. */
    fun <P> pay(product: P, onComplete: (P) -> Unit) {
        pending = { onComplete(product) }
    }

    /** For tests only: completes the purchase started last. */
    fun completePurchase() {
        pending?.invoke()
        pending = null
    }
}

/** The coin account: pay adds to the balance, refresh reads it into coins. */
object PayCoin {
    private var balance = 0L

    var coins = 0L
        private set

    suspend fun refresh() {
        coins = balance
    }

    suspend fun pay(coin: Long, reason: String): Boolean {
        balance += coin
        return true
    }
}
