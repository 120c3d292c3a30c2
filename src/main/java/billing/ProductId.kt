package billing

/**
 * The app's products in the store, by the id the content server names them with.
 */
enum class ProductId(private val id: String) {
    PRO("pro"),
    PRO_PLUS("proPlus");

    fun id(): String = id
}
