/*
 * Builds a list dialog from a menu resource and reports the picked item by local broadcast.
 * newInstance stores the arguments. onCreateDialog inflates the menu, drops items listed as hidden
 * or marked invisible, and lists the rest by title. A pick sends ACTION_MENU_ITEM_SELECTED with
 * the item's id and closes the dialog. To hear it, a TasksMenuListener subclass must be registered
 * with LocalBroadcastManager using createIntentFilter, or getKey, which returns the same filter.
 */
package app.tasks

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import dialogs.AppDialogFragment

/**
 * A menu shown as a dialog: the items of a menu resource without the hidden ones (the visible
 * ids given name those in use already, not the only ones offered). The chosen item's id goes out
 * as a local broadcast that a [TasksMenuListener] hears.
 */
class TasksFragment : AppDialogFragment() {

    /**
     * Hears the item chosen in a [TasksFragment].
     */
    abstract class TasksMenuListener : BroadcastReceiver() {

        abstract fun onMenuItemSelected(selectedItemId: Int)

        override fun onReceive(context: Context, intent: Intent) {
            // The extra check keeps the 0 default from ever being passed on as an item id.
            if (intent.hasExtra(EXTRA_ITEM_ID)) onMenuItemSelected(intent.getIntExtra(EXTRA_ITEM_ID, 0))
        }

        companion object {

            @JvmStatic
            fun createIntentFilter(): IntentFilter = IntentFilter(ACTION_MENU_ITEM_SELECTED)

            @JvmStatic
            fun getKey(): IntentFilter = createIntentFilter()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val args = requireArguments()
        // The PopupMenu only supplies an empty Menu to inflate into; its anchor view is never
        // shown.
        val menu = PopupMenu(context, View(context)).menu
        requireActivity().menuInflater.inflate(args.getInt(ARG_MENU_RES_ID), menu)
        // When no hidden ids are given, no item is removed for being hidden.
        val hidden = args.getIntArray(ARG_HIDDEN_ITEM_IDS)?.toSet().orEmpty()
        val items: List<MenuItem> = (0 until menu.size()).map { menu.getItem(it) }
            .filter { it.itemId !in hidden && it.isVisible }
        // The titles array and items share the same order, so the dialog's which index picks the
        // matching menu item.
        return AlertDialog.Builder(context)
            .setItems(items.map { it.title }.toTypedArray()) { _, which ->
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent(ACTION_MENU_ITEM_SELECTED).putExtra(EXTRA_ITEM_ID, items[which].itemId))
                dismiss()
            }
            .create()
    }

    companion object {
        private const val ACTION_MENU_ITEM_SELECTED = "app.tasks.TASKS_MENU_ITEM_SELECTED"
        private const val EXTRA_ITEM_ID = "item_id"
        private const val ARG_MENU_RES_ID = "menu_res_id"
        private const val ARG_AS_DROPDOWN = "as_dropdown"
        private const val ARG_PADDING = "padding"
        private const val ARG_HIDDEN_ITEM_IDS = "hidden_item_ids"
        private const val ARG_PREMIUM_ITEM_IDS = "premium_item_ids"
        private const val ARG_VISIBLE_ITEM_IDS = "visible_item_ids"

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            asDropdown: Boolean = false,
            menuResId: Int,
            padding: IntArray? = null,
            hiddenItemIds: IntArray? = null,
            premiumItemIds: IntArray? = null,
            visibleItemIds: IntArray? = null
        ): TasksFragment = TasksFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_AS_DROPDOWN, asDropdown)
                putInt(ARG_MENU_RES_ID, menuResId)
                putIntArray(ARG_PADDING, padding)
                putIntArray(ARG_HIDDEN_ITEM_IDS, hiddenItemIds)
                putIntArray(ARG_PREMIUM_ITEM_IDS, premiumItemIds)
                putIntArray(ARG_VISIBLE_ITEM_IDS, visibleItemIds)
            }
        }
    }
}
