package app.billing

import android.content.Context
import billing.BillingService
import billing.ProductId
import purchase.PurchaseManager

/**
 * The products the paywall sells, as the store knows them: each a yearly subscription.
 */
enum class ProductType(private val productId: ProductId) {
    SUBSCRIPTION_PRO(ProductId.PRO),
    SUBSCRIPTION_PRO_PLUS(ProductId.PRO_PLUS);

    fun productId(): ProductId? = productId

    /**
     * The product's id in the store.
     */
    fun sku(context: Context): String = context.packageName + "." + productId.id().lowercase()

    fun skuDetails(context: Context): BillingService.SkuType = BillingService.SkuType.SUBS

    /**
     * Whether the product can be bought in this build.
     */
    fun isAvailable(context: Context): Boolean = PurchaseManager.isEnabled(context)
}
