package app.category

import androidx.lifecycle.LiveData
import billing.ProductId

/**
 * The products the store offers. Billing here is a stand-in for the app store: nothing is for
 * sale, so this never holds a value.
 */
class SkuDetailsLiveData : LiveData<ProductId>()
