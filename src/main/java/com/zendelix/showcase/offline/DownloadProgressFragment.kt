package com.zendelix.showcase.offline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.category.OfflineMapsLiveData
import com.zendelix.showcase.framework.BaseFragment
import dialogs.VisibilityListener

/**
 * Shows over the map while maps are being saved for offline use: how many downloads still run.
 * While shown, the map is locked in fullscreen (see [VisibilityListener]); it closes when the
 * downloads are done.
 */
class DownloadProgressFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val progress = ProgressBar(context)
        progress.isIndeterminate = true
        layout.addView(progress)
        val running = TextView(context)
        layout.addView(running)
        OfflineMapsLiveData.get(context)?.observe(lifecycleOwner()) { filter ->
            val count = filter?.inProgressIds?.size ?: 0
            running.text = count.toString()
            if (filter != null && count == 0 && isAdded && !isStateSaved) parentFragmentManager.popBackStack()
        }
        return layout
    }

    override fun onStart() {
        super.onStart()
        VisibilityListener.notify(requireContext(), DownloadProgressFragment::class.java, true)
    }

    override fun onStop() {
        VisibilityListener.notify(requireContext(), DownloadProgressFragment::class.java, false)
        super.onStop()
    }

    companion object {
        @JvmStatic
        fun newInstance(): DownloadProgressFragment = DownloadProgressFragment()
    }
}
