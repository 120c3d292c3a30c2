/*
 * Shows a white vertical column with a title, an explanatory text and an accept button, all built
 * in code without a layout file. Tapping the button records consent through ConsentManager and
 * then closes the fragment. The order matters: consent is stored before the screen goes away.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import viewmodel.ConsentManager

/**
 * Asks for the user's consent to the processing of personal data; the consent is recorded and the
 * screen closes.
 */
class GdprConsentFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(TextView(context).apply { setText(R.string.p3_consent_title); textSize = 20f })
            addView(TextView(context).apply { setText(R.string.p3_consent_text) })
            addView(Button(context).apply {
                setText(R.string.p3_consent_accept)
                setOnClickListener {
                    // requireContext is called at click time, when the fragment is still attached
                    // because its view is showing.
                    ConsentManager.giveConsent(requireContext())
                    closeFragment()
                }
            })
        }
        // The finished root goes through ModuleFragment's setupRootView before it is returned to
        // the framework.
        setupRootView(root)
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance(): GdprConsentFragment = GdprConsentFragment()
    }
}
