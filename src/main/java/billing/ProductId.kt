package billing

import app.billing.ProductType

/**
 * The app's products in the store, by the id the content server names them with.
 */
enum class ProductId(private val id: String) {
    PRO("pro"),
    PRO_PLUS("proPlus");

    fun id(): String = id

    companion object {

        /**
         * The store product sold under a content server's product id, or null for an unknown id.
         */
        @JvmStatic
        fun typeOf(id: String?): ProductType? = ProductType.values().firstOrNull { it.productId()?.id() == id }
    }
}
