/*
 * Builds a dialog of checkboxes inside a scroll view, filled once the view model reports the lists
 * as loaded. Ticking or unticking a box asks the view model to bookmark the item on that list. A
 * later BOOKMARKED state is checked against the basket's contents to decide which message to show.
 * The OK button only closes the dialog.
 */
package knowledge

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.BasketViewModel2
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment
import ec.DimensionUtils
import messages.MessageBuilder

/**
 * Puts an item on the user's lists or takes it off them: one checkbox per list (the user's own and
 * the favourites, planned and done lists every user has), ticked where the list holds the item. The
 * lists and the change come from [BasketViewModel2] (a tap toggles the item on that list), which
 * leaves out the recently viewed items; a change is saved at once and told in a short message.
 */
class BookmarkDialogFragment : AppDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // A missing id becomes an empty string instead of failing.
        val ooiId = requireArguments().getString(ARG_OOI_ID).orEmpty()
        val padding = DimensionUtils.dpToPx(context, 16f)
        val rows = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, 0)
        }
        val baskets = RepositoryManager.instance(context).baskets
        val viewModel = ViewModelProvider(this).get(BasketViewModel2::class.java)
        // Remembers the basket last announced, so a BOOKMARKED state carrying the same basket
        // object again shows no second message.
        var told: Basket? = null
        viewModel.getBasketState().observe(this) { resource ->
            val data = resource.getData()
            when (resource.getState()) {
                // Rows are built only while the layout is empty, so a later LOADED_BASKETS state
                // neither adds the lists again nor refreshes the ticks.
                BasketViewModel2.BasketState.LOADED_BASKETS -> if (rows.childCount == 0) {
                    val stored = data?.basketSnippets.orEmpty()
                    // Stored lists come first. A fixed list is appended only if no stored list has
                    // its local id, so a stored favourites list is not shown twice.
                    val lists = stored.map { it.id to it.title } +
                        FIXED_LISTS.filter { fixed -> stored.none { it.id == fixed.localId } }.map { it.localId to it.title }
                    for ((basketId, title) in lists) {
                        rows.addView(CheckBox(context).apply {
                            text = title
                            // The tick is set before the listener is attached, so building the
                            // rows sends no bookmark request.
                            isChecked = baskets.isContainedIn(basketId, ooiId)
                            setOnCheckedChangeListener { _, _ -> viewModel.bookmark(basketId, title, listOf(ooiId)) }
                        })
                    }
                }
                BasketViewModel2.BasketState.BOOKMARKED -> data?.basket?.takeIf { it !== told }?.let { basket ->
                    told = basket
                    // Whether the item was added is judged from the returned basket's contents,
                    // not from the checkbox.
                    val added = basket.contents.any { it.id == ooiId }
                    toast(context, MessageBuilder.create(context, if (added) R.string.hint_added_to else R.string.hint_removed_from)
                        .withArgument(basket.title).build())
                }
                BasketViewModel2.BasketState.ERROR -> toast(context, context.getString(R.string.unknown_error))
                else -> {}
            }
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.detail_menu_bookmark)
            .setView(ScrollView(context).apply { addView(rows) })
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    private fun toast(context: Context, text: CharSequence) {
        // The application context is used, so the toast does not hold on to the dialog's context.
        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val ARG_OOI_ID = "ooi_id"

        private val FIXED_LISTS = listOf(BasketsRepository.BasketId.DEFAULT, BasketsRepository.BasketId.PLANNED,
            BasketsRepository.BasketId.DONE)

        @JvmStatic
        fun newInstance(ooi: OoiDetailed): BookmarkDialogFragment = BookmarkDialogFragment().apply {
            arguments = Bundle().apply { putString(ARG_OOI_ID, ooi.id) }
        }
    }
}
