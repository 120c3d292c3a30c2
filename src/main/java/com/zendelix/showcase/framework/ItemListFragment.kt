/*
 * Builds a menu screen in code. The Item rows travel as a Parcelable array in the arguments, and
 * onCreateView turns each one into a tappable row under a toolbar. A tap builds the item's
 * fragment by reflection and hands it to the activity's navigator. createChooser packs the
 * arguments, and openItem opens an item through a fragment factory instead.
 */
package com.zendelix.showcase.framework

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.ui.BaseNavigationFragment

/**
 * A menu screen: one row for each item in the "items" argument; a tap opens the item's fragment
 * with the item's arguments.
 */
class ItemListFragment : ModuleFragment() {

    /**
     * One row: its title, icon (0 for none), the fragment it opens and that fragment's arguments;
     * a submenu row shows an arrow.
     */
    class Item(
        val title: String?,
        val iconResId: Int,
        val fragmentClassName: String,
        val arguments: Bundle?,
        val isSubmenu: Boolean
    ) : Parcelable {

        /**
         * The named class needs a no-argument constructor, or the reflective calls throw. The
         * item's arguments are copied into a new Bundle, so the title added below leaves the
         * item's own Bundle unchanged.
         */
        fun createFragment(): Fragment =
            (Class.forName(fragmentClassName).getDeclaredConstructor().newInstance() as Fragment).also {
                // The screen is titled with the row unless its arguments name a title.
                it.arguments = Bundle(arguments ?: Bundle()).apply {
                    // Example: arguments that hold only module_title_id keep that id and get no
                    // title string. Null arguments become a Bundle with just the row's title.
                    if (!containsKey(BaseFragment.ARG_MODULE_TITLE) && !containsKey(BaseFragment.ARG_MODULE_TITLE_ID)) putString(BaseFragment.ARG_MODULE_TITLE, title)
                }
            }

        /**
         * The order here must match createFromParcel: title, icon, class name, arguments, then the
         * submenu flag as 1 or 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeInt(iconResId)
            dest.writeString(fragmentClassName)
            dest.writeBundle(arguments)
            dest.writeInt(if (isSubmenu) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Item> {
                // Reads in writeToParcel's order. readBundle gets the item's class loader so that
                // the arguments can be unparcelled with it.
                override fun createFromParcel(source: Parcel) = Item(
                    source.readString(),
                    source.readInt(),
                    source.readString() ?: "",
                    source.readBundle(Item::class.java.classLoader),
                    source.readInt() == 1
                )

                override fun newArray(size: Int) = arrayOfNulls<Item>(size)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(context)
        root.addView(toolbar)
        setupToolbar(toolbar)
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Array entries that are not Items are skipped. Without the items argument, the screen
        // shows only the toolbar.
        arguments?.getParcelableArray(ARG_ITEMS)?.filterIsInstance<Item>()?.forEach { item ->
            rows.addView(TextView(context).apply {
                text = item.title
                // The icon goes in the start slot and the arrow in the end slot, the arrow only
                // for a submenu; 0 leaves a slot empty.
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    item.iconResId, 0, if (item.isSubmenu) android.R.drawable.arrow_down_float else 0, 0
                )
                // Each tap builds a new fragment. When the activity is not a Navigator, the tap
                // does nothing.
                setOnClickListener { navigator()?.showFragment(item.createFragment(), null) }
            })
        }
        // Only the rows scroll; the toolbar stays on top.
        root.addView(ScrollView(context).apply { addView(rows) })
        // This makes getContentView return the whole screen.
        setupRootView(root)
        return root
    }

    companion object {
        const val ARG_ITEMS = "items"

        /**
         * A null icon becomes 0, which the row reads as no icon. Only the class name is stored, so
         * the fragment is rebuilt later by reflection.
         */
        @JvmStatic
        fun createItem(
            title: String?,
            iconResId: Int?,
            fragmentClass: Class<out Fragment>,
            arguments: Bundle?,
            isSubmenu: Boolean
        ): Item = Item(title, iconResId ?: 0, fragmentClass.name, arguments, isSubmenu)

        /**
         * A menu screen titled [title] that offers [items] to choose from.
         */
        @JvmStatic
        fun createChooser(title: String?, items: List<Item>): ItemListFragment = ItemListFragment().apply {
            // The title goes under module_title, which setupToolbar reads for this screen's own
            // toolbar.
            arguments = Bundle().apply {
                putString(BaseFragment.ARG_MODULE_TITLE, title)
                putParcelableArray(ARG_ITEMS, items.toTypedArray())
            }
        }

        /**
         * Opens the fragment of [item], made by [activity]'s fragment factory, with [navigator].
         */
        @JvmStatic
        fun openItem(activity: FragmentActivity, navigator: BaseNavigationFragment.ScreenNavigator, item: Item) {
            // Unlike createFragment, this goes through the fragment factory and sets the item's
            // arguments as they are, with no row title added.
            val fragment = activity.supportFragmentManager.fragmentFactory.instantiate(activity.classLoader, item.fragmentClassName)
            fragment.arguments = item.arguments
            navigator.push(fragment, null)
        }
    }
}
