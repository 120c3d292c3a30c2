/*
 * Lists, in a scrolling column, the titles of the items whose IDs the offline-maps live data
 * reports as available, and a tap on a row opens that item. Each emission of that data either
 * clears the column or loads the matching snippets asynchronously and hands them to showSnippets,
 * which rebuilds every row. listView is set only between onCreateView and onDestroyView.
 */
package com.zendelix.showcase.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.category.OfflineMapsLiveData
import app.menu.OoiNavigator
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.ModuleFragment

/**
 * "My map": the items whose map is saved on the device; a tap opens one.
 */
class MyMapFragment : ModuleFragment() {

    private var listView: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context)
        list.orientation = LinearLayout.VERTICAL
        listView = list
        val scroll = ScrollView(inflater.context)
        scroll.addView(list)
        // When there is no live data for this context, nothing is observed and the column stays
        // empty.
        OfflineMapsLiveData.get(inflater.context)?.observe(lifecycleOwner()) { filter ->
            val ids = filter?.availableIds.orEmpty().toList()
            // With no IDs, no request is made and the column is cleared at once.
            if (ids.isEmpty()) showSnippets(emptyList())
            else oax().contents().loadOoiSnippets(ids).async { showSnippets(it.orEmpty()) }
        }
        return scroll
    }

    override fun onDestroyView() {
        listView = null
        super.onDestroyView()
    }

    private fun showSnippets(snippets: List<OoiSnippet>) {
        // A load that finishes after onDestroyView finds listView null and is dropped.
        val list = listView ?: return
        list.removeAllViews()
        // 12 dp in pixels, for example 24 px at density 2.0, truncated by toInt.
        val padding = (12 * resources.displayMetrics.density).toInt()
        snippets.forEach { snippet ->
            val row = TextView(list.context)
            row.text = snippet.title
            row.setPadding(padding, padding, padding, padding)
            row.setOnClickListener { OoiNavigator.openSnippet(this, snippet, null) }
            list.addView(row)
        }
    }

    companion object {
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(context: Context): MyMapFragment = MyMapFragment()
    }
}
