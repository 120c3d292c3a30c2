/*
 * Lets the user choose a license for one image and either enter or clear its author and source
 * text, reporting every choice to the injected EditListener together with the image id. The
 * selection lives in currentLicenseId, the author and source texts and the noAuthor/noSource
 * flags, seeded from the arguments that newInstance builds and replaced by saved state after
 * recreation. onCreateView binds the views and sets the radio buttons without reporting anything.
 * onActivityCreated then loads the user, which fills hints and attaches text watchers, and
 * observes the license list, whose deliveries rebuild the license rows.
 */
package app.ui

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import binding.ViewBinding
import app.license.LicenseItemView
import app.text.SimpleTextWatcher as TextWatcherAdapter
import app.user.loadUser
import app.viewmodel.PlatformLicensesViewModel
import app.views.childViews
import com.zendelix.sdk.objects.ooi.License
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.platformdata.PlatformDataObject
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R

class EditImageLicenseFragment : ModuleFragment() {

  private lateinit var imageId: String
  private var currentLicenseId: String? = null
  private var currentAuthorText: String? = null
  /**
   * True when the author is explicitly cleared; onCreateView derives it from whether
   * currentAuthorText is null, and any edit in the author field sets it back to false.
   */
  private var noAuthor = false
  private var currentSourceText: String? = null
  /**
   * Same meaning for the source: derived from currentSourceText being null and reset to false by
   * any edit in the source field.
   */
  private var noSource = false
  private lateinit var viewModel: PlatformLicensesViewModel

  private var loadingStateView: LoadingStateView? = null
  private var licenseLayout: LinearLayout? = null
  private var authorInput: EditText? = null
  private var authorFreeTextButton: RadioButton? = null
  private var noAuthorButton: RadioButton? = null

  private var sourceInput: EditText? = null
  private var sourceFreeTextButton: RadioButton? = null
  private var noSourceButton: RadioButton? = null

  @BaseFragment.InjectListener
  private var listener: EditListener? = null

  @Suppress("ReplaceGetOrSet")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    viewModel = ViewModelProvider(this).get(PlatformLicensesViewModel::class.java)

    imageId = arguments?.getString("ooi_id", "").orEmpty()
    // A saved value wins; when the saved value is null, the value from the arguments is used
    // instead.
    currentLicenseId = savedInstanceState?.getString("current_license_id")
      ?: arguments?.getString("current_license_id")
    currentAuthorText = savedInstanceState?.getString("current_author_text")
      ?: arguments?.getString("current_author_text")
    currentSourceText = savedInstanceState?.getString("current_source_text")
      ?: arguments?.getString("current_source_text")
  }

  // Keeps the user's choices under the keys onCreate reads back, so they survive recreation.
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putString("current_license_id", currentLicenseId)
    outState.putString("current_author_text", currentAuthorText)
    outState.putString("current_source_text", currentSourceText)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val binding = ViewBinding.inflate(R.layout.fragment_edit_image_license_module, inflater, container)

    setupToolbar(binding.findView(R.id.toolbar) as Toolbar?)

    loadingStateView = binding.findView(R.id.loading_state) as LoadingStateView?

    licenseLayout = binding.findView(R.id.license_layout) as LinearLayout?

    // Author

    noAuthor = currentAuthorText == null
    authorInput = binding.findView(R.id.author) as EditText?
    authorFreeTextButton = binding.findView(R.id.checkbox_author_free_text) as RadioButton?
    noAuthorButton = binding.findView(R.id.checkbox_no_author) as RadioButton?

    authorFreeTextButton?.setOnClickListener { onAuthorFreeTextClick(it) }
    noAuthorButton?.setOnClickListener { onNoAuthorClick(it) }

    // The flags were only just derived from the incoming values, so nothing has changed yet that
    // the listener would need to hear about.
    updateAuthorViews(false) // On first draw, don't notify listener

    // Source

    noSource = currentSourceText == null
    sourceInput = binding.findView(R.id.source) as EditText?
    sourceFreeTextButton = binding.findView(R.id.checkbox_source_free_text) as RadioButton?
    noSourceButton = binding.findView(R.id.checkbox_no_source) as RadioButton?

    sourceFreeTextButton?.setOnClickListener { onSourceFreeTextClick(it) }
    noSourceButton?.setOnClickListener { onNoSourceClick(it) }

    updateSourceViews(false) // On first draw, don't notify listener

    val view = binding.root()

    setupRootView(view)

    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Until the license list arrives the loading view stays busy; the user callback runs on its
    // own schedule and only touches the author and source fields.
    loadUser(this) { this.onUserLoaded(it) }

    loadingStateView?.setState(LoadingStateView.State.BUSY)

    @Suppress("ReplaceSingleLineLet")
    viewModel.getLicenses().observe(lifecycleOwner()) {
      onLicensesLoaded(it)
    }
  }

  private fun onAuthorFreeTextClick(view: View) {
    noAuthor = false
    updateAuthorViews()
  }

  private fun onNoAuthorClick(view: View) {
    noAuthor = true
    updateAuthorViews()
  }

  private fun onSourceFreeTextClick(view: View) {
    noSource = false
    updateSourceViews()
  }

  private fun onNoSourceClick(view: View) {
    noSource = true
    updateSourceViews()
  }

  @Suppress("UsePropertyAccessSyntax")
  private fun updateAuthorViews(notifyListener: Boolean = true) {
    if (noAuthor) {
      // Only focus is dropped; any typed text stays in the field and comes back if free text is
      // chosen again.
      authorInput?.clearFocus()
      authorFreeTextButton?.setChecked(false)
      noAuthorButton?.setChecked(true)

      if (notifyListener) {
        listener?.onAuthorChanged(imageId, null)
      }
    } else {
      authorFreeTextButton?.setChecked(true)
      noAuthorButton?.setChecked(false)

      if (notifyListener) {
        listener?.onAuthorChanged(imageId, if (currentAuthorText.isNullOrBlank()) authorInput?.hint?.toString() else currentAuthorText)
      }
    }
  }

  @Suppress("UsePropertyAccessSyntax")
  private fun updateSourceViews(notifyListener: Boolean = true) {
    if (noSource) {
      sourceInput?.clearFocus()
      sourceFreeTextButton?.setChecked(false)
      noSourceButton?.setChecked(true)

      if (notifyListener) {
        listener?.onSourceChanged(imageId, null)
      }
    } else {
      sourceFreeTextButton?.setChecked(true)
      noSourceButton?.setChecked(false)

      if (notifyListener) {
        listener?.onSourceChanged(imageId, if (currentSourceText.isNullOrBlank()) sourceInput?.hint?.toString() else currentSourceText)
      }
    }
  }

  private fun updateLicenseButtons() {
    // Each row is checked exactly when its tag equals currentLicenseId; the "no license" row has a
    // null tag, so it is checked when no license is chosen. Children that are not LicenseItemView
    // are skipped.
    licenseLayout?.childViews()?.forEach {
      val licenseItemView = it as? LicenseItemView ?: return@forEach

      licenseItemView.setRadioButton(licenseItemView.tag as? String? == currentLicenseId)
    }
  }

  /**
   * Text is set before the watchers are attached, so filling the fields here neither reports a
   * change nor flips the no-author or no-source flags.
   */
  private fun onUserLoaded(user: User?) {
    val userName = user?.meta?.author?.name.orEmpty()
    authorInput?.hint = userName
    // When the stored text equals the user's name, the field is left empty and the same name shows
    // as the hint, which updateAuthorViews reports when the text is blank.
    if (currentAuthorText != userName) {
      authorInput?.setText(currentAuthorText)
    }

    authorInput?.addTextChangedListener(object : TextWatcherAdapter() {
      // Any edit, even deleting all text, selects free text and reports the new value at once.
      override fun onAfterTextChanged(editable: Editable) {
        currentAuthorText = editable.toString()
        noAuthor = false
        updateAuthorViews()
      }
    })

    val userSourceName = user?.meta?.source?.name.orEmpty()
    sourceInput?.hint = userSourceName
    if (currentSourceText != userSourceName) {
      sourceInput?.setText(currentSourceText)
    }

    sourceInput?.addTextChangedListener(object : TextWatcherAdapter() {
      override fun onAfterTextChanged(editable: Editable) {
        currentSourceText = editable.toString()
        noSource = false
        updateSourceViews()
      }
    })
  }

  /**
   * A null list stands for a failed load. It switches the view to its error state and offers
   * reload; a non-null list, even an empty one, shows the rows.
   */
  private fun onLicensesLoaded(licenses: List<PlatformDataObject>?) {
    if (licenses != null) {
      loadingStateView?.setState(LoadingStateView.State.IDLE)

      // The "no license" entry is added before the platform licenses, so it is always the first
      // row. Rows of an earlier delivery are replaced, not repeated.
      licenseLayout?.let {
        it.removeAllViews()
        val licenseItemView = LicenseItemView(requireContext())
        licenseItemView.setText(getString(com.zendelix.navigation.R.string.placeholder_multiFileExtended_imageLicense))
        licenseItemView.setRadioButton(currentLicenseId == null)
        licenseItemView.tag = null
        licenseItemView.setOnClickListener { onNoLicenseClick(it) }
        it.addView(licenseItemView)
      }

      licenses.forEach {
        licenseLayout?.let { layout ->
          val licenseItemView = LicenseItemView(requireContext())
          licenseItemView.setText(it.title)
          // The license id is kept in the tag so that updateLicenseButtons can match rows against
          // currentLicenseId.
          licenseItemView.tag = it.id
          licenseItemView.setRadioButton(it.id == currentLicenseId)
          licenseItemView.setOnClickListener { view -> onLicenseClick(it, view) }
          layout.addView(licenseItemView)
        }
      }

      updateLicenseButtons()
    } else {
      loadingStateView?.setState(LoadingStateView.State.ERRONEOUS)
      loadingStateView?.setOnReloadClickListener { onReloadClick(it) }
    }
  }

  private fun onNoLicenseClick(view: View) {
    currentLicenseId = null
    updateLicenseButtons()

    // Only the license is reported as cleared; author and source stay as they are.
    listener?.onLicenseChanged(imageId, null)
  }

  private fun onLicenseClick(dataObject: PlatformDataObject, view: View) {
    currentLicenseId = dataObject.id
    updateLicenseButtons()

    // The listener gets a License carrying only the platform object's id and its title as short
    // title.
    listener?.onLicenseChanged(imageId, License.builder()
        .id(dataObject.id)
        .shortTitle(dataObject.title)
        .build())
  }

  private fun onReloadClick(view: View) {
    // The new result reaches onLicensesLoaded through the observer registered in
    // onActivityCreated.
    viewModel.reload()
  }

  /**
   * Every callback carries the image id passed in the arguments; a null value means the user
   * cleared that field.
   */
  interface EditListener {
    fun onSourceChanged(imageId: String, source: String?)
    fun onLicenseChanged(imageId: String, license: License?)
    fun onAuthorChanged(imageId: String, author: String?)
  }

  companion object FACTORY {
    @JvmStatic
    fun newInstance(image: Image): EditImageLicenseFragment {
      val arguments = Bundle().apply {
        putInt("module_title_id", com.zendelix.navigation.R.string.license_information)
        putString("ooi_id", image.id)
        putString("current_license_id", image.meta?.license?.id)
        putString("current_author_text", image.meta?.author?.name)
        putString("current_source_text", image.meta?.source?.name)
      }

      return EditImageLicenseFragment().apply {
        setArguments(arguments)
      }
    }
  }
}
