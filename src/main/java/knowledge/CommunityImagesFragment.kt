/*
 * Shows a preview pager of community images linked to one related OOI, with a loading state, a
 * reload action and an optional button for adding an image comment. onCreate reads the arguments
 * and gets the ImagesViewModel, onCreateView binds the views, and onActivityCreated starts
 * observing the image list for the OOI's id. Results arrive in onImagesLoaded, which sets the
 * loading view to error or idle, hides the pager for an empty list and wires image taps.
 */
package knowledge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.menu.OoiNavigator
import app.ui.EditCommentFragment
import app.ui.EditCommentFragment.CommentType
import app.ui.ListFragmentFactory
import app.viewmodel.ImagesViewModel
import binding.ViewBinding
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.content.ViewPagerPrimaryImageView
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R
import errors.FragmentErrorUtils
import gallery.ImageGalleryFragment
import fe.ListConfig

class CommunityImagesFragment : BaseFragment() {

    private lateinit var viewModel: ImagesViewModel

    private var loadingStateView: LoadingStateView? = null
    private var imagePager: ViewPagerPrimaryImageView? = null
    private var createButton: Button? = null

    private lateinit var relatedOoi: RelatedOoi
    private var showCreateButton: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws IllegalArgumentException when the related OOI is missing, because every later
        // load and the comment editor need it.
        relatedOoi = requireNotNull(
            arguments?.run { BundleUtils.getRelatedOoi(this, ARG_RELATED_OOI) },
            { "Must not be started without relatedOoi argument" }
        )
        // Bundle.getBoolean returns false for a missing key, so the default of true applies only
        // when there is no arguments bundle at all.
        showCreateButton = arguments?.getBoolean(ARG_SHOW_CREATE_BUTTON) ?: true
        viewModel = ViewModelProvider(this).get(ImagesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ViewBinding.inflate(
            R.layout.fragment_community_images_preview, inflater, container
        )

        loadingStateView = binding.findView(R.id.loading_state) as LoadingStateView?
        loadingStateView?.setOnReloadClickListener {
            onReloadClick(it)
        }
        imagePager = binding.findView(R.id.view_pager_primary_image_view) as ViewPagerPrimaryImageView?

        createButton = binding.findView(R.id.button_create_image) as Button?
        if (!showCreateButton)
            // A view that is GONE takes no taps, so the listener set below stays inactive while
            // the button is hidden.
            createButton?.visibility = View.GONE
        createButton?.setOnClickListener {
            onCreateButtonClick(it)
        }

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Busy is set before observing, so the busy state stays until the first result reaches
        // onImagesLoaded.
        loadingStateView?.setState(LoadingStateView.State.BUSY)

        val forceReloadOnInitialLoad = arguments?.getBoolean(ARG_FORCE_REFRESH_ON_INITIAL_LOAD, false)
            ?: false
        // The observer is bound to the owner from lifecycleOwner(), so results stop arriving once
        // that owner is destroyed.
        viewModel.getImages(relatedOoi.id, forceReloadOnInitialLoad).observe(lifecycleOwner(), Observer {
            onImagesLoaded(it)
        })
    }

    fun refresh() {
        // Does nothing once the fragment is detached or its state is saved, so callers may invoke
        // it at any time without checking.
        if (isDetached || isStateSaved) {
            return
        }
        viewModel.refresh()
    }

    private fun onCreateButtonClick(view: View?) {
        // The callback gets a boolean: true opens the comment editor for an image comment on
        // relatedOoi, and false opens the login screen.
        FragmentErrorUtils.requireLogin(this) {
            if (it) {
                navigator()?.showFragment(
                    EditCommentFragment.create(
                        null, CommentType.IMAGES, relatedOoi
                    ), null
                )
            } else {
                OoiNavigator.showLogin(this)
            }
        }
    }

    private fun onReloadClick(view: View?) {
        viewModel.reload()
    }

    private fun onImagesLoaded(images: List<Image>?) {
        // A null list counts as a failed load: the error state is shown, and the pager is left
        // unchanged.
        if (images == null) {
            loadingStateView?.setState(LoadingStateView.State.ERRONEOUS)
            return
        } else
            loadingStateView?.setState(LoadingStateView.State.IDLE)

        // After the null check, this catches only an empty list; the pager is hidden and no click
        // handler is set.
        if (images.isNullOrEmpty()) {
            imagePager?.visibility = View.GONE
            return
        }

        imagePager?.setImages(
            OAGlide.with(this),
            null,
            null,
            null,
            images.firstOrNull()?.id,
            images
        )
        // With two or more images, a tap opens a list of all their ids, four per page, whichever
        // image was tapped. With exactly one, it opens ImageGalleryFragment at that image's index,
        // which is 0.
        imagePager?.setItemClickListener { image ->
            val fragment = if (images.size > 1) ListFragmentFactory.newInstance(
                com.zendelix.navigation.R.string.gallery,
                ListConfig.builder()
                    .setPageSize(4)
                    .setIds(images.map { it.id })
                    .build()
            ) else ImageGalleryFragment.newInstance(images, images.indexOf(image))

            navigator()?.showFragment(fragment, null)
        }
    }

    companion object Factory {

        private const val ARG_RELATED_OOI: String = "relatedOoi"
        private const val ARG_SHOW_CREATE_BUTTON: String = "show_create_button"
        private const val ARG_FORCE_REFRESH_ON_INITIAL_LOAD: String = "force_refresh_on_initial_load"

        @JvmStatic
        fun newInstance(
            relatedOoi: RelatedOoi,
            showCreateButton: Boolean,
            forceRefreshOnInitialLoad: Boolean
        ): CommunityImagesFragment {
            val bundle = Bundle()
            // These keys must match the ones read in onCreate and onActivityCreated.
            BundleUtils.put(bundle, ARG_RELATED_OOI, relatedOoi)
            bundle.putBoolean(ARG_SHOW_CREATE_BUTTON, showCreateButton)
            bundle.putBoolean(ARG_FORCE_REFRESH_ON_INITIAL_LOAD, forceRefreshOnInitialLoad)
            val fragment = CommunityImagesFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

}
