package app.billing

import androidx.fragment.app.Fragment
import billing.BillingService

/**
 * A view of a page that shows purchase state (for example a "buy" or "Pro" button): the page hands
 * it the billing service before it binds any content.
 */
interface Bindable {

    fun attach(fragment: Fragment, billingService: BillingService)
}
