package knowledge

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment
import ec.DimensionUtils
import messages.MessageBuilder

/**
 * Puts an item on the user's lists or takes it off them: one checkbox per list (the user's own and
 * the favourites, planned and done lists every user has), ticked where the list holds the item. A
 * change is saved at once and told in a short message.
 */
class BookmarkDialogFragment : AppDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val ooiId = requireArguments().getString(ARG_OOI_ID).orEmpty()
        val padding = DimensionUtils.dpToPx(context, 16f)
        val rows = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, 0)
        }
        val baskets = RepositoryManager.instance(context).baskets
        baskets.loadBasketSnippets(BasketsRepositoryQuery.builder().build()).async { stored ->
            val lists = stored.orEmpty().map { it.id to it.title } +
                FIXED_LISTS.filter { fixed -> stored.orEmpty().none { it.id == fixed.localId } }.map { it.localId to it.title }
            for ((basketId, title) in lists) {
                rows.addView(CheckBox(context).apply {
                    text = title
                    isChecked = baskets.isContainedIn(basketId, ooiId)
                    setOnCheckedChangeListener { _, checked -> update(context.applicationContext, basketId, title, ooiId, checked) }
                })
            }
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.detail_menu_bookmark)
            .setView(ScrollView(context).apply { addView(rows) })
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    private fun update(context: Context, basketId: String, title: String?, ooiId: String, add: Boolean) {
        val op = if (add) BasketsRepository.Utils.BasketOp.ADD else BasketsRepository.Utils.BasketOp.REMOVE
        RepositoryManager.instance(context).baskets.updateItems(basketId, op, ooiId).async { saved ->
            val text = if (saved == null) {
                context.getString(R.string.unknown_error)
            } else {
                MessageBuilder.create(context, if (add) R.string.hint_added_to else R.string.hint_removed_from)
                    .withArgument(title).build()
            }
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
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
