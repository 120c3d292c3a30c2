package billing

import android.app.Activity
import androidx.lifecycle.LiveData

/**
 * The store's billing: what is for sale, purchases and their states.
 */
interface BillingService {

    enum class SkuType { INAPP, SUBS }

    /**
     * Where a purchase is: none running, the store's flow being prepared, or the purchase being
     * acknowledged.
     */
    enum class PurchaseState { IDLE, PREPARING_PURCHASE, FINISHING_PURCHASE }

    /**
     * The outcome of a purchase flow: the product bought, or null when none was.
     */
    data class PurchaseResult(val productId: ProductId?, val state: PurchaseState)

    /**
     * Whether a product is bought, and its price as the store shows it (null when unknown).
     */
    data class BillingState(val purchased: Boolean, val price: String?)

    fun getSkuDetails(): LiveData<ProductId>

    fun getPurchaseResults(): LiveData<PurchaseResult>

    fun launchSubscriptionChange(activity: Activity, skuId: String, oldSkuId: String, skuType: SkuType, id: String)

    fun launchPurchase(activity: Activity, skuId: String, skuType: SkuType, id: String)

    fun getPurchaseStatus(skuId: String, skuType: SkuType): LiveData<BillingState>

    /**
     * Lets a purchase that was interrupted (the app left during the store's flow) finish; a store
     * without pending purchases has nothing to do.
     */
    fun resumePendingPurchase() {}
}
