/*
 * Provides the screen for editing a facility: its location number, category, details, signpost
 * data, responsible persons, point geometry and documents. The base edit fragment supplies the
 * view model and the layout, and onCreateView adds the facility-specific views and connects each
 * button to a picker or sub-screen. Those pickers report back through the listener callbacks
 * below. Each callback changes the facility through viewModel.editDetailed, and onDetailedLoaded
 * copies every loaded facility back into the views. The forwardToGeometryPicker flag is kept in
 * the saved state, so the map picker opens on its own at most once for a facility that has no
 * point.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zendelix.framework.views.FloatingLabelLayout
import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.platformdata.PlatformDataObject
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.zugspitzregion.R as AppR

import app.category.CategoryTreeLiveData
import app.picker.CategoryPickerFragment
import app.deeplink.DocumentDialogFragment
import app.edit.ChallengeViewModel
import app.edit.DocumentsFragment
import app.edit.FacilityDetailsFragment
import app.edit.TextSection
import binding.ViewBinding as ViewFinder
import app.userpicker.UserPickerFragment
import app.utils.BuilderUtils
import utils.FragmentUtils
import app.livedata.LiveDataUtils
import app.viewmodel.FacilityViewModel
import app.viewmodel.OoiEditViewModel
import app.viewmodel.UserViewModel
import util.ColorUtils
import widget.EditableWatcher
import pe.TextViewUtils

class FacilityEditFragment
    : BaseEditOoiFragment<Facility, Facility.Builder>(), MapPickerFragment.MapPickerListener,
    CategoryPickerFragment.CategoryPickerListener, FacilityDetailsFragment.Callbacks,
    ChallengeViewModel.Callbacks, UserPickerFragment.UserPickerListener,
    DocumentsFragment.Callbacks {

    // Obtained through ViewModelProvider(this), so the view model is scoped to this fragment and
    // outlives configuration changes. The FacilityViewModel it returns is the type that
    // onDocumentPicked and onDocumentAction cast to; with any other type, both of them return
    // early.
    override fun createViewModel(): OoiEditViewModel<Facility, Facility.Builder> {
        return ViewModelProvider(this).get(FacilityViewModel::class.java)
    }

    override fun getDeleteDialogTextRes(): Int {
        return R.string.alert_delete_facility_text
    }

    override fun getSaveMessageRes(): Int {
        return R.string.alert_facility_success_text
    }

    // Set in onCreateView and bound in onDetailedLoaded. It stays null if the layout has no view
    // with that id, and every use is null-safe.
    private var locationNumberField: EditText? = null

    override fun getCustomLayoutRes(): Int {
        return AppR.layout.layout_edit_facility
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the base class produces no view, nothing below gets wired and the fragment shows
        // nothing of its own.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val viewFinder = ViewFinder(view)

        // Hide the preview button
        previewButton?.visibility = View.GONE

        // The 200 in the LengthFilter and the 200 in the label counter must stay equal. The filter
        // stops input at 200 characters, and the counter counts against that same limit.
        locationNumberField = viewFinder.findEditText(AppR.id.edit_text_facility_location_number)
        locationNumberField?.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(200))
        (viewFinder.findView<View>(AppR.id.layout_facility_location_number) as? FloatingLabelLayout)?.apply {
            isCounterEnabled = true
            setCounterMaxLength(200)
        }
        // Each edit writes the field's full current text into the builder, replacing the location
        // number rather than appending to it.
        registerTextWatcher(locationNumberField, object : EditableWatcher {
            override fun afterTextChanged(editable: Editable) {
                viewModel.editDetailed { builder, _ ->
                    builder.locationNumber(editable.toString())
                }
            }
        })

        // The hard cast with "as" throws a ClassCastException if the view exists but is not a
        // SelectionButton; a missing view simply gives null.
        categoryButton = viewFinder.findView(AppR.id.button_facility_category) as SelectionButton?
        categoryButton?.setOnClickListener { onCategoryButtonClick(it) }

        (viewFinder.findView(AppR.id.button_facility_details) as SelectionButton?)?.apply {
            // joinToString uses its default ", " separator, so the hint reads as the two localized
            // words separated by a comma, for example "Description, Activities".
            setEmptyHint(arrayOf(getString(R.string.description), getString(R.string.activities)).joinToString())
            setOnClickListener {
                onDetailsButtonClick(it)
            }
        }

        signpostButton = viewFinder.findView(AppR.id.button_facility_signpost) as SelectionButton?
        signpostButton?.setOnClickListener { onSignpostButtonClick(it) }

        // The responsibles button shows a user icon at its start, and its sub text lists the names
        // set in onDetailedLoaded.
        responsiblesButton = viewFinder.findView(AppR.id.btn_responsibles) as SelectionButton?
        responsiblesButton?.setStartImage(AppR.drawable.ic_user_24dp)
        responsiblesButton?.setOnClickListener { onResponsiblesButtonClick(it) }

        // The facility documents fragment
        documentsFragment = childFragmentManager.findFragmentByTag(TAG_EDIT_DOCUMENTS_FRAGMENT) as? DocumentsFragment
        // After the fragment is recreated, the child fragment manager has already restored the
        // documents fragment under its tag, so the lookup above finds it. Adding a new one only
        // when none exists prevents duplicates, and it is added only when this fragment can attach
        // children and the layout has the container.
        if (FragmentUtils.canAttach(this) && documentsFragment == null
            && viewFinder.findView<View>(AppR.id.edit_documents_fragment_container) != null) {
            documentsFragment = DocumentsFragment.newInstance(getString(R.string.document))

            documentsFragment?.let {
                childFragmentManager.beginTransaction()
                    .add(AppR.id.edit_documents_fragment_container, it, TAG_EDIT_DOCUMENTS_FRAGMENT)
                    .commit()
            }
        }

        // The root returned here comes from the ViewFinder wrapped around the view that the base
        // class built.
        return viewFinder.root()
    }

    /**
     * The documents sub fragment, created in [onCreateView] when its container exists.
     */
    private var documentsFragment: DocumentsFragment? = null

    private var categoryButton: SelectionButton? = null

    private var signpostButton: SelectionButton? = null

    private var responsiblesButton: SelectionButton? = null

    // Runs for each loaded or edited facility value; a null value leaves the views unchanged. The
    // geometry check is computed from the incoming data before any binding. Example: a new
    // facility with no point that is not yet valid for saving, with the flag still true, opens the
    // map picker once, and the flag is cleared so later reloads do not open it again.
    override fun onDetailedLoaded(data: Facility?) {
        if (data == null) {
            return
        }

        // Check if the geometry picker needs to be shown
        val shouldShowGeometryPicker =
            data.point == null && !viewModel.isValidForSave && forwardToGeometryPicker

        // Bind the fields
        TextViewUtils.bindText(locationNumberField, data.locationNumber)

        // A facility without a category sets a null sub text.
        categoryButton?.setSubText(data.category?.title)

        // The color is computed even when there is no icon id. The icon itself loads
        // asynchronously through Glide and is applied to the button only when the image is ready.
        val iconColor = ColorUtils.toColor(data.category?.icon?.color)
        val iconId = data.category?.icon?.id
        if (iconId != null) {
            val image = OAImage.builder(iconId).build()
            OAGlide.with(this).load(image).into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    categoryButton?.setImage(resource, iconColor)
                }
            })
        }

        // The signpost button is only shown for category 4501
        signpostButton?.visibility = if (data.category?.id == "4501") View.VISIBLE else View.GONE

        if (shouldShowGeometryPicker) {
            forwardToGeometryPicker = false
            onEditGeometry()
        }

        // Example: two responsible persons with titles A and B give the sub text "A, B". A null
        // list gives a null sub text.
        responsiblesButton?.setSubText(data.responsiblePersons?.joinToString { it.title })

        // Documents
        documentsFragment?.setDocuments(data.getDocuments())
    }

    override fun onEditGeometry() {
        // Does nothing until a facility has been loaded.
        val data = viewModel.detailed.value ?: return

        // A POINT picker opens already set to the current point, which may be null. The chosen
        // point comes back through onPointSelected because this fragment is the target.
        val mapPicker = MapPickerFragment.newInstance(MapPickerFragment.PickerType.POINT, data.point)
        mapPicker.setTargetFragment(this, 0)

        navigator()?.showFragment(mapPicker, null)
    }

    // Only the LONG section is stored. The texts builder starts from the facility's current texts,
    // replaces only the long text, and ignores any other section.
    override fun onTextChanged(key: TextSection, text: String) {
        when (key) {
            TextSection.LONG -> {
                viewModel.editDetailed { builder, data ->
                    builder.texts(BuilderUtils.textsBuilder(data.getTexts())
                        .longText(text)
                        .build()
                    )
                }
            }
            else -> {}
        }
    }

    override fun onDocumentPicked(fragment: DocumentsFragment, uri: Uri) {
        // Picked documents are handled only when the view model is a FacilityViewModel; otherwise
        // the pick is ignored. Only the first value of the current user fetches the document and
        // adds it. The title is the URI's last path segment, and author and source come from the user's
        // meta, or are null when there is no user.
        val viewModel = this.viewModel as? FacilityViewModel ?: return
        LiveDataUtils.observeOnce(UserViewModel.currentUser(this), lifecycleOwner()) { user ->
            val documentUri = uri.toString()

            // A null document from the view model adds nothing. Otherwise the built copy keeps the
            // document's other fields from newBuilder and sets only its title and meta.
            viewModel.getDocument(documentUri) { document ->
                if (document == null) {
                    return@getDocument
                }

                val newDocument = document.newBuilder()
                    .title(uri.getLastPathSegment())
                    .meta(
                        Meta.builder()
                            .author(user?.meta?.author)
                            .source(user?.meta?.source)
                            .build()
                    )
                    .build()

                viewModel.addDocument(newDocument)
            }
        }
    }

    // Both a loaded facility and a FacilityViewModel are required. The document is looked up by id
    // in the current facility, so an unknown id does nothing.
    override fun onDocumentAction(
        fragment: DocumentsFragment,
        documentId: String,
        action: DocumentsFragment.DocumentAction
    ) {
        val data = viewModel.detailed.value ?: return
        val viewModel = this.viewModel as? FacilityViewModel ?: return

        val document = data.getDocuments()?.find {
            it.getId() == documentId
        } ?: return

        // VIEW opens the document in a dialog under the tag "pdf_dialog_fragment", REMOVE asks the
        // view model to drop it, and any other action is ignored.
        when (action) {
            DocumentsFragment.DocumentAction.VIEW -> {
                showDialog(
                    DocumentDialogFragment.newInstance(document),
                    "pdf_dialog_fragment"
                )
            }
            DocumentsFragment.DocumentAction.REMOVE -> {
                viewModel.removeDocument(document)
            }
            else -> {}
        }
    }

    // On first creation there is no saved state, so the flag defaults to true and the map picker
    // can still open on its own for a facility without a point.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restore
        forwardToGeometryPicker =
            savedInstanceState?.getBoolean(STATE_FORWARD_TO_GEOMETRY_PICKER) ?: true
    }

    // Saving the flag keeps a picker that has already been shown (flag false) from opening again
    // after the fragment is recreated.
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_FORWARD_TO_GEOMETRY_PICKER, forwardToGeometryPicker)

        super.onSaveInstanceState(outState)
    }

    // UI -------------------------------------------------------------------------------------------------------

    override fun onPoleSizeChanged(key: ChallengeViewModel.PoleSize, value: Int?) {
        // Each size change rebuilds the signpost info from the current one and changes only the
        // chosen pole measure. A null value is stored as 0; for example, clearing the diameter
        // sets diameter to 0 and leaves the length as it was.
        viewModel.editDetailed { builder, data ->
            when (key) {
                ChallengeViewModel.PoleSize.DIAMETER ->
                    builder.signpostInfo(
                        BuilderUtils.signpostInfoBuilder(data.signpostInfo)
                            .pole(
                                BuilderUtils.poleBuilder(data.signpostInfo?.pole)
                                    .diameter(value ?: 0)
                                    .build()
                            )
                            .build()
                    )
                ChallengeViewModel.PoleSize.LENGTH ->
                    builder.signpostInfo(
                        BuilderUtils.signpostInfoBuilder(data.signpostInfo)
                            .pole(
                                BuilderUtils.poleBuilder(data.signpostInfo?.pole)
                                    .length(value ?: 0)
                                    .build()
                            )
                            .build()
                    )
                else -> {}
            }
        }
    }

    // Each branch starts from the facility's current signpost info, and for the first three
    // branches also from its current pole, then sets the one property that was selected. A null
    // selection is passed on as null, and keys not listed are ignored.
    override fun onSignpostInfoChanged(key: ChallengeViewModel.SignpostProperty, data: PlatformDataObject?) {
        // The parameter data is the new selection, applied to the facility being edited. POLE,
        // MOUNTING and FOOTING change the pole, and REACHABILITY changes the signpost info itself.
        viewModel.editDetailed { builder, facility ->
            when (key) {
                ChallengeViewModel.SignpostProperty.POLE ->
                    builder.signpostInfo(
                        BuilderUtils.signpostInfoBuilder(facility.signpostInfo)
                            .pole(BuilderUtils.poleBuilder(facility.signpostInfo?.pole)
                                .poleType(data)
                                .build()
                            )
                            .build()
                    )
                ChallengeViewModel.SignpostProperty.MOUNTING ->
                    builder.signpostInfo(
                        BuilderUtils.signpostInfoBuilder(facility.signpostInfo)
                            .pole(
                                BuilderUtils.poleBuilder(facility.signpostInfo?.pole)
                                    .mountingType(data)
                                    .build()
                            )
                            .build()
                    )
                ChallengeViewModel.SignpostProperty.FOOTING ->
                    builder.signpostInfo(
                        BuilderUtils.signpostInfoBuilder(facility.signpostInfo)
                            .pole(
                                BuilderUtils.poleBuilder(facility.signpostInfo?.pole)
                                    .footingType(data)
                                    .build()
                            )
                            .build()
                    )
                ChallengeViewModel.SignpostProperty.REACHABILITY ->
                    builder.signpostInfo(
                        BuilderUtils.signpostInfoBuilder(facility.signpostInfo)
                            .reachabilityType(data)
                            .build()
                    )

                else -> {}
            }
        }
    }

    // An empty selection and a selection of more than one tree are both ignored. The chosen tree
    // node is converted with toCategory before it is stored.
    override fun onCategoriesSelected(selectedCategories: List<CategoryTree>) {
        // Only a single selected category is applied
        if (selectedCategories.size == 1) {
            viewModel.editDetailed { builder, data ->
                builder.category(selectedCategories[0].toCategory())
            }
        }
    }

    override fun onActivitiesChanged(activities: List<Category>) {
        // The whole activity list is replaced by the one the details screen reports.
        viewModel.editDetailed { builder, data ->
            builder.activities(activities)
        }
    }

    override fun onResponsiblesSelected(responsibles: List<UserSnippet>) {
        // The whole list of responsible persons is replaced, and an empty list is passed on
        // unchanged.
        viewModel.editDetailed { builder, _ ->
            builder.responsiblePersons(responsibles)
        }
    }

    override fun onPointSelected(fragment: MapPickerFragment, geoJson: GeoJson) {
        // The point is taken from the picker's GeoJson and replaces any earlier point.
        viewModel.editDetailed { builder, _ ->
            builder.point(geoJson.getPoint())
        }
    }

    private fun onCategoryButtonClick(View: View) {
        // The picker reads the facility category tree, allows search and lets both levels be
        // selected. It preselects the current category's id when a facility with a category has
        // been loaded, and otherwise has no preselection.
        val categoryPicker = CategoryPickerFragment.builder()
            .source(
                CategoryTreeLiveData.TreeSource.FACILITY_TREE)
            .title(resources.getString(R.string.choose_category))
            .searchable(true)
            .selectableLevels(true, true)
            .also { state ->
                viewModel.detailed.value?.category?.let {
                    state.selectedIds(CollectionUtils.wrapInSet(it.id))
                }
            }
            .build()

        showSubmodule(categoryPicker)
    }

    private fun onDetailsButtonClick(View: View) {
        // A click before the facility has loaded does nothing, because the details screen is
        // created from the loaded facility.
        viewModel.detailed.value?.let {
            showSubmodule(FacilityDetailsFragment.createFromFacility(it))
        }
    }

    private fun onSignpostButtonClick(View: View) {
        // The signpost screen is likewise created only from a loaded facility, and a click before
        // that does nothing.
        viewModel.detailed.value?.let {
            showSubmodule(ChallengeViewModel.newInstance(it))
        }
    }

    private fun onResponsiblesButtonClick(View: View) {
        // Skipped when the fragment cannot attach children, so no transaction runs on a detached
        // fragment.
        if (!FragmentUtils.canAttach(this)) {
            return
        }

        hideKeyboard()

        // The preselection holds the ids of the current responsible persons with null ids dropped.
        // It is null when no facility or no list is loaded. allowNone(false) is passed so the
        // picker does not offer a "none" choice.
        val userPicker = UserPickerFragment.builder()
            .title(resources.getString(R.string.assigned_persons))
            .multiSelect(true)
            .allowNone(false)
            .selected(viewModel.detailed.value?.responsiblePersons?.map { it.id }?.filterNotNull()?.toSet())
            .build()

        // The picker replaces whatever is in the sub module container and goes on the back stack,
        // so Back returns to the edit form.
        childFragmentManager.beginTransaction()
            .replace(AppR.id.fragment_container_sub_module, userPicker)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Whether the geometry picker should still be opened automatically
     * for a facility without a point.
     */
    private var forwardToGeometryPicker: Boolean = true

    // Holds the saved-state key for the geometry flag and the tag used to find the documents
    // fragment again after recreation.
    companion object {
        private const val STATE_FORWARD_TO_GEOMETRY_PICKER =
            "forward_to_geometry_picker"

        private const val TAG_EDIT_DOCUMENTS_FRAGMENT = "edit_documents_fragment"

        /**
         * Create a new instance of the fragment to edit the Facility with the given [ooiId].
         */
        @JvmStatic
        fun newInstance(ooiId: String? = null): FacilityEditFragment {
            // Every instance gets the module title id. The "ooi_id" key is added only when an id
            // is given, so without an id the bundle carries no such key.
            return FacilityEditFragment().apply {
                arguments = Bundle().apply {
                    putInt("module_title_id", R.string.facilityLocation)
                    if (ooiId != null) {
                        putString("ooi_id", ooiId)
                    }
                }
            }
        }
    }

}
