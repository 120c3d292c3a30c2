package modules

import android.os.Bundle
import android.view.ViewGroup
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Contact
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.content.verbose.views.OoiContactView
import knowledge.MetaActionListener

/**
 * The contact of an item: address, phone numbers, email and homepage. A tap on a number, address
 * or homepage asks the hosting page to call, write or open it.
 */
class ContactFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        val contactView = OoiContactView(requireContext(), null)
        contactView.listener = findListener(this, MetaActionListener::class.java)
        contactView.bindContact(ooi.title, contactOf(ooi))
        addToContent(contactView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {

        private fun contactOf(ooi: OoiDetailed): Contact? = when (ooi) {
            is Organization -> ooi.contact
            is User -> ooi.contact
            else -> null
        }

        @JvmStatic
        fun hasContact(ooi: OoiDetailed): Boolean = contactOf(ooi) != null

        @JvmStatic
        fun newInstance(): ContactFragment = ContactFragment().apply {
            arguments = Bundle().apply { putInt("module_title_id", R.string.contact) }
        }
    }
}
