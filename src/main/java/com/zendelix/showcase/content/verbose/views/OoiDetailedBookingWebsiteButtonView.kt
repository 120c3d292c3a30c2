/*
 * Shows one booking button for a detailed object, but only when the OPEN_TICKET_URL action reports
 * itself available for that object, and passes taps on to the MetaActionListener. The view starts
 * hidden after inflation and bind decides whether to reveal it. setActionListener may run before
 * or after bind, because the click handler reads the listener only at tap time.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import formatting.OoiFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R
import knowledge.MetaActionListener
import knowledge.OoiAction
import detail.DetailBindable

class OoiDetailedBookingWebsiteButtonView
    (
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs), DetailBindable {

    // Nullable, so every use goes through a safe call.
    private var bookingButton: StandardButton? = null

    // Stays null until setActionListener runs, and a tap before then does nothing.
    private var listener: MetaActionListener? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.ooi_details_module_booking_webseite, this)

        bookingButton = findViewById(R.id.ooi_detailed_booking_webseite_btn)

        // Kept hidden until bind finds the action available.
        visibility = GONE
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        detailed: OoiDetailed
    ) {

        if (OoiAction.OPEN_TICKET_URL.isAvailableFor(context, detailed)) {
            visibility = VISIBLE

            // The label comes from the navigation module's string resources, not from this app's
            // R.
            bookingButton?.setText(com.zendelix.navigation.R.string.book)

            bookingButton?.setOnClickListener { v -> onBookingClicked(v) }
        }

    }

    private fun onBookingClicked(
        @Suppress("UNUSED_PARAMETER")
        v: View
    ) {
        listener?.requestAction(OoiAction.OPEN_TICKET_URL)
    }

    override fun setActionListener(listener: MetaActionListener) {
        this.listener = listener
    }
}
