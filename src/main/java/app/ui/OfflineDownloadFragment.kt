/*
 * Lists saved offline content, either offline maps or offline points of interest, chosen by the
 * OfflineType that newInstance puts under "offline_type" and onCreate reads back. onCreate builds
 * a DownloadListener receiver. onResume registers it with LocalBroadcastManager and onPause
 * unregisters it, so download events only reach the fragment while it is resumed. Progress events
 * of the same type show an indefinite snackbar, which later events dismiss. If a save is already
 * running at resume time, SaveOfflineService is started with the broadcast_progress extra set. The
 * snippet callbacks open items, report whether a map snippet has a local copy, and give only OOI
 * lists a bounding box.
 */
package app.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.download.DownloadListener
import fe.ListConfig
import app.menu.OoiNavigator
import app.pagewidget.EmptyState
import messages.MessageBuilder
import ui.ListViewFragment as ListFragment
import util.DeviceUtils
import com.google.android.material.snackbar.Snackbar
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.offline.DownloadState
import com.zendelix.showcase.offline.OfflineRepository
import com.zendelix.showcase.offline.OfflineRepository.OfflineType
import com.zendelix.showcase.offline.SaveOfflineService
import com.zendelix.zugspitzregion.R
import overlayfilter.PagedResult
import com.zendelix.navigation.R as NavigationR

class OfflineDownloadFragment : ListFragment(), ListConfig.SnippetListener {

    /**
     * Created once in onCreate, then registered and unregistered on every resume and pause cycle.
     */
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * Holds the last built snackbar so the listener callbacks and onResume can dismiss it and
     * showDownloadSnackbar can tell if it is still visible.
     */
    private var snackbar: Snackbar? = null

    /**
     * Null if the arguments lack "offline_type". In that case no progress or completion event
     * matches, and boundingBoxFor returns null.
     */
    private var offlineType: OfflineType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        offlineType = arguments?.getSerializable("offline_type") as? OfflineType

        // Listens for download state changes
        downloadReceiver = object : DownloadListener() {
            override fun onDownloadProgress(downloadState: DownloadState) {
                // Events for the other content type are ignored. For example, a map download shows
                // no snackbar on the OOI list.
                if (downloadState.type() == offlineType) {
                    showDownloadSnackbar()
                }
            }

            // Cancel, failure and pause dismiss the snackbar whatever the download type, unlike
            // progress and completion, which compare the type first.
            override fun onDownloadCancelled(downloadState: DownloadState) {
                snackbar?.dismiss()
            }

            override fun onDownloadFailed(downloadState: DownloadState) {
                snackbar?.dismiss()
            }

            override fun onDownloadPaused(downloadState: DownloadState) {
                snackbar?.dismiss()
            }

            override fun onDownloadCompleted(downloadState: DownloadState) {
                if (downloadState.type() == offlineType) {
                    snackbar?.dismiss()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Listens for download state changes
        downloadReceiver?.let { receiver ->
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                receiver,
                DownloadListener.createIntentFilter()
            )
        }

        // Check if a download is already in progress
        if (SaveOfflineService.isSaving()) {
            // A running save found at resume starts the service again with broadcast_progress set
            // to true. The fresh receiver registration above comes first.
            requireContext().startService(
                Intent(
                    requireContext(),
                    SaveOfflineService::class.java
                )
                    .putExtra(
                        "broadcast_progress",
                        true
                    )
            )
        } else {
            // With no save running, any snackbar left from before the pause is hidden.
            snackbar?.dismiss() // Make sure the snackbar is hidden
        }
    }

    override fun onPause() {
        super.onPause()
        // Listens for download state changes
        downloadReceiver?.let { receiver ->
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        }
    }

    private fun showDownloadSnackbar() {
        // view is null before onCreateView or after the view is destroyed, so no snackbar is built
        // without an anchor.
        val rootView = view ?: return

        // Progress arrives repeatedly during a download. Without this check, each event would
        // build and show another snackbar.
        snackbar?.takeIf { it.isShown }?.let {
            return // Already showing
        }

        // The new snackbar is stored in the field through also before the colors are applied. The
        // show call below then acts on that same instance.
        DeviceUtils.applySnackbarColors(
            Snackbar.make(
                rootView,
                MessageBuilder
                    .create(
                        requireContext(),
                        NavigationR.string.map_save_offline_in_progress
                    )
                    .build(),
                Snackbar.LENGTH_INDEFINITE
            )
                .setAction(
                    NavigationR.string.details
                ) {
                    // The Details action opens the downloads screen built by UriIntentFactory.
                    startActivity(
                        UriIntentFactory.createDownloadsIntent(requireContext())
                    )
                }
                .also { snackbar = it },
            NavigationR.color.oa_white,
            NavigationR.color.oa_white
        )

        snackbar?.show()
    }

    // ListConfig.SnippetListener
    override fun onSnippetClick(
        fragment: ListConfig,
        item: OoiSnippet
    ) {
        OoiNavigator.openSnippetFromFragment(fragment, item)
    }

    /**
     * Only an OtherSnippet whose data is OfflineMapSnippetData with a non-null localOfflineMapId
     * counts as a local map. Every other snippet gives false.
     */
    override fun hasLocalOfflineMap(
        fragment: ListConfig,
        item: OoiSnippet
    ): Boolean {
        return when (val data = (item as? OtherSnippet)?.getData()) {
            is OfflineMapSnippetData -> data.localOfflineMapId != null
            else -> false
        }
    }

    /**
     * Every snippet in these lists is treated as openable.
     */
    override fun canOpenSnippet(fragment: ListConfig, item: OoiSnippet): Boolean {
        return true
    }

    /**
     * Map lists and a missing type get no bounding box, and OOI lists use the base class result.
     */
    override fun boundingBoxFor(pagerData: PagedResult<OoiSnippet>): BoundingBox? {
        return when(offlineType) {
            OfflineType.MAP -> null
            OfflineType.OOI -> super.boundingBoxFor(pagerData)
            else -> null
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(context: Context, type: OfflineType): OfflineDownloadFragment {
            // Both branches build list arguments with a single LIST view mode and no boolean flag.
            // They differ in title, empty state, menu and id source.
            val bundle = when (type) {
                OfflineType.MAP -> {
                    // The map list uses the builder defaults with no fixed ids and passes 0 as the
                    // menu, so it gets no delete menu.
                    val listConfig = ListConfig.builder()
                        .withDefaults()
                        .setEmptyState(
                            EmptyState.builder()
                                .image(R.drawable.tours_empty)
                                .message(
                                    context.getString(
                                        NavigationR.string.message_no_offline_maps_yet
                                    )
                                )
                                .build()
                        )

                    // Fill list argument values
                    ListFragment.arguments(
                        context.getString(NavigationR.string.offline_maps),
                        false,
                        0,
                        arrayOf(ListFragment.ListViewMode.LIST),
                        listConfig
                    )
                }
                // The OOI list is limited to the ids OfflineRepository returns when newInstance
                // runs, and it gets the delete menu.
                OfflineType.OOI -> {
                    // Use custom list config for offline ooi's
                    val listConfig = ListConfig.builder()
                        .setIds(OfflineRepository(context).ids())
                        .setEmptyState(
                            EmptyState
                                .builder()
                                .image(R.drawable.tours_empty)
                                .message(
                                    context.getString(
                                        NavigationR.string.tours_no_content
                                    )
                                )
                                .build()
                        )

                    // Fill list argument values
                    ListFragment.arguments(
                        context.getString(NavigationR.string.offline_content),
                        false,
                        R.menu.delete_menu,
                        arrayOf(ListFragment.ListViewMode.LIST),
                        listConfig
                    )
                }
            }

            // Set offline type
            bundle.putSerializable(
                "offline_type",
                type
            )
            // The bundle from the branch above, now holding "offline_type", becomes the fragment's
            // arguments.
            return OfflineDownloadFragment()
                .apply {
                    arguments = bundle
                }
        }
    }
}
