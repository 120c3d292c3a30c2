/*
 * Shows an OOI's images as a horizontal strip, with a camera tile in front for adding more, and
 * turns taps into callbacks for the host. The adapter keeps that tile as a null entry at position
 * 0 and diffs against the previous list on each setImages call. Tapping the tile opens
 * ImagePickerFragment, whose results are forwarded unchanged. Tapping an image opens an
 * AlertDialogFragment menu, and its chosen index and carried image id come back through
 * onDialogResult. The image list is saved in and restored from instance state.
 */
package app.edit

import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Pair
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.ViewBinding as ViewBinder
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import dialogs.AlertDialogFragment
import ec.DimensionUtils
import drawables.ForegroundUtils
import imageloading.ImageRequests
import images.ImageUrls
import pe.TextViewUtils
import views.ImageViews

class EditImagesFragment : BaseFragment(),
    AlertDialogFragment.DialogClickListener,
    ImagePickerFragment.Callbacks,
    ImageUrls.ImageLoadListener {

    /**
     * Changes flow outward only. onImagesChanged reports picker results, but the strip shows
     * nothing new until the host calls setImages.
     */
    interface ImagesCallbacks {
        fun onImagesChanged(fragment: EditImagesFragment, images: List<Image>)
        fun onLocationPicked(fragment: EditImagesFragment, uri: Uri, location: Location?)
        fun onImageAction(fragment: EditImagesFragment, imageId: String, action: ImageAction)
        fun onAddImage(fragment: EditImagesFragment)
    }

    /**
     * Actions that are possible when an image gets clicked.
     */
    enum class ImageAction {
        VIEW,
        SET_PRIMARY,
        EDIT,
        REMOVE
    }

    /**
     * The list behind the adapter always starts with a null entry that stands for the add tile,
     * and real images follow it, so adapter position n shows image n-1.
     */
    private inner class ImagesAdapter : RecyclerView.Adapter<ImageViewHolder>() {
        private val images: MutableList<Image?> = mutableListOf(null)
        /**
         * This resource id is resolved from the theme on the first image bind and reused for every
         * later bind.
         */
        private var selectableBackground: Int? = null

        /**
         * The Glide requests are created with the adapter, which is built in onCreate, and are
         * tied to this fragment.
         */
        private var glide: GlideRequests = OAGlide.with(this@EditImagesFragment)

        /**
         * Items and contents are both judged by equality of the entries, so the leading null tile
         * always matches itself and an unchanged image is not bound again.
         */
        private inner class ImagesDiffCallback(
            private val oldImages: List<Image?>,
            private val adapter: ImagesAdapter
        ) : DiffUtil.Callback() {
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return areItemsTheSame(oldItemPosition, newItemPosition)
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldImages[oldItemPosition] == adapter.images[newItemPosition]
            }

            override fun getNewListSize(): Int {
                return adapter.images.size
            }

            override fun getOldListSize(): Int {
                return oldImages.size
            }
        }

        /**
         * Drops the add tile; onSaveInstanceState uses this.
         */
        fun getNonEmptyImages(): List<Image> {
            return images.filterNotNull()
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val image = images[position]
            // The null entry is the add tile: it gets the camera icon and a bordered background,
            // and it opens the picker dialog.
            if (null == image) {
                // Add item
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                holder.imageView.setBackgroundResource(R.drawable.background_selectable_item_gray_border)
                holder.imageView.setImageResource(R.drawable.ic_camera)
                holder.imageView.setOnClickListener {
                    val dialog = ImagePickerFragment.newInstance()
                    showDialog(dialog, "add_image_dialog")
                }
            } else {
                // Image item
                if (selectableBackground == null) {
                    val value = TypedValue()
                    holder.imageView.context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        value,
                        true
                    )
                    selectableBackground = value.resourceId
                }

                holder.imageView.foreground = ForegroundUtils.resolve(
                    holder.imageView.context,
                    selectableBackground ?: 0
                )
                // The scale type is set in both branches because a view holder can be reused for
                // either the add tile or an image tile.
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                val imageUrl = ImageUrls.buildUrl(null, image.id)
                ImageViews.setImageUrl(holder.imageView, imageUrl)
                // Loading goes through ImageRequests with this adapter's Glide requests, and the
                // placeholder shows until the image arrives.
                ImageRequests.load(context, glide, null, null, image)
                    .placeholder(R.drawable.ic_image_snippet_fg_48dp)
                    .into(holder.imageView)

                // Item order must match the position mapping in onDialogResult: 0 view, 1 set
                // primary, 2 edit, 3 remove.
                holder.imageView.setOnClickListener {
                    // Show image menu
                    val options = ArrayList<String>()
                    options.add(getString(com.zendelix.navigation.R.string.view))
                    options.add(getString(com.zendelix.navigation.R.string.titleImage))
                    options.add(getString(com.zendelix.navigation.R.string.edit_image))
                    options.add(getString(com.zendelix.navigation.R.string.image_remove))

                    // The image id is passed as the preselected value so that onDialogResult can
                    // read it back from getSelectedValues.
                    val dialog = AlertDialogFragment.builder()
                        .title(getString(com.zendelix.navigation.R.string.image))
                        .negativeButton(getString(com.zendelix.navigation.R.string.cancel))
                        .items(options)
                        .setPayload(CollectionUtils.wrap(image.id))
                        .multiChoice(true)
                        .cancelable(true)
                        .build()
                    // onDialogResult takes the choice by this tag.
                    showDialog(dialog, UPDATE_IMAGE_ACTION_DIALOG)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            // Each tile is a plain ImageView built in code, 75 dp square with an 8 dp start
            // margin.
            val sizePx = DimensionUtils.dpToPx(parent.context, 75f)
            val marginPx = DimensionUtils.dpToPx(parent.context, 8f)
            val view = ImageView(parent.context)
            val layoutParams = RecyclerView.LayoutParams(sizePx, sizePx)
            layoutParams.marginStart = marginPx
            view.layoutParams = layoutParams
            return ImageViewHolder(view)
        }

        /**
         * Rebuilds the list as the add tile plus newImages, so 3 images give 4 entries. With no
         * images only the tile remains and a full refresh is used. Otherwise DiffUtil compares the
         * new list against the copy taken before clearing.
         */
        fun updateImages(newImages: List<Image>) {

            // The copy must be taken before clear(), because the diff callback reads the new list
            // straight from the adapter.
            val oldList = images.toMutableList()

            images.clear()

            images.add(null) // Add item
            images.addAll(newImages)

            if (images.size == 1) {
                // Only the add item
                notifyDataSetChanged()
            } else {
                val diff = DiffUtil.calculateDiff(ImagesDiffCallback(oldList, this))
                diff.dispatchUpdatesTo(this)
            }

            // The item count may have changed. Before onCreateView the hint view is still null,
            // and this call does nothing.
            updateEmptyHint()
        }

        override fun getItemCount(): Int {
            return images.size
        }
    }

    class ImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    companion object {
        private const val KEY_IMAGES = "images"
        private const val KEY_IMAGE_URI = "image_uri"
        /**
         * onDialogResult matches this tag to recognise the image menu.
         */
        private const val UPDATE_IMAGE_ACTION_DIALOG = "update_image_dialog"
        private const val ARG_RESOURCE_HEADER_TITLE = "header_title"

        @JvmStatic
        fun newInstance(
            headerTitle: String?
        ): EditImagesFragment {
            val args = Bundle().apply {
                putString(ARG_RESOURCE_HEADER_TITLE, headerTitle)
            }

            return EditImagesFragment().apply {
                arguments = args
            }
        }
    }

    @BaseFragment.Listener
    private var callbacks: ImagesCallbacks? = null

    private var recyclerView: RecyclerView? = null
    private var emptyHint: TextView? = null
    private var imageUri: Uri? = null

    /**
     * Created in onCreate, which runs before onCreateView and onSaveInstanceState use it.
     */
    private lateinit var adapter: ImagesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // newInstance always sets arguments, so this throws only when the fragment is created some
        // other way.
        if (null == arguments) {
            throw IllegalArgumentException("Can not be started without images parameter")
        }

        adapter = ImagesAdapter()

        // On recreation the images come back from saved state. Without saved state the strip holds
        // only the add tile until setImages is called.
        if (null != savedInstanceState) {
            val images = BundleUtils.getImages(savedInstanceState, KEY_IMAGES)
            setImages(images)
            imageUri = savedInstanceState.getString(KEY_IMAGE_URI)?.let { Uri.parse(it) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binder = ViewBinder.inflate(
            R.layout.fragment_edit_images, inflater, container
        )

        val title = binder.findView<TextView>(R.id.text_title)
        TextViewUtils.setText(title, arguments?.getString(ARG_RESOURCE_HEADER_TITLE))

        recyclerView = binder.findView(com.zendelix.skyline.R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView?.adapter = adapter

        // The adapter may already hold images restored in onCreate, so a full refresh makes the
        // new RecyclerView show them.
        adapter.notifyDataSetChanged()

        emptyHint = binder.findView(R.id.text_empty_hint)

        val seeAllButton = binder.findView<Button>(R.id.button_see_all)
        seeAllButton?.setOnClickListener {
            callbacks?.onAddImage(this)
        }

        // Runs again now that emptyHint exists; earlier calls from updateImages found it null.
        updateEmptyHint()

        return binder.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only real images are saved; updateImages puts the add tile back on restore.
        BundleUtils.put(outState, KEY_IMAGES, adapter.getNonEmptyImages())

        // Stored as a string and parsed back with Uri.parse in onCreate.
        imageUri?.toString()?.let {
            outState.putString(KEY_IMAGE_URI, it)
        }
    }

    override fun onDialogResult(fragment: AlertDialogFragment, which: Int) {
        // The dialog is dismissed first, whatever was chosen.
        fragment.dismiss()

        when (fragment.tag) {
            UPDATE_IMAGE_ACTION_DIALOG -> {
                // which is the index into the options list built in onBindViewHolder. For example,
                // tapping the third row gives 2, which maps to EDIT. Any other value gives null,
                // and nothing is reported.
                val action = when (which) {
                    0 -> ImageAction.VIEW
                    1 -> ImageAction.SET_PRIMARY
                    2 -> ImageAction.EDIT
                    3 -> ImageAction.REMOVE
                    else -> null
                }
                // The image id is read as the first item value. If either the id or the action is
                // missing, the result is dropped without any callback.
                val imageId: String? = fragment.getItemValues()?.getOrNull(0)
                if (null != imageId && null != action) {
                    callbacks?.onImageAction(this, imageId, action)
                }
            }
        }
    }

    /**
     * Collects the visible tiles that have a transition name and pairs each view with that name.
     * If the layout manager is missing or not linear, the list is empty.
     */
    fun getTransitionElements(vararg extras: Any?): List<Pair<View, String>> {
        val views = ArrayList<Pair<View, String>>()

        val recyclerViewLayoutManager = recyclerView?.layoutManager
        if (recyclerViewLayoutManager !is LinearLayoutManager) {
            return emptyList()
        }

        val firstVisible = recyclerViewLayoutManager.findFirstVisibleItemPosition()
        val lastVisible = recyclerViewLayoutManager.findLastVisibleItemPosition()
        // When nothing is visible, both positions are RecyclerView.NO_POSITION (-1),
        // findViewByPosition returns null, and nothing is added.
        for (i in firstVisible..lastVisible) {
            val view = recyclerViewLayoutManager.findViewByPosition(i)
            if (view != null) {
                val transitionName = ImageViews.transitionName(view)
                if (transitionName != null) {
                    views.add(Pair.create(view, transitionName))
                }
            }
        }

        return views
    }

    /**
     * A null list counts as empty, which leaves only the add tile.
     */
    fun setImages(images: List<Image>?) {
        adapter.updateImages(images.orEmpty())
    }

    private fun updateEmptyHint() {
        // More than one item means at least one real image besides the add tile. For example, 2
        // images give an itemCount of 3 and hide the hint.
        emptyHint?.visibility = if (adapter.itemCount > 1) View.GONE else View.VISIBLE
    }

    /**
     * The adapter is not updated here; the strip changes only when the host calls setImages.
     */
    override fun onImagesSelected(fragment: ImagePickerFragment, images: List<Image>) {
        callbacks?.onImagesChanged(this, images)
    }

    /**
     * Forwards the picked uri and its optional location, and always returns true.
     */
    override fun handleImageUri(fragment: ImagePickerFragment, uri: Uri, location: Location?): Boolean {
        callbacks?.onLocationPicked(this, uri, location)
        return true
    }
}
