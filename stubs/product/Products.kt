// Stand-in for the pay SDK's products (billing, not rebuilt): one product a purchase, with its order id.
package product

import java.util.UUID

class VipProduct {
    private val orderId = UUID.randomUUID().toString()

    fun orderId() = orderId
}

class CoinProduct(private val amount: Int) {
    private val orderId = UUID.randomUUID().toString()

    fun orderId() = orderId

    fun amount() = amount
}
