/*
 * Opens the membership page through a deep-link intent on a launched MainActivity and reads the
 * rows it builds from the signed-in user's past subscriptions, then taps its upgrade button to
 * bring up the paywall carousel. The first test moves the default time zone west of UTC, so the
 * shown date matches only if the page formats the payment's UTC day. restoreTimeZone puts the
 * process-wide default back after each test so that later tests are unaffected. Each test signs in
 * first and signs out at the end.
 */
package com.zendelix.showcase.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.paywall.PaywallCarouselDialogFragment
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import com.zendelix.showcase.StartupDialogsTest.Companion.launchPastTheSplash
import com.zendelix.showcase.StartupDialogsTest.Companion.shown
import com.zendelix.showcase.StartupDialogsTest.Companion.signedIn
import com.zendelix.zugspitzregion.R
import java.text.DateFormat
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The membership page that the app's subscription link opens, with the stand-in user's past
 * subscriptions, and its Upgrade to PRO button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class MembershipModuleFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private val timeZone = TimeZone.getDefault()

    @After
    fun restoreTimeZone() = TimeZone.setDefault(timeZone)

    @Test
    fun pastSubscriptionsShowOnceAProductWithTheirUtcDayAndTheProTeaser() {
        // Honolulu is ten hours behind UTC: the payment of 2 March, 05:00 UTC fell on 1 March there.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"))
        AppTestSupport.signIn(application)
        val controller = launchPastTheSplash()
        val activity = controller.get()

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zugspitzregion://managesubscription")))
        // Gives the new intent up to a second to be handled; the condition never holds, so this
        // call only waits.
        SdkTestSupport.waitUntil(1000) { false }
        signedIn(activity, application)

        fun rows() = activity.getCurrentFragment()?.view?.findViewById<LinearLayout>(R.id.membership_module_additional_abos)
        // The page's texts serve as the failure message, so a timeout reports what the page showed
        // in place of the rows.
        assertTrue(activity.getCurrentFragment()?.view?.let { AppTestSupport.texts(it) }.toString(),
            SdkTestSupport.waitUntil { (rows()?.childCount ?: 0) > 0 })
        // The two payments of Pro make one row, the latest; the Pro+ voucher the other.
        assertEquals(2, rows()!!.childCount)
        var row = rows()!!.getChildAt(0)
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        // GregorianCalendar counts months from zero, so 2 is the third month. The expected date is
        // built at local midnight and formatted in the same zone with the locale's MEDIUM style,
        // so it names that calendar day whatever the zone is.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(GregorianCalendar(2025, 2, 1).time), text(R.id.abo_date))
        assertEquals("W-3120", text(R.id.abo_order))
        assertEquals(application.getString(R.string.teamActivity_canceled), text(R.id.abo_state))
        // A canceled subscription leaves the cancel button gone.
        assertEquals(View.GONE, row.findViewById<View>(R.id.abo_cancel).visibility)
        assertEquals(listOf("29.99 EUR", "Website"), listOf(text(R.id.abo_price), text(R.id.abo_bought_in)))

        // A status the app doesn't know leaves nothing to cancel; no price and no store name show as such.
        row = rows()!!.getChildAt(1)
        // The second row is the voucher, whose status, price and store fall back to these texts.
        assertEquals(listOf("V-0042", "Unknown", "-", "Unknown"),
            listOf(text(R.id.abo_order), text(R.id.abo_state), text(R.id.abo_price), text(R.id.abo_bought_in)))
        assertEquals(View.GONE, row.findViewById<View>(R.id.abo_cancel).visibility)

        // No current subscription: the Pro teaser, no badge and nothing to cancel.
        val page = activity.getCurrentFragment()!!.requireView()
        assertEquals(application.getString(R.string.teaser_pro_title), page.findViewById<TextView>(R.id.membership_module_header_text).text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.membership_module_edit_button).visibility)
        AppTestSupport.signOut(application)
    }

    @Test
    fun upgradeToProShowsThePaywallCarousel() {
        AppTestSupport.signIn(application)
        val controller = launchPastTheSplash()
        val activity = controller.get()
        // Opens the page by the same deep link, with the condition that the page shows the button
        // text that the tap below needs.
        ScreenSteps.open(controller, "zugspitzregion://managesubscription") { ScreenSteps.shows(it, "Upgrade to PRO") }
        ScreenSteps.tap(activity, "Upgrade to PRO")
        assertTrue(SdkTestSupport.waitUntil { shown(activity).any { it is PaywallCarouselDialogFragment } })
        AppTestSupport.signOut(application)
    }
}
