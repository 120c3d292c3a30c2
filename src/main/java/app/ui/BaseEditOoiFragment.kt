/*
 * Runs the shared editing screen for a detailed item of type T built through builder V: it builds
 * the layout, hosts an optional static map, an images child fragment and stacked submodules, and
 * binds the fields to an OoiEditViewModel. Loaded data flows from viewModel.detailed into the
 * views, and edits flow back through registered text watchers and switch listeners that call
 * viewModel.editDetailed. Listeners are detached while loaded data is written into the views and
 * attached again afterwards, so filling the fields is not echoed back as edits. Save, preview,
 * geometry editing and delete go through the view model, which emits navigation events that this
 * class turns into closing or opening screens. Subclasses supply the layout, the view model,
 * geometry editing and a load hook, and may override the open flags and string resources.
 */
package app.ui

import android.content.DialogInterface
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import app.text.TextChangedListener
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer

import formatting.OoiFormatter

import gallery.ImageGalleryFragment as ImageGallery

import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.animation.TranslateBottomBehavior
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.zugspitzregion.R as AppR

import binding.ViewBinding as ViewBinder

import logging.AppLogger
import pe.DelayedTextWatcher
import pe.TextViewUtils

import dialogs.AlertDialogFragment

import utils.FragmentUtils
import app.livedata.LiveDataUtils
import te.LocationConverter
import app.geo.BoundingBoxUtils
import te.MetaUtils

import app.menu.OoiNavigator

import app.edit.EditImagesFragment

import app.viewmodel.OoiEditViewModel
import app.viewmodel.UserViewModel

import mapdata.GeoJsonConverter

/**
 * T is the item type and V a builder that produces T, tied together by OoiDetailedBuilder<V, T>;
 * the implemented interfaces deliver image list callbacks, dialog button results and images
 * returned from the single image editor.
 */
abstract class BaseEditOoiFragment<T : OoiDetailed, V : OoiDetailedBuilder<V, T>> :
        ModuleFragment(),
        EditImagesFragment.ImagesCallbacks,
        AlertDialogFragment.DialogClickListener,
        ImageReceiver {
    companion object {}

    /**
     * The flags below are read during setup (map and title in onCreateView, delete in
     * setupDeleteButton, recent list in onCreate), so overriding them changes the screen without
     * touching the edit flow.
     */
    protected open fun isMapEnabled(): Boolean = true

    protected open fun isDeleteVisible(): Boolean = true

    protected open fun isTitleVisible(): Boolean = true

    protected open fun isAddToRecentEnabled(): Boolean = true

    protected open fun getDeleteTitleRes(): Int = com.zendelix.navigation.R.string.delete

    protected open fun getDeleteDialogTextRes(): Int = com.zendelix.navigation.R.string.alert_delete_text

    protected open fun getResetTextRes(): Int = com.zendelix.navigation.R.string.alert_reset_generic

    /**
     * finishAfterSave compares this against -1, so a subclass can return -1 to close without the
     * save toast.
     */
    protected open fun getSaveMessageRes(): Int = com.zendelix.navigation.R.string.alert_save_text

    protected var toolbar: Toolbar? = null
    protected var contentContainer: ViewGroup? = null
    private var buttonLayout: ViewGroup? = null
    private var loadingState: LoadingStateView? = null
    protected var editButton: Button? = null
    private var titleEdit: EditText? = null
    private var titleContainer: View? = null
    private var deleteButton: Button? = null
    private var saveButton: Button? = null
    protected var previewButton: Button? = null
    private var imagesFragment: EditImagesFragment? = null
    protected lateinit var viewModel: OoiEditViewModel<T, V>
    /**
     * Keyed by field, so registering a second watcher for the same EditText replaces the first;
     * created in onCreate, so registration is only possible from onCreateView on.
     */
    private lateinit var textWatchers: MutableMap<EditText, TextWatcher>
    /**
     * Same keying as textWatchers; only the keys are needed to detach, because detaching sets the
     * listener to null.
     */
    private lateinit var compoundButtonListeners: MutableMap<CompoundButton, CompoundButton.OnCheckedChangeListener>
    protected lateinit var formatter: OoiFormatter
    protected var mapFragment: MapBoxFragment? = null

    /**
     * Label for the button over the static map, applied only when the map is enabled.
     */
    open val editButtonTextRes: Int
        get() = com.zendelix.navigation.R.string.edit_btn

    protected abstract fun getCustomLayoutRes(): Int

    protected abstract fun onEditGeometry()

    /**
     * Order of back handling: the superclass first, then an open submodule, then the discard
     * dialog for new items, and otherwise closing without saving; each path returns true, so the
     * host never handles back for this screen itself.
     */
    override fun handleBackPressed(): Boolean {
        if (super.handleBackPressed()) {
            return true
        }
        // An open submodule (on the child back stack) closes first.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        if (showDiscardDialogIfChanged()) {
            // The back key was handled
            return true
        }
        finishWithoutSave()
        return true
    }

    /**
     * The save toast needs a context; closing happens whether or not the toast is shown.
     */
    protected open fun finishAfterSave() {
        if (getSaveMessageRes() != -1) {
            Toast.makeText(context, getSaveMessageRes(), Toast.LENGTH_SHORT).show()
        }
        closeFragment()
    }

    protected open fun finishAfterDelete() {
        closeFragment()
    }

    protected open fun finishWithoutSave() {
        closeFragment()
    }

    protected open fun finishAfterDiscard() {
        closeFragment()
    }

    /**
     * Paired with attachListeners around each programmatic update of the fields in the detailed
     * observer, and called again in onDestroyView; the maps are left intact, so the same listeners
     * can be attached again later.
     */
    private fun detachListeners() {
        cancelTextWatchers()
        for ((key, value) in textWatchers) {
            key.removeTextChangedListener(value)
        }
        for ((key) in compoundButtonListeners) {
            key.setOnCheckedChangeListener(null)
        }
    }

    /**
     * Pending delayed watchers are cancelled before re-adding, so text set programmatically while
     * they were detached does not trigger a delayed edit.
     */
    private fun attachListeners() {
        cancelTextWatchers()
        for ((key, value) in textWatchers) {
            key.addTextChangedListener(value)
        }
        for ((key, value) in compoundButtonListeners) {
            key.setOnCheckedChangeListener(value)
        }
    }

    /**
     * Called before each saveAndNavigate so that text typed within a delayed watcher's delay is
     * committed before the save starts; plain TextWatchers are skipped by the safe cast.
     */
    private fun commitTextWatchers() {
        for (watcher in textWatchers.values) {
            (watcher as? DelayedTextWatcher)?.commit()
        }
    }

    protected fun cancelTextWatchers() {
        for (watcher in textWatchers.values) {
            (watcher as? DelayedTextWatcher)?.cancel()
        }
    }

    /**
     * Pops the top child back stack entry, which is the submodule added by showSubmodule; does
     * nothing once this fragment is no longer alive.
     */
    fun closeSubmodule(fragment: BaseFragment) {
        if (!FragmentUtils.isAlive(this)) {
            return
        }
        val fm = childFragmentManager
        fm.popBackStack()
    }

    /**
     * Same decision as the last step of handleBackPressed: a new item asks about discarding, any
     * other item closes without saving.
     */
    private fun onToolbarNavigationClick(view: View) {
        if (!showDiscardDialogIfChanged()) {
            finishWithoutSave()
        }
    }

    /**
     * Saves first; the EDIT_GEOMETRY event then comes back through navigationEvents and reaches
     * onEditGeometry in handleNavigationEvent.
     */
    private fun onEditGeometryClick(view: View) {
        commitTextWatchers()
        viewModel.saveAndNavigate(OoiEditViewModel.NavigationEvent.EDIT_GEOMETRY)
    }

    private fun onCloseSavedClick(view: View) {
        commitTextWatchers()
        viewModel.saveAndNavigate(OoiEditViewModel.NavigationEvent.CLOSE_SAVED)
    }

    private fun onPreviewClick(view: View) {
        commitTextWatchers()
        viewModel.saveAndNavigate(OoiEditViewModel.NavigationEvent.PREVIEW)
    }

    /**
     * Wired to the loading view only in the error states of showLoadingState.
     */
    private fun onReloadClick(view: View) {
        viewModel.reload()
    }

    /**
     * Each image goes to the view model one call at a time, in list order.
     */
    override fun onImagesChanged(fragment: EditImagesFragment, images: List<Image>) {
        for (image in images) {
            viewModel.addImage(image)
        }
    }

    /**
     * The keyboard is hidden before every event; events without a case here are only logged.
     */
    protected open fun handleNavigationEvent(navigationEvent: OoiEditViewModel.NavigationEvent) {
        prepareForNavigation()
        when (navigationEvent) {
            OoiEditViewModel.NavigationEvent.CLOSE_SAVED -> {
                finishAfterSave()
            }
            OoiEditViewModel.NavigationEvent.CLOSE_DELETED -> {
                finishAfterDelete()
            }
            OoiEditViewModel.NavigationEvent.PREVIEW -> {
                openPreview()
            }
            OoiEditViewModel.NavigationEvent.EDIT_GEOMETRY -> {
                onEditGeometry()
            }
            else -> {
                AppLogger.log(javaClass.name, "Skip navigation event: $navigationEvent")
            }
        }
    }

    /**
     * Nothing happens while no item is loaded; the preview shows the current edited data in
     * PREVIEW mode through the navigator, which can be null.
     */
    protected open fun openPreview() {
        val data = viewModel.detailed.value ?: return
        prepareForNavigation()
        navigator()?.showFragment(
            OoiDetailFragment.newInstanceFromSnippet(data, OoiDetailFragment.OoiFragmentMode.PREVIEW),
            null
        )
    }

    /**
     * Starts in BUSY with content hidden; the detailed observer switches the state once data or a
     * failure arrives, and navigation events are handled as they are emitted.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showLoadingState(LoadingStateView.State.BUSY)
        // Each emission detaches listeners, writes the data into the views, and attaches the
        // listeners again at the end of the block.
        viewModel.detailed.observe(lifecycleOwner()) { data: T? ->
            detachListeners()
            if (data != null) {
                showLoadingState(LoadingStateView.State.IDLE)
                val title = data.title
                // Falls back to the module title passed in arguments when the item title is null
                // or blank; an id of 0 counts as absent, so with title "" and id 0 the toolbar
                // title becomes null.
                toolbar?.title = if (!title.isNullOrBlank()) title else arguments?.getInt(ARG_MODULE_TITLE_ID)?.takeIf { it != 0 }?.let { getString(it) }
                TextViewUtils.setTextSafely(titleEdit, data.title)

                // The map items are built from a cleared builder, so repeated emissions do not add
                // up, and the camera zooms to the item's bounding box only when one can be derived
                // from it.
                mapFragment?.requestInteraction { interaction ->
                    interaction ?: return@requestInteraction
                    val mapItems = interaction.mapItemsBuilder().clear()
                    val features = GeoJsonConverter.toGeoJson(requireContext(), data)
                    if (features != null) {
                        interaction.setMapItems(mapItems.addDetailed(data, features))
                    }
                    interaction.setMapItems(mapItems)
                    BoundingBoxUtils.fromOoi(data)?.let { interaction.zoomToBbox(it, false, -1.0) }
                }
                val images = data.images
                imagesFragment?.setImages(images)
                // A new item can always be saved; an existing one only when the view model reports
                // it valid.
                saveButton?.isEnabled = viewModel.isNew || viewModel.isValidForSave
            } else if (!viewModel.canSave()) {
                showLoadingState(LoadingStateView.State.ERRONEOUS)
            }
            // Subclasses are also called with null, so onDetailedLoaded must accept a missing
            // item.
            onDetailedLoaded(data)
            // Permissions are applied only when the DMS flag is on and the content is not owned by
            // the user, and they override the save state set above; for example {UPDATE} enables
            // save and edit but disables delete, and missing meta gives an empty set that disables
            // all three.
            if (data != null
                && resources.getBoolean(R.bool.dms__enabled)
                && !RepositoryManager.instance(requireContext()).utils().isOwnedContent(data)
            ) {
                applyPermissions(data.meta?.permissions.orEmpty())
            }
            attachListeners()
        }
        viewModel.navigationEvents.observe(lifecycleOwner(), Observer { this.onNavigationEventChanged(it) })
    }

    private fun onNavigationEventChanged(event: OoiEditViewModel.NavigationEvent?) {
        if (event == null) return
        handleNavigationEvent(event)
    }

    protected abstract fun onDetailedLoaded(detailed: T?)

    /**
     * The item is added to the recently viewed basket only on first creation, not after a state
     * restore, and the call runs asynchronously with no callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ooiId = arguments?.getString("ooi_id")
        if (ooiId != null && savedInstanceState == null && isAddToRecentEnabled()) {
            RepositoryManager.instance(requireContext())
                .baskets
                .updateItems(
                    BasketsRepository.BasketId.RECENTLY_VIEWED.localId, BasketsRepository.Utils.BasketOp.ADD,
                    ooiId
                )
                .async(null)
        }
        // The view model gets the item id, which is null for a new item, plus all arguments; the
        // listener maps and formatter are created here because onCreateView registers watchers
        // into them.
        viewModel = createViewModel()
        viewModel.initialize(ooiId, arguments)
        textWatchers = HashMap()
        compoundButtonListeners = HashMap()
        formatter = OoiFormatter.create(requireContext())
    }

    protected abstract fun createViewModel(): OoiEditViewModel<T, V>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Builds the shared layout, then inflates the subclass layout into its custom container,
        // adds the images fragment and calls onCustomContentViewCreated last.
        val binder = ViewBinder.create(
            com.zendelix.zugspitzregion.R.layout.fragment_edit_ooi_module,
            inflater,
            container
        )

        // Fetching toolbar and map
        val childFragmentManager = childFragmentManager
        toolbar = binder.findViewById(AppR.id.toolbar)
        setupToolbar(toolbar)
        toolbar?.setNavigationOnClickListener { view: View ->
            this.onToolbarNavigationClick(view)
        }
        // The static map is not interactive; edits to the geometry go through the edit button,
        // which saves before onEditGeometry runs. Without the map, its whole layout is removed
        // from the screen.
        if (isMapEnabled() && FragmentUtils.isAlive(this)) {
            mapFragment = MapBoxFragment.newInstance().apply { setInteractionEnabled(false) }
            if (mapFragment != null) {
                childFragmentManager.beginTransaction()
                    .replace(AppR.id.static_map_fragment_container, mapFragment!!, "map_box_fragment")
                    .commit()
            }
            editButton = binder.findViewById(AppR.id.static_map_button_edit)
            editButton?.text = requireContext().getString(editButtonTextRes)
            editButton?.setOnClickListener { view: View ->
                this.onEditGeometryClick(view)
            }
        } else {
            val mapViewContainer = binder.findViewById<View>(AppR.id.static_map_layout)
            mapViewContainer?.visibility = View.GONE
        }

        // Fetching content
        loadingState = binder.findViewById(AppR.id.loading_state)
        contentContainer = binder.findViewById(AppR.id.content_container)
        // Content and buttons stay invisible until showLoadingState reaches an IDLE state.
        contentContainer?.visibility = View.INVISIBLE
        buttonLayout = binder.findViewById(AppR.id.button_layout_bottom)
        buttonLayout?.visibility = View.INVISIBLE
        titleEdit = binder.findEditText(AppR.id.edit_title)
        // Appends a 250 character limit to the filters set in the layout instead of replacing
        // them.
        titleEdit?.filters = titleEdit?.filters?.plus(InputFilter.LengthFilter(250))
        titleContainer = binder.findViewById(AppR.id.edit_title_container)
        setupTitleField()

        // Fetching buttons
        deleteButton = binder.findViewById(AppR.id.button_delete)
        setupDeleteButton()
        saveButton = binder.findViewById(AppR.id.button_left)
        saveButton?.setOnClickListener { view: View ->
            this.onCloseSavedClick(view)
        }
        previewButton = binder.findViewById(AppR.id.button_right)
        previewButton?.setOnClickListener { view: View ->
            this.onPreviewClick(view)
        }

        // Adding custom layout
        inflater.inflate(
            getCustomLayoutRes(),
            binder.findViewById<ViewGroup>(AppR.id.custom_content_container)
        )
        // After recreation the restored images fragment is found by tag and reused; a new one is
        // added only when the layout has a container for it.
        imagesFragment = childFragmentManager.findFragmentByTag("edit_images_fragment") as? EditImagesFragment
        if (FragmentUtils.isAlive(this) && imagesFragment == null && binder.findViewById<View?>(AppR.id.edit_images_fragment_container) != null) {
            imagesFragment = EditImagesFragment.newInstance(getString(R.string.media))
            if (imagesFragment != null) {
                childFragmentManager.beginTransaction()
                    .replace(
                        AppR.id.edit_images_fragment_container,
                        imagesFragment!!,
                        "edit_images_fragment"
                    )
                    .commit()
            }
        }
        onCustomContentViewCreated(binder.findViewById<View>(AppR.id.custom_content_container))
        return binder.root
    }

    /**
     * Listeners are removed before the views are released, so no watcher edits the view model from
     * a destroyed view.
     */
    override fun onDestroyView() {
        detachListeners()
        super.onDestroyView()
    }

    /**
     * Returns true when a dialog was shown and the result will arrive in onDialogResult. The dialog
     * appears only while viewModel.isNew is true. For other items this returns false and callers
     * finish directly.
     */
    protected fun showDiscardDialogIfChanged(): Boolean {
        if (viewModel.isNew) {
            val context = context
            val dialog = AlertDialogFragment.builder()
                .message(context?.getString(R.string.alert_discard_changes))
                .positiveButton(getString(R.string.yes))
                .neutralButton(getString(R.string.cancel))
                .negativeButton(getString(R.string.no))
                .build()
            showDialog(dialog, "discard_dialog")
            return true
        }
        return false
    }

    /**
     * An existing item shows delete depending on isDeleteVisible; a new item, with no id argument,
     * always shows the button relabelled as discard.
     */
    protected fun setupDeleteButton() {
        val ooiId = arguments?.getString("ooi_id")
        val hasOoiId = ooiId != null
        deleteButton?.setOnClickListener { view: View ->
            this.onDeleteClick(hasOoiId, view)
        }
        if (hasOoiId) {
            deleteButton?.visibility = if (!isDeleteVisible()) View.GONE else View.VISIBLE
        } else {
            deleteButton?.visibility = View.VISIBLE
            deleteButton?.setText(R.string.discard)
        }
    }

    /**
     * Without an id and for an item that is not new, the screen closes at once; without an id but
     * new, a reset dialog without title asks first; with an id, a titled delete dialog asks.
     * Dialog answers arrive in onDialogResult under the delete_dialog tag.
     */
    private fun onDeleteClick(hasOoiId: Boolean, view: View) {
        if (!hasOoiId && !viewModel.isNew) {
            finishAfterDiscard()
        } else {
            val builder = AlertDialogFragment.builder()
                .message(
                    getString(
                        if (hasOoiId) getDeleteDialogTextRes() else getResetTextRes()
                    )
                )
                .positiveButton(getString(R.string.yes))
                .negativeButton(getString(R.string.no))
            if (hasOoiId) {
                builder.title(getString(getDeleteTitleRes()))
            }
            showDialog(builder.build(), "delete_dialog")
        }
    }

    /**
     * When shown, each change of the title text is written into the builder; when hidden, the
     * container's top margin is set to zero before removal so the layout below is not shifted by
     * leftover spacing.
     */
    protected fun setupTitleField() {
        if (isTitleVisible()) {
            titleContainer?.visibility = View.VISIBLE
            registerTextWatcher(
                titleEdit, object : DelayedTextWatcher() {
                    override fun onTextChanged(text: Editable) {
                        viewModel.editDetailed { builder, _ ->
                            builder.title(
                                text.toString()
                            )
                        }
                    }
                })
        } else {
            val layoutParams = titleContainer?.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin = 0
                titleContainer?.layoutParams = layoutParams
            }
            titleContainer?.visibility = View.GONE
        }
    }

    /**
     * The loading view and the content are shown alternately: only IDLE states reveal content and
     * buttons, and error states also add a reload message and handler.
     */
    protected fun showLoadingState(state: LoadingStateView.State) {
        loadingState?.setState(state)
        when (state) {
            LoadingStateView.State.IDLE, LoadingStateView.State.IDLE_MESSAGE -> {
                contentContainer?.visibility = View.VISIBLE
                buttonLayout?.visibility = View.VISIBLE
            }
            LoadingStateView.State.BUSY, LoadingStateView.State.BUSY_MESSAGE -> {
                contentContainer?.visibility = View.INVISIBLE
                buttonLayout?.visibility = View.INVISIBLE
            }
            LoadingStateView.State.ERRONEOUS, LoadingStateView.State.ERRONEOUS_MESSAGE, LoadingStateView.State.ERRONEOUS_ICON -> {
                contentContainer?.visibility = View.INVISIBLE
                buttonLayout?.visibility = View.INVISIBLE
                loadingState?.setMessage(context?.getString(R.string.action_try_reload))
                loadingState?.setOnReloadClickListener { view: View ->
                    this.onReloadClick(view)
                }
            }
            else -> {}
        }
    }

    /**
     * Results are matched by the dialog tag given to showDialog, so each tag maps to one of the
     * dialogs created in this class.
     */
    override fun onDialogResult(fragment: AlertDialogFragment, which: Int) {
        if ("delete_dialog" == fragment.tag) {
            fragment.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                viewModel.deleteOoi()
            }
        }
        // Yes saves and closes after the save, No discards and closes, and the neutral Cancel only
        // dismisses the dialog and stays.
        val discard = "discard_dialog" == fragment.tag
        if (discard) {
            fragment.dismiss()
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    commitTextWatchers()
                    viewModel.saveAndNavigate(OoiEditViewModel.NavigationEvent.CLOSE_SAVED)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    finishAfterDiscard()
                }
                else -> {}
            }
        }
        // The dialog payload holds the single image id set in onImageAction; the image is
        // published and marked primary in one update, and nothing changes if the item or the image
        // is gone.
        if ("publish_image_thumbnail_dialog" == fragment.tag) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val itemValues = fragment.getItemValues() ?: return
                val imageId = itemValues.firstOrNull() ?: return
                val detailed = viewModel.detailed.value ?: return
                val image = detailed.images?.firstOrNull { it.id == imageId } ?: return
                val newImage =
                    image.newBuilder()
                        .meta(
                            MetaUtils.builderFrom(image.meta)
                                .workflow(Meta.WorkflowState.PUBLISHED)
                                .build()
                        )
                        .addRelation(ImageSnippet.Relation.IS_PRIMARY)
                        .build()
                viewModel.updateImage(newImage)
            }
            fragment.dismiss()
        }
    }

    override fun onAddImage(fragment: EditImagesFragment) {
    }

    /**
     * The image is processed only after the current user is available, so its author and source
     * can be copied into the image meta.
     */
    override fun onLocationPicked(fragment: EditImagesFragment, uri: Uri, location: Location?) {
        LiveDataUtils.observeNotNull(
            UserViewModel.forFragment(this),
            lifecycleOwner()
        ) { user ->
            onLocationUriSelected(uri, location, user)
        }
    }

    /**
     * The image is looked up by id in the current item; without loaded data or with an unknown id
     * the action is dropped.
     */
    override fun onImageAction(
        fragment: EditImagesFragment,
        imageId: String,
        action: EditImagesFragment.ImageAction
    ) {
        val imageList = viewModel.detailed.value ?: return
        val image = imageList.images?.firstOrNull { it.id == imageId } ?: return
        when (action) {
            EditImagesFragment.ImageAction.REMOVE -> viewModel.removeImage(image)
            EditImagesFragment.ImageAction.EDIT -> {
                showSubmodule(EditImageFragment.createWithOptions(image, false, true))
            }
            // An unpublished image needs confirmation, because making it primary also publishes
            // it; an image already published is marked primary directly.
            EditImagesFragment.ImageAction.SET_PRIMARY -> {
                val workflow = image.meta?.workflow
                if (workflow != Meta.WorkflowState.PUBLISHED) {
                    val title = getString(R.string.publish_image_thumbnail_title)
                    val text = getString(R.string.publish_image_thumbnail_text)
                    val dialog = AlertDialogFragment.builder()
                        .title(title)
                        .message(text)
                        .positiveButton(getString(R.string.ok))
                        .setPayload(listOf(imageId))
                        .negativeButton(getString(R.string.cancel))
                        .build()
                    showDialog(dialog, "publish_image_thumbnail_dialog")
                } else {
                    val newImage = image.newBuilder().addRelation(ImageSnippet.Relation.IS_PRIMARY).build()
                    viewModel.updateImage(newImage)
                }
            }
            // The gallery opens at the tapped image's index within the item's image list, with
            // shared elements from the images fragment for the transition.
            EditImagesFragment.ImageAction.VIEW -> {
                val images = imageList.images ?: return
                val currentIndex = images.indexOf(image)
                val fragment = ImageGallery.newInstance(
                    images, currentIndex
                )
                navigationDelegate.navigateTo(fragment, imagesFragment?.getTransitionElements())
            }
            else -> {}
        }
    }

    /**
     * Hides the keyboard before another screen or submodule opens over this one.
     */
    protected fun prepareForNavigation() {
        hideKeyboard()
    }

    /**
     * Hands the app's main map (the one behind this screen) to [block], when the activity holds one.
     */
    protected fun requestDefaultMap(block: (MapBoxFragment.MapInteraction) -> Unit) {
        (activity as? ModuleFragment.MapInteractionSource)?.forEachMapInteraction { block(it) }
    }

    /**
     * Called once the subclass's layout is inflated into the content container.
     */
    protected open fun onCustomContentViewCreated(view: View?) {}

    /**
     * The submodule replaces any previous one in the sub-module container and goes on the child
     * back stack, so back and closeSubmodule remove it again.
     */
    fun showSubmodule(fragment: BaseFragment) {
        if (!FragmentUtils.isAlive(this)) {
            return
        }
        prepareForNavigation()
        childFragmentManager
            .beginTransaction()
            .replace(AppR.id.fragment_container_sub_module, fragment, "submodule_fragment")
            .addToBackStack("submodule_fragment")
            .commit()
    }

    /**
     * A null image for a known id means it was removed in the image editor, so it is removed from
     * the item; otherwise the returned image replaces the stored one.
     */
    override fun onImageReceived(id: String?, data: Image?) {
        if (id == null) return
        if (data == null) {
            val imageList = viewModel.detailed.value ?: return
            val image =
                imageList.images?.firstOrNull { it.id == id } ?: return
            viewModel.removeImage(image)
            return
        }
        viewModel.updateImage(data)
    }

    /**
     * Has an effect only when the bottom button layout sits in a CoordinatorLayout; otherwise it
     * returns without change.
     */
    protected fun setBottomBehaviorEnabled(enableBottomBehavior: Boolean) {
        val bottomNavigationView = buttonLayout?.layoutParams ?: return
        val layoutParams = bottomNavigationView as? CoordinatorLayout.LayoutParams ?: return
        layoutParams.behavior = if (enableBottomBehavior) TranslateBottomBehavior() else null
    }

    /**
     * A failed load, which gives a null image, adds nothing; a loaded image gets the picked
     * location as point, author and source from the user, and the gallery relation.
     */
    private fun onLocationUriSelected(uri: Uri, location: Location?, user: User?) {
        viewModel.loadImage(uri.toString()) { image ->
            if (image == null) return@loadImage
            val newImage = image.newBuilder()
                .point(if (location != null) LocationConverter.toPoint(location) else null)
                .meta(
                    Meta.builder()
                        .author(user?.meta?.author)
                        .source(user?.meta?.source)
                        .build()
                )
                .addRelation(ImageSnippet.Relation.IS_GALLERY)
                .build()
            viewModel.addImage(newImage)
        }
    }

    /**
     * Each button state reflects one permission: delete needs DELETE, while save and the map edit
     * button need UPDATE.
     */
    protected open fun applyPermissions(permissions: Set<Permission>) {
        deleteButton?.isEnabled = (permissions.contains(Permission.DELETE))
        saveButton?.isEnabled = (permissions.contains(Permission.UPDATE))
        editButton?.isEnabled = (permissions.contains(Permission.UPDATE))
    }

    /**
     * Only stores the listener; it is set on the view by attachListeners, which runs after each
     * detailed emission, so a listener registered later waits for the next one. Null views are
     * ignored.
     */
    fun registerCompoundListener(
        compoundButton: CompoundButton?,
        listener: CompoundButton.OnCheckedChangeListener
    ) {
        if (compoundButton != null) {
            compoundButtonListeners[compoundButton] = listener
        }
    }

    /**
     * Same storage rules as registerCompoundListener; a DelayedTextWatcher additionally takes part
     * in commit before saving and cancel on reload.
     */
    fun registerTextWatcher(editText: EditText?, delayedTextWatcher: TextWatcher) {
        if (editText != null) {
            textWatchers[editText] = delayedTextWatcher
        }
    }

    /**
     * Binds the description field of an editor's custom layout, which writes to the item's
     * description; the field is returned so the editor can show the loaded text.
     */
    protected fun bindDescriptionEdit(root: View): EditText? = root.findViewById<EditText>(AppR.id.edit_description).also {
        // The watcher writes the current text as the description on each change it reports.
        registerTextWatcher(it, TextChangedListener { text ->
            viewModel.editDetailed { builder, _ -> builder.description(text.toString()) }
        })
    }

    /**
     * Checking sets the workflow to PUBLISHED and unchecking to NEW, once a user is available;
     * when the supplier returns text, the change is refused, the switch flips back and the text is
     * shown as a toast.
     */
    fun createPublishSwitchListener(dialogTextSupplier: (() -> String?)? = null): CompoundButton.OnCheckedChangeListener {
        return object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val workflow =
                    if (isChecked) Meta.WorkflowState.PUBLISHED else Meta.WorkflowState.NEW
                LiveDataUtils.observeNotNull(
                    UserViewModel.forFragment(this@BaseEditOoiFragment),
                    lifecycleOwner()
                ) { user ->
                    if (user != null) {
                        val dialogText = dialogTextSupplier?.invoke()
                        if (dialogText != null) {
                            // Revert the switch without notifying this listener again
                            buttonView?.setOnCheckedChangeListener(null)
                            buttonView?.isChecked = (!isChecked)
                            buttonView?.setOnCheckedChangeListener(this)
                            Toast.makeText(
                                requireContext(),
                                dialogText, Toast.LENGTH_LONG
                            ).show()
                        } else {
                            viewModel.editDetailed { builder, currentData ->
                                builder.meta(
                                    MetaUtils.builderFrom(currentData.meta)
                                        .workflow(workflow).build()
                                )
                            }
                        }
                    } else {
                        // The switch is flipped back with its listener removed, so the revert does
                        // not call this listener again, before the login or registration page
                        // opens.
                        buttonView?.setOnCheckedChangeListener(null)
                        buttonView?.isChecked = (!isChecked)
                        buttonView?.setOnCheckedChangeListener(this)
                        OoiNavigator.showLoginOrRegistrationPage(
                            this@BaseEditOoiFragment,
                            tag = "login_dialog"
                        )
                    }
                }
            }
        }
    }
}
