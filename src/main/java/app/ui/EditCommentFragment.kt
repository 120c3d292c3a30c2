/*
 * Shows a form for writing or editing one comment on a related object: a review, question, answer,
 * image comment or post. The static factories pack the comment type, optional id, related object
 * and starting rating into the arguments bundle, with a nested "initial_args" bundle for the base
 * class. onCreate reads those arguments back, onCreateView shows or hides the rating, question,
 * text and date views by type, and every user change goes into the view model through
 * editDetailed. Loaded data can replace this fragment with one of a different type or for a
 * different comment id.
 */
package app.ui

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.CommentAssessmentViewModel
import app.viewmodel.CommentAssessmentViewModel.Assessment
import app.viewmodel.CommentViewModel
import app.viewmodel.OoiEditViewModel
import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R as NavigationR
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.CommentSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.views.RatingView
import com.zendelix.zugspitzregion.R
import formatting.DateFormatter
import formatting.OoiFormatter
import dialogs.DatePickerFragment
import rating.RatingDialog
import text.DateTimeText
import utils.FragmentUtils
import utils.TextsUtils
import binding.ViewBinding as ViewFinder
import widget.EditableWatcher
import pe.TextViewUtils

/**
 * onCreate must run before any other member reads the lateinit fields type, relatedOoi,
 * dateFormatter or ooiAssessmentViewModel, since it is the only place that sets them.
 */
class EditCommentFragment : BaseEditOoiFragment<Comment, Comment.Builder>(), DatePickerFragment.Callback {

    enum class CommentType {
        REVIEW,
        QUESTION,
        ANSWER,
        IMAGES,
        POST,
    }

    private lateinit var type: CommentType
    private lateinit var relatedOoi: RelatedOoi
    /**
     * Only consulted for ANSWER, where Label.QUESTION picks the answer-specific header and hint
     * over the generic comment ones.
     */
    private var relatedCommentLabel: Label? = null
    private var relatedCommentText: String? = null
    private lateinit var dateFormatter: DateFormatter
    private var ratingView: RatingView? = null
    private var commentEditText: EditText? = null
    private var experiencedAtButton: SelectionButton? = null
    private lateinit var ooiAssessmentViewModel: CommentAssessmentViewModel

    companion object {

        @JvmStatic
        fun newInstanceFromSnippet(
            comment: CommentSnippet,
        ): EditCommentFragment {
            // QUESTION is checked before POST, so a snippet carrying both labels opens as a
            // question; a snippet with neither label, whatever else it carries, opens as a review.
            val commentType = when {
                comment.labels.contains(Label.QUESTION) -> CommentType.QUESTION
                comment.labels.contains(Label.POST) -> CommentType.POST
                else -> CommentType.REVIEW
            }
            return create(
                id = comment.id,
                type = commentType,
                relatedOoi = comment.`for`,
                initialRating = if (commentType == CommentType.REVIEW) comment.assessment else null,
            )
        }

        private fun getLabelForType(type: CommentType): Label? = when (type) {
            CommentType.REVIEW -> Label.REVIEW
            CommentType.QUESTION -> Label.QUESTION
            CommentType.ANSWER -> Label.ANSWER
            // Because this returns null for IMAGES, create leaves the "label" key out of the
            // nested initial_args bundle for image comments.
            CommentType.IMAGES -> null // No label for images
            CommentType.POST -> Label.POST
        }

        private fun getTitleResId(type: CommentType): Int = when (type) {
            CommentType.REVIEW -> NavigationR.string.contribution_review
            CommentType.QUESTION -> NavigationR.string.contribution_question
            CommentType.ANSWER -> NavigationR.string.answerOn
            CommentType.IMAGES -> NavigationR.string.contribution_photo
            CommentType.POST -> NavigationR.string.socialGroup_post
        }
        
        @JvmStatic
        @JvmName("newInstance")
        fun createForType(
            type: CommentType,
            relatedOoi: RelatedOoi,
        ): EditCommentFragment = create(
            type = type,
            relatedOoi = relatedOoi,
        )

        @JvmStatic
        fun createWithDefaults(id: String?, type: CommentType, relatedOoi: RelatedOoi): EditCommentFragment =
            create(id, type, relatedOoi)

        @JvmStatic
        fun create(
            id: String? = null,
            type: CommentType,
            relatedOoi: RelatedOoi,
            initialRating: Double? = null,
            relatedCommentLabel: Label? = null,
            relatedCommentText: String? = null,
        ): EditCommentFragment {
            // Image comments can only be created, so any id together with IMAGES is rejected
            // before a fragment exists.
            if (type == CommentType.IMAGES && id != null) {
                throw IllegalArgumentException("Images (image-comments) can not be edited")
            }
            return EditCommentFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("type", type)
                    id?.let { putString("ooi_id", it) }
                    putInt("module_title_id", getTitleResId(type))
                    BundleUtils.put(this, "relatedOoi", relatedOoi)
                    // only handled for review
                    putDouble(
                        "assessment",
                        if (type == CommentType.REVIEW && initialRating != null) initialRating else 0.0,
                    )
                    putSerializable("related_comment_label", relatedCommentLabel)
                    putString("related_comment_text", relatedCommentText)

                    // The nested bundle repeats relatedOoi and assessment under "initial_args";
                    // validateInitialArgs in onCreate requires its relatedOoi to be present and
                    // valid.
                    Bundle().apply {
                        BundleUtils.put(this, "relatedOoi", relatedOoi)
                        getLabelForType(type)?.let { putSerializable("label", it) }
                        // only handled for review
                        putDouble(
                            "assessment",
                            if (type == CommentType.REVIEW && initialRating != null) initialRating else 0.0,
                        )
                    }.also {
                        putBundle("initial_args", it)
                    }
                }
            }
        }
    }

    override fun getCustomLayoutRes(): Int = R.layout.layout_edit_comment

    override fun isTitleVisible(): Boolean = false

    override fun onEditGeometry() { }

    override fun createViewModel(): OoiEditViewModel<Comment, Comment.Builder> {
        return ViewModelProvider(this).get(CommentViewModel::class.java)
    }

    override fun isAddToRecentEnabled(): Boolean = false

    override fun isMapEnabled(): Boolean = false

    override fun getDeleteDialogTextRes(): Int = NavigationR.string.alert_delete_text

    override fun getResetTextRes(): Int = NavigationR.string.alert_discard_comment

    /**
     * The rating dialog comes up only from a saved assessment of at least 3.0: 3.0 or 4.5 shows
     * it, 2.5 does not, and a missing comment or assessment counts as 0.0. It is shown before the
     * base class finishes the save.
     */
    override fun finishAfterSave() {
        val comment = viewModel.detailed.value
        val assessment = comment?.assessment ?: 0.0
        if (assessment >= 3.0 && FragmentUtils.isAlive(this)) {
            RatingDialog.show(activity)
        }
        super.finishAfterSave()
    }

    private fun validateInitialArgs() {
        // This reads the copy of relatedOoi in the nested bundle, not the top-level one that
        // onCreate already checked.
        val relatedOoi: RelatedOoi? = arguments?.getBundle("initial_args")?.let {
            BundleUtils.getRelatedOoi(it, "relatedOoi")
        }
        requireNotNull(relatedOoi) { "Must not be started without relatedOoi initialArgs argument" }
        require(relatedOoi.isValid()) { "Invalid InitialArgs provided" }
    }

    /**
     * Returning false means this fragment has already been closed and replaced, so the caller must
     * stop binding data.
     */
    private fun openQuestionIfNeeded(data: Comment): Boolean {
        return if (data.labels.contains(Label.QUESTION)) {
            // A loaded comment labelled QUESTION that was opened under another type is reopened as
            // a QUESTION with the same "ooi_id", so the question header and hint apply.
            if (type != CommentType.QUESTION) {
                closeFragment()
                navigator()?.showFragment(
                    create(
                        id = arguments?.getString("ooi_id"),
                        type = CommentType.QUESTION,
                        relatedOoi = relatedOoi,
                    ),
                    null,
                )
                false
            } else {
                true
            }
        } else {
            true
        }
    }

    private fun openReviewIfOtherOoi(assessment: Assessment): Boolean {
        val ooiId = assessment.ooiId
        // True keeps this fragment when the assessment names no comment or names the one already
        // being edited. Any other id means a review already exists, so that review is opened
        // instead, starting from its rating or 0.0 when it has none.
        return if (ooiId == null || (ooiId == arguments?.getString("ooi_id"))) {
            true
        } else {
            val ratingIfExists = assessment.assessment ?: 0.0
            closeFragment()
            navigator()?.showFragment(
                create(
                    id = ooiId,
                    type = CommentType.REVIEW,
                    relatedOoi = relatedOoi,
                    initialRating = ratingIfExists,
                ),
                null,
            )
            false
        }
    }

    override fun onDetailedLoaded(data: Comment?) {
        if (data == null) return
        // Stores the loaded comment's id only when none was passed, so a new review saved here has
        // its id. The redirects in openQuestionIfNeeded and openReviewIfOtherOoi read "ooi_id" from here.
        arguments?.let { arguments ->
            if (arguments.getString("ooi_id") == null) {
                arguments.putString("ooi_id", data.id)
            }
        }
        if (!openQuestionIfNeeded(data)) return
        // experiencedAt is the text written in onDateSelected; it is parsed back into a date
        // before formatting, and a missing value clears the button's subtext.
        data.experiencedAt?.let {
            experiencedAtButton?.setSubText(
                DateTimeText.format(
                    dateFormatter.parse(data.experiencedAt!!),
                    131092,
                ),
            )
        } ?: experiencedAtButton?.setSubText(null)
        // The rating is set even when the rating layout is hidden, because ratingView is looked up
        // for every type.
        ratingView?.setRating(data.assessment, false)
        TextViewUtils.setText(commentEditText, data.texts?.long)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // relatedOoi must be read and checked before type and the other arguments, since the
        // redirects and onCreateView both use it.
        relatedOoi = arguments?.let { args ->
            BundleUtils.getRelatedOoi(args, "relatedOoi")
        } ?: throw IllegalArgumentException("Must not be started without relatedOoi argument")
        require(relatedOoi.isValid()) { "Must not be started with invalid relatedOoi argument" }

        type = arguments?.getSerializable("type") as? CommentType
            ?: throw IllegalArgumentException("Must not be started without type argument")
        relatedCommentLabel = arguments?.getSerializable("related_comment_label") as? Label
        relatedCommentText = arguments?.getString("related_comment_text")
        validateInitialArgs()

        // Scoped to this fragment, so each fragment instance gets its own assessment view model.
        ooiAssessmentViewModel = ViewModelProvider(this).get(CommentAssessmentViewModel::class.java)

        dateFormatter = OoiFormatter.create(requireContext()).dateFormatter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val viewFinder = ViewFinder(view)

        // Hide preview button
        previewButton?.visibility = View.GONE

        val ratingLayout: View? = viewFinder.find(R.id.rating_layout)
        // The rating view starts at the "assessment" argument only for reviews; rating changes are
        // forwarded to the view model only from here.
        ratingView = viewFinder.find(R.id.rating_view) as RatingView?
        if (type == CommentType.REVIEW) {
            ratingLayout?.visibility = View.VISIBLE
            val initialRating = arguments?.getDouble("assessment", 0.0) ?: 0.0
            ratingView?.setRating(initialRating, false)
            ratingView?.setOnRatingChangedListener(::onRatingChanged)
        } else {
            ratingLayout?.visibility = View.GONE
        }

        val relatedCommentText = arguments?.getString("related_comment_text")
        val questionTextView = viewFinder.find(R.id.question_text) as TextView?
        if (type == CommentType.ANSWER &&
            !relatedCommentText.isNullOrBlank() &&
            relatedOoi.getType() == OoiType.COMMENT
        ) {
            questionTextView?.visibility = View.VISIBLE
            questionTextView?.text = relatedCommentText
        } else {
            questionTextView?.visibility = View.GONE
        }

        val headerEditText = viewFinder.find(R.id.header_edit_text_comment) as TextView?
        commentEditText = viewFinder.find(R.id.edit_text_comment) as EditText?
        if (type == CommentType.IMAGES) {
            headerEditText?.visibility = View.GONE
            commentEditText?.visibility = View.GONE
        } else {
            headerEditText?.visibility = View.VISIBLE
            // The header and hint both follow relatedCommentLabel for ANSWER: Label.QUESTION gives
            // the answer strings, anything else including null gives the plain comment strings.
            headerEditText?.setText(
                when (type) {
                    CommentType.REVIEW -> NavigationR.string.comment_optional
                    CommentType.QUESTION -> NavigationR.string.question_edit_header
                    CommentType.ANSWER -> {
                        if (relatedCommentLabel == Label.QUESTION) {
                            NavigationR.string.answer_edit_header
                        } else {
                            NavigationR.string.comment
                        }
                    }

                    CommentType.POST -> NavigationR.string.socialgroups_Comment_field

                    else -> 0
                },
            )
            commentEditText?.setHint(
                when (type) {
                    CommentType.REVIEW -> NavigationR.string.comment_hint
                    CommentType.QUESTION -> NavigationR.string.question_text_required
                    CommentType.ANSWER -> {
                        if (relatedCommentLabel == Label.QUESTION) {
                            NavigationR.string.answer_text_required
                        } else {
                            NavigationR.string.comment_text_required
                        }
                    }

                    CommentType.POST -> NavigationR.string.socialgroups_post_hint_text

                    else -> 0
                },
            )
            commentEditText?.visibility = View.VISIBLE
            registerTextWatcher(
                commentEditText,
                object : EditableWatcher {
                    override fun onTextChanged(editable: Editable) {
                        // Each change writes the whole field content as both the long text and the
                        // teaser text, keeping the other text entries from currentData.
                        viewModel.editDetailed { builder: Comment.Builder, currentData: Comment ->
                            builder.texts(
                                TextsUtils.toBuilder(currentData.texts)
                                    .longText(editable.toString())
                                    .build(),
                            )
                            builder.teaserText(editable.toString())
                        }
                    }
                },
            )
        }
        experiencedAtButton = viewFinder.find(R.id.btn_experienced_at) as SelectionButton?

        val newCommentDetailsLayout = viewFinder.find(R.id.new_comment_details_layout) as ViewGroup
        // The experienced-at date is offered only when reviewing a tour; for every other type and
        // object the details layout is hidden.
        if (type == CommentType.REVIEW) {
            if (relatedOoi.getType() == OoiType.TOUR) {
                newCommentDetailsLayout.visibility = View.VISIBLE
                experiencedAtButton?.setStartImage(R.drawable.ic_date_range_24dp)
                experiencedAtButton?.setOnClickListener(this::onExperiencedAtClicked)
            } else {
                newCommentDetailsLayout.visibility = View.GONE
            }
        } else {
            newCommentDetailsLayout.visibility = View.GONE
        }

        setBottomBehaviorEnabled(false)

        return viewFinder.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only reviews look up an existing assessment for the related object, which can trigger
        // openReviewIfOtherOoi through onAssessmentUpdated.
        if (type == CommentType.REVIEW) {
            ooiAssessmentViewModel.loadAssessment(relatedOoi.getId())
                .observe(lifecycleOwner()) { onAssessmentUpdated(it) }
        }
    }

    private fun onAssessmentUpdated(assessment: Assessment) {
        if (openReviewIfOtherOoi(assessment)) {
            // A known assessment overrides the starting rating; with none, the "assessment"
            // argument (0.0 by default) is shown again.
            val initialRating = arguments?.getDouble("assessment", 0.0) ?: 0.0
            ratingView?.setRating(assessment.assessment ?: initialRating, false)
        }
    }

    private fun onRatingChanged(rating: Double) {
        // Only the assessment is replaced; the current data is not needed.
        viewModel.editDetailed { builder, _ ->
            builder.assessment(rating)
        }
    }

    private fun onExperiencedAtClicked(view: View) {
        // The picker gets the current time for both of its arguments.
        showDialog(
            DatePickerFragment.newInstance(
                System.currentTimeMillis(),
                System.currentTimeMillis(),
            ),
            DatePickerFragment::class.java.name,
        )
    }

    override fun onDateSelected(fragment: DatePickerFragment, date: Long) {
        // The chosen millis are stored as text from dateFormatter, the same formatter
        // onDetailedLoaded uses to parse experiencedAt.
        viewModel.editDetailed { builder, _ ->
            builder.experiencedAt(
                dateFormatter.fromMillis(date).toText(),
            )
        }
    }
}
