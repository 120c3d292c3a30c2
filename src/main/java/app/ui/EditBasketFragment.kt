/*
 * Edit screen for one basket, built on BaseEditOoiFragment. onCreateView takes the base view,
 * finds the description field and the publish switch, and sends each text change into the view
 * model's builder through editDetailed. When the basket loads, onDetailedLoaded fills both fields
 * and decides whether the switch may be toggled. It also attaches a CarouselFragment of the
 * basket's entries once. showEditMenu, the CarouselFragment.Listener callback, opens a full list
 * of the same entries with a delete menu. The two view fields are set in onCreateView; until then
 * the safe calls in onDetailedLoaded do nothing.
 */
package app.ui

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import binding.ViewBinding as ViewBinder
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.zugspitzregion.R as AppR
import app.pagewidget.EmptyState
import fe.CarouselFragment
import fe.ListConfig
import datasource.BasketDataSource
import utils.FragmentUtils
import utils.TextsUtils
import app.viewmodel.BasketViewModel
import app.viewmodel.OoiEditViewModel
import widget.EditableWatcher as TextChangeListener
import pe.TextViewUtils

class EditBasketFragment : BaseEditOoiFragment<Basket, Basket.Builder>(), CarouselFragment.Listener {

    private var descriptionEditText: EditText? = null
    private var publishSwitch: Switch? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Visible only when asBasketId yields null for both the ooi_id argument and the loaded
     * basket's id. An id that maps to a BasketId from either source hides delete.
     */
    override fun isDeleteVisible(): Boolean {
        return BasketsRepository.BasketId.asBasketId(arguments?.getString("ooi_id")) == null &&
            BasketsRepository.BasketId.asBasketId(viewModel.detailed.value?.id) == null
    }

    /**
     * Uses the same test as isDeleteVisible, so the title field and the delete button always show
     * or hide together.
     */
    override fun isTitleVisible(): Boolean {
        return BasketsRepository.BasketId.asBasketId(arguments?.getString("ooi_id")) == null &&
            BasketsRepository.BasketId.asBasketId(viewModel.detailed.value?.id) == null
    }

    override fun onEditGeometry() {
    }

    /**
     * Baskets get no map here, and onEditGeometry above is empty, so geometry cannot be edited
     * from this screen.
     */
    override fun isMapEnabled(): Boolean {
        return false
    }

    override fun getCustomLayoutRes(): Int {
        return AppR.layout.layout_edit_basket
    }

    override fun createViewModel(): OoiEditViewModel<Basket, Basket.Builder> {
        return ViewModelProvider(this).get(BasketViewModel::class.java)
    }

    override fun getDeleteDialogTextRes(): Int {
        return R.string.alert_delete_collection_text
    }

    override fun showEditMenu(carouselFragment: CarouselFragment) {
        // Without a loaded basket id there is nothing to list, so the callback returns without
        // navigating.
        val basketId = viewModel.detailed.value?.id ?: return

        // Same data source and empty state as the carousel in onDetailedLoaded, plus delete_menu
        // for removing entries.
        val config = ListConfig.builder()
            .setDataSource(BasketDataSource(basketId))
            .backgroundColor(R.color.oa_white)
            .setEmptyState(EmptyState.builder()
                .title(getString(R.string.list_empty_title))
                .message(getString(R.string.list_empty_text))
                .build())
            .menu(AppR.menu.delete_menu)

        val listFragment = ListFragmentFactory.newInstance(getString(R.string.edit), config)

        navigator()?.showFragment(listFragment, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val binder = ViewBinder(view)

        // Looked up in the view returned by super, so the layout from getCustomLayoutRes must hold
        // edit_text_long. A missing view gives null, and later safe calls skip it.
        descriptionEditText = binder.findView(AppR.id.edit_text_long) as EditText?
        registerTextWatcher(descriptionEditText, object : TextChangeListener {
            override fun onTextChanged(editable: Editable) {
                // Each change rebuilds texts from the current data.texts and replaces only the
                // long text, so the other text fields are kept.
                viewModel.editDetailed { builder, data ->
                    // set the long text in the builder
                    builder.texts(
                        TextsUtils.toBuilder(data.texts)
                            .longText(editable.toString())
                            .build()
                    )
                }
            }
        })

        publishSwitch = binder.findView(AppR.id.switch_publish) as Switch?
        registerCompoundListener(publishSwitch, createPublishSwitchListener())

        return binder.root()
    }

    override fun onDetailedLoaded(detailed: Basket?) {
        // A null basket leaves the fields and the list as they are.
        if (detailed == null) {
            return
        }

        setupTitleField()
        setupDeleteButton()

        // description
        TextViewUtils.setText(descriptionEditText, detailed.texts?.long)

        // publish
        publishSwitch?.isChecked = detailed.meta?.workflow == Meta.WorkflowState.PUBLISHED
        // Runs only when dms__enabled is set and the basket is not owned content. Such a basket's
        // switch is enabled only if its permissions contain PUBLISH, and a null meta or
        // permissions list disables it. Otherwise the enabled state is left untouched.
        if (getResources().getBoolean(R.bool.dms__enabled) &&
            !RepositoryManager.instance(requireContext()).utils().isOwnedContent(detailed)
        ) {
            // content of others can only be published with the PUBLISH permission
            publishSwitch?.isEnabled = detailed.meta?.permissions?.contains(Permission.PUBLISH) == true
        }

        // setup the snippets list
        val childFm = getChildFragmentManager()
        // onDetailedLoaded can run more than once, so the tag lookup stops a second carousel being
        // added. commitNow makes the fragment findable at once, so the next call sees it.
        if (childFm.findFragmentByTag("item_snippets_fragment") == null && FragmentUtils.canAttach(this)) {
            val config = ListConfig.builder()
                .setDataSource(BasketDataSource(detailed.id))
                .backgroundColor(R.color.oa_white)
                .setEmptyState(EmptyState.builder()
                    .title(getString(R.string.list_empty_title))
                    .message(getString(R.string.list_empty_text))
                    .build())

            // showEditButton(true) is what lets the carousel reach showEditMenu through the
            // listener.
            val snippetsFragment = CarouselFragment.builder()
                .title(getString(R.string.list_entries))
                .expanded(true)
                .showEditButton(true)
                .listArguments(config)
                .build()

            childFm.beginTransaction()
                .add(AppR.id.edit_basket_items_fragment_container, snippetsFragment, "item_snippets_fragment")
                .commitNow()

        }
    }

    companion object {

        /**
         * Creates a new instance of this fragment with the specified id
         * to edit or null to create a new one.
         *
         * @param ooiId Edit ooi with the specified id or null to create new
         */
        @JvmStatic
        fun create(): EditBasketFragment = newInstance()

        /**
         * module_title_id is always newList. ooi_id is stored only when given, so a new basket's
         * delete and title visibility depend only on the loaded id.
         */
        @JvmStatic
        fun newInstance(ooiId: String? = null): EditBasketFragment {
            val fragment = EditBasketFragment()
            val args = Bundle()
            args.putInt("module_title_id", R.string.newList)
            if (ooiId != null) {
                args.putString("ooi_id", ooiId)
            }
            fragment.setArguments(args)
            return fragment
        }
    }
}
