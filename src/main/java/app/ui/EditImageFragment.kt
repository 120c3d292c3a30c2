/*
 * Edits a single image object: it shows a primary image view above the content, wires the edit,
 * tips and publish controls, and writes changes from the license editor and the map picker into
 * the view model's detailed builder. The arguments built by createWithOptions decide how the
 * screen behaves: whether delete is shown, and whether it runs standalone or embedded. Loaded data
 * flows in through onDetailedLoaded, and permissions through applyPermissions. In embedded mode,
 * finishing a save or delete sends the current image to the presenter and closes the fragment. In
 * standalone mode it defers to the base class.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import formatting.OoiFormatter
import app.menu.OoiNavigator
import te.safeBuilder as toMetaBuilder
import binding.ViewBinding as ViewFinder
import app.viewmodel.ImageDetailViewModel
import app.viewmodel.OoiEditViewModel
import com.zendelix.framework.views.SelectionButton
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.License
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.Source
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.content.verbose.views.OoiPrimaryImageView
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import knowledge.KnowledgePageFragment
import com.zendelix.navigation.R as NavigationR

/**
 * Fragment for editing an image's meta data (license, source, author), its location and its publish state.
 */
class EditImageFragment : BaseEditOoiFragment<Image, Image.Builder>(),
    MapPickerFragment.MapPickerListener,
    EditImageLicenseFragment.EditListener {

    /**
     * Receives the image when the screen finishes in embedded mode; if it is null, the result is
     * dropped and the fragment still closes.
     */
    @BaseFragment.Listener
    var presenter: ImageReceiver? = null
    private var publishSwitch: Switch? = null
    private var primaryImageView: OoiPrimaryImageView? = null

    override fun isMapEnabled() = false

    override fun getCustomLayoutRes(): Int {
        return R.layout.layout_edit_image
    }

    override fun createViewModel(): OoiEditViewModel<Image, Image.Builder> {
        return ViewModelProvider(this).get(ImageDetailViewModel::class.java)
    }

    override fun getDeleteDialogTextRes(): Int = NavigationR.string.alert_delete_text

    override fun getResetTextRes(): Int = NavigationR.string.alert_reset_generic

    override fun isDeleteVisible(): Boolean {
        // Hides delete only when the argument is explicitly true; missing arguments or a missing
        // key leave the base decision unchanged.
        return super.isDeleteVisible() && arguments?.getBoolean("hide_delete_button") != true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Nothing is wired if the base class produced no view.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val viewFinder = ViewFinder(view)

        val contentContainer = viewFinder.find<ViewGroup>(R.id.content_container)

        primaryImageView = OoiPrimaryImageView(requireContext())
        // Index 0 places the image view above every other child of the content container.
        contentContainer?.addView(primaryImageView, 0)

        val editButton = viewFinder.find<SelectionButton>(R.id.edit_button)
        val tipsButton = viewFinder.find<SelectionButton>(R.id.tips_button)
        editButton.setOnClickListener(this::onEditClicked)
        tipsButton.setOnClickListener(this::onTipsClicked)
        previewButton?.visibility = View.GONE

        val publishSwitch = viewFinder.find<Switch>(R.id.switch_publish)
        this.publishSwitch = publishSwitch

        registerCompoundListener(publishSwitch, createPublishSwitchListener())

        return viewFinder.root()
    }

    override fun applyPermissions(permissions: Set<Permission>) {
        super.applyPermissions(permissions)

        // The switch can be toggled only with the PUBLISH permission; without it the switch still
        // shows the current state.
        publishSwitch?.isEnabled = permissions.contains(Permission.PUBLISH)
    }

    override fun onDetailedLoaded(data: Image?) {
        // A null load is ignored, so the previously bound image and switch state stay as they
        // were.
        data ?: return
        primaryImageView?.bind(OAX(requireContext()), OAGlide.with(this),
            OoiFormatter.create(requireContext()), data)
        // The switch is checked only for the PUBLISHED workflow state; a null meta or any other
        // state leaves it unchecked.
        publishSwitch?.isChecked = data.meta?.workflow == Meta.WorkflowState.PUBLISHED
    }

    private fun onEditClicked(sender: View) {
        // Does nothing until the detailed image has loaded, because the license editor is built
        // from it.
        val detailedImage = viewModel.detailed.value ?: return
        showSubmodule(EditImageLicenseFragment.newInstance(detailedImage))
    }

    private fun onTipsClicked(sender: View) {
        OoiNavigator.showKnowledgePage(this,
            KnowledgePageFragment.Config(OoiNavigator.HelpPage.CONTENT_IMAGE_RIGHTS))
    }

    override fun finishAfterSave() {
        if (isStandaloneMode) {
            super.finishAfterSave()
            return
        } else {
            // Embedded mode: hand the image back to the presenter instead of the standalone flow
            val result = viewModel.detailed.value
            // The id passed at creation wins over the loaded image's id; a null presenter makes
            // this a plain close.
            presenter?.onImageReceived(arguments?.getString("ooi_id") ?: result?.id, result)
            closeFragment()
        }
    }

    override fun finishAfterDelete() {
        if (isStandaloneMode) {
            super.finishAfterDelete()
            return
        } else {
            val result = viewModel.detailed.value
            // Delete reports back exactly as save does: the argument id first, then the current
            // detailed value.
            presenter?.onImageReceived(arguments?.getString("ooi_id") ?: result?.id, result)
            closeFragment()
        }
    }

    override fun onLicenseChanged(imageId: String, license: License?) {
        // Rebuilds the meta from the current detailed meta through toMetaBuilder and sets only the
        // license on it.
        viewModel.editDetailed { builder, detailed ->
            builder.meta(detailed.meta.toMetaBuilder()
                .license(license).build())
        }
    }

    override fun onSourceChanged(imageId: String, source: String?) {
        // Null or blank input, for example "  ", clears the source instead of storing a blank
        // name.
        val sourceObj = if (!source.isNullOrBlank()) {
            Source.builder().name(source).build()
        } else {
            null
        }
        viewModel.editDetailed { builder, detailed ->
            builder.meta(detailed.meta.toMetaBuilder()
                .source(sourceObj).build())
        }
    }

    override fun onAuthorChanged(imageId: String, author: String?) {
        // Same rule as for the source: blank or null author text stores no author.
        val authorObj = if (!author.isNullOrBlank()) {
            Author.builder().name(author).build()
        } else {
            null
        }
        viewModel.editDetailed { builder, detailed ->
            builder.meta(detailed.meta.toMetaBuilder()
                .author(authorObj).build())
        }
    }

    override fun onEditGeometry() {
        // The picker opens only after loading and starts in point mode at the image's current
        // point.
        val image = viewModel.detailed.value ?: return
        val picker = MapPickerFragment.newInstance(MapPickerFragment.PickerType.POINT, image.point)

        // Makes this fragment the picker's target, the standard Android way for a child fragment
        // to reach its caller, which arrives at onPointSelected.
        picker.setTargetFragment(this, 0)
        navigator()?.showFragment(picker, null)
    }

    override fun onPointSelected(mapPicker: MapPickerFragment, geoJson: GeoJson) {
        // Only the point is replaced; the rest of the builder is left untouched.
        viewModel.editDetailed { builder, _ ->
            builder.point(geoJson.point)
        }
    }

    /**
     * Defaults to true both when there are no arguments and when the key is absent.
     */
    private val isStandaloneMode: Boolean
        get() = arguments?.getBoolean("standalone_mode", true) ?: true

    companion object {

        @JvmStatic
        fun newInstance(image: Image): EditImageFragment {
            // Uses the defaults: standalone mode with the delete button visible.
            return createWithOptions(image)
        }

        @JvmStatic
        fun createWithOptions(image: Image, standaloneMode: Boolean = true, hideDeleteButton: Boolean = false): EditImageFragment {
            val args = Bundle()
            args.putInt("module_title_id", NavigationR.string.edit_image)
            // Read back by the finish methods as the preferred id reported to the presenter.
            args.putString("ooi_id", image.id)
            // Read by isStandaloneMode; false switches save and delete to the presenter hand-back.
            args.putBoolean("standalone_mode", standaloneMode)
            BundleUtils.put(args, "image", image)
            // Read by isDeleteVisible; only true hides the button.
            args.putBoolean("hide_delete_button", hideDeleteButton)

            val fragment = EditImageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
