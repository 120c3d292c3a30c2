/*
 * Implements BillingService as an AndroidViewModel that performs no billing work. Each getter
 * builds a new LiveData on every call, so no two callers share an instance. The launch methods and
 * onCleared have empty bodies.
 */
package app.deeplink

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.category.SkuDetailsLiveData
import billing.BillingService
import billing.ProductId

class BillingViewModel(application: Application) : AndroidViewModel(application), BillingService {

    override fun onCleared() {
    }

    override fun getSkuDetails(): LiveData<ProductId> {
        // A new SkuDetailsLiveData on each call; what it emits is up to that class.
        return SkuDetailsLiveData()
    }

    override fun getPurchaseResults(): LiveData<BillingService.PurchaseResult> {
        // Holds no value, and nothing in this class sets one, so observers are never called.
        return MutableLiveData()
    }

    override fun launchSubscriptionChange(
        activity: Activity,
        skuId: String,
        oldSkuId: String,
        skuType: BillingService.SkuType,
        id: String
    ) {
    }

    override fun launchPurchase(
        activity: Activity,
        skuId: String,
        skuType: BillingService.SkuType,
        id: String
    ) {
    }

    override fun getPurchaseStatus(
        skuId: String,
        skuType: BillingService.SkuType
    ): LiveData<BillingService.BillingState> {
        return MutableLiveData()
    }

}
