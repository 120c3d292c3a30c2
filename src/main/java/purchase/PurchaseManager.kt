package purchase

import android.content.Context
import com.zendelix.zugspitzregion.R

/**
 * What the app store allows: whether purchases are offered in this build, and which products the
 * store reports as bought. The store here is the billing stand-in, which reports nothing bought;
 * a purchase is only known once recorded with [recordPurchase].
 */
object PurchaseManager {

    private const val PREFERENCES = "purchases"
    private const val KEY_PRODUCTS = "purchased_products"
    private const val KEY_PENDING = "pending_purchases"

    /**
     * Whether this build offers in-app purchases at all.
     */
    @JvmStatic
    fun isEnabled(context: Context): Boolean = context.resources.getBoolean(R.bool.in_app_purchases__enabled)

    /**
     * Whether any product is bought through the store.
     */
    @JvmStatic
    fun isPurchased(context: Context): Boolean = isEnabled(context) && purchasedProducts(context).isNotEmpty()

    /**
     * Downloads are unlocked by any bought product.
     */
    @JvmStatic
    fun isDownloadUnlocked(context: Context): Boolean = isPurchased(context)

    /**
     * Records a product the store reports as bought.
     */
    @JvmStatic
    fun recordPurchase(context: Context, productId: String) {
        val products = purchasedProducts(context) + productId
        preferences(context).edit().putStringSet(KEY_PRODUCTS, products).apply()
    }

    /**
     * Drops purchases that were started but never finished by the store.
     */
    @JvmStatic
    fun resetPendingPurchases(context: Context) {
        preferences(context).edit().remove(KEY_PENDING).apply()
    }

    private fun purchasedProducts(context: Context): Set<String> =
        preferences(context).getStringSet(KEY_PRODUCTS, null)?.toSet() ?: emptySet()

    private fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
