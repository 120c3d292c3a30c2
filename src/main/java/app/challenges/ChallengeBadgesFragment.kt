/*
 * Shows the challenge badges linked to one object id. onCreate reads the id argument and gets a
 * view model. onActivityCreated subscribes to the challenge list loaded for that id. Each emitted
 * list is filtered down to Challenge entries and drawn into the vertical root built in
 * onCreateView: several challenges become a wrapping row of round badges, and a single one becomes
 * a row with its badge, title and progress control. A divider and a click handler on the root come
 * last, opening either that one challenge or a list of all of them.
 */
package app.challenges

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Priority
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.ProgressIndicatorButton
import com.zendelix.showcase.framework.views.StandardButton
import fe.ListConfig
import app.ui.ListFragmentFactory
import app.ui.OoiDetailFragment
import ec.DimensionUtils.dpToPx
import app.viewmodel.OoiChallengesViewModel
import kotlin.math.roundToInt

class ChallengeBadgesFragment : BaseFragment(), Observer<List<OoiDetailed>> {
    /**
     * Vertical root created in onCreateView. populateChallenges appends rows to it and skips
     * adding them while it is null.
     */
    private var container: LinearLayout? = null

    private lateinit var viewModel: OoiChallengesViewModel
    private lateinit var ooiId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Failing here when the argument is missing means the lateinit ooiId is always set before
        // onActivityCreated reads it.
        ooiId = arguments?.getString("ooi_id")
            ?: throw IllegalArgumentException("Must not be started without ooiId argument")

        viewModel = ViewModelProvider(this).get(OoiChallengesViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each emission of the loaded list calls onChanged on this fragment for as long as the
        // lifecycle owner is active.
        viewModel.loadChallenges(ooiId).observe(lifecycleOwner(), this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.container = LinearLayout(getContext()).apply {
            orientation = LinearLayout.VERTICAL
            setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
        }

        return this.container!!
    }

    /**
     * A null emission is ignored and leaves the current views unchanged.
     */
    override fun onChanged(badgeImages: List<OoiDetailed>?) {
        if (badgeImages != null) populateChallenges(badgeImages)
    }

    private fun populateChallenges(ooiDetailedList: List<OoiDetailed>) {
        // Entries that are not Challenge instances are dropped. If none remain, nothing is added:
        // no row, no divider and no click listener.
        val challenges = ooiDetailedList.mapNotNull { it as? Challenge }

        if (challenges.isEmpty()) return

        val sideMarginPx = dpToPx(requireContext(), 16f)
        val topBottomMarginPx = dpToPx(requireContext(), 12f)

        // Two or more challenges use the wrapping badge grid, and exactly one uses the detailed
        // row, so the loop in the else branch runs once.
        if (challenges.size > 1) {
            val verticalLayout = FlexboxLayout(context).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
                alignItems = AlignItems.BASELINE

                setPadding(sideMarginPx, topBottomMarginPx, sideMarginPx, topBottomMarginPx)
            }

            for (challenge in challenges) {
                // A challenge with no first badge image is skipped entirely. For example, three
                // challenges where one lacks an image give two badges.
                val imageId =
                    challenge.profileBadges?.firstOrNull()?.images?.firstOrNull()?.id ?: continue

                val sizePx = dpToPx(requireContext(), 36f)

                val imageView = ImageView(context).apply {
                    // The 12dp vertical margin doubles as the gap to the right of each badge.
                    layoutParams =
                        FlexboxLayout.LayoutParams(sizePx, sizePx).apply { rightMargin = topBottomMarginPx }
                }

                verticalLayout.addView(imageView)

                // Both the placeholder and a failed load show the default badge. The image is
                // cropped to a circle and loaded at low priority.
                OAGlide.with(requireContext()).load(OAImage.builder(imageId).build())
                    .placeholder(com.zendelix.zugspitzregion.R.drawable.ic_badge_default)
                    .error(com.zendelix.zugspitzregion.R.drawable.ic_badge_default)
                    .circleCrop()
                    .priority(Priority.LOW)
                    .into(imageView)
            }

            container?.addView(
                verticalLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            val horizontalLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                setVerticalGravity(Gravity.CENTER_VERTICAL)

                setPadding(sideMarginPx, topBottomMarginPx, sideMarginPx, topBottomMarginPx)
            }

            for (challenge in challenges) {
                // In this branch a missing image does not skip the challenge. The ImageView is
                // still added, but nothing is loaded into it.
                val imageId =
                    challenge.profileBadges?.firstOrNull()?.images?.firstOrNull()?.id

                val sizePx = dpToPx(requireContext(), 36f)

                val imageView = ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
                }

                horizontalLayout.addView(imageView, sizePx, sizePx)

                if (imageId != null) OAGlide.with(requireContext()).load(OAImage.builder(imageId).build())
                    .placeholder(com.zendelix.zugspitzregion.R.drawable.ic_badge_default)
                    .circleCrop()
                    .priority(Priority.LOW)
                    .into(imageView)

                // 20dp of padding separates the title from the badge and 4dp from the trailing
                // control. Long titles are cut to one line with an ending ellipsis.
                val textView = TextView(context).apply {
                    text = challenge.title
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    setPadding(dpToPx(context, 20f), 0, dpToPx(context, 4f), 0)
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 1
                }

                // Weight 1 lets the title take the leftover width, which pushes the trailing
                // control to the row's end.
                horizontalLayout.addView(
                    textView,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { weight = 1f }
                )

                // With no participant progress, no trailing control is added.
                val percentage = challenge.challengeParticipant?.progress?.percentageCompleted

                if (percentage != null) {
                    // The rounded value picks the control: 99.5 rounds to 100 and shows the done
                    // button, while 99.4 rounds to 99 and shows the progress button.
                    if (percentage.roundToInt() >= 100) {
                        // The theme wrapper applies the button style, since no attribute set is
                        // passed.
                        StandardButton(
                            ContextThemeWrapper(
                                context,
                                com.zendelix.zugspitzregion.R.style.AppTheme_Base_BlueGrayButton
                            ),
                            null
                        ).apply {
                            horizontalLayout.addView(
                                this,
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )

                            gravity = Gravity.CENTER
                            textAlignment = View.TEXT_ALIGNMENT_CENTER

                            text = resources.getString(R.string.done)
                            setCompoundDrawablesRelativeWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    context,
                                    com.zendelix.zugspitzregion.R.drawable.ic_checkmark_white_24dp
                                ), null, null, null
                            )
                        }
                    } else {
                        // The 80×30dp progress button shows the rounded percentage. The 0 fallback
                        // only applies if the value is null, which this branch has already ruled
                        // out.
                        ProgressIndicatorButton(requireContext()).apply {
                            horizontalLayout.addView(
                                this,
                                LinearLayout.LayoutParams(
                                    dpToPx(requireContext(), 80f),
                                    dpToPx(requireContext(), 30f)
                                )
                            )

                            setPercentage(
                                challenge.challengeParticipant?.progress?.percentageCompleted?.roundToInt() ?: 0
                            )
                        }
                    }
                }
            }

            container?.addView(
                horizontalLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // Inflating with the container as parent attaches the divider below the row just added.
        View.inflate(context, com.zendelix.zugspitzregion.R.layout.view_divider_line, container)

        // The whole root is clickable, and the listener captures the filtered challenge list from
        // this call.
        container?.setOnClickListener { openChallenges(challenges, this, it) }
    }

    private fun openChallenges(challenges: List<Challenge>, fragment: ChallengeBadgesFragment, v: View) {
        // A single challenge opens its detail screen by id and type. Otherwise a list screen
        // titled with the challenges string shows all the ids. If navigator() returns null,
        // nothing happens.
        if (challenges.size == 1) {
            fragment.navigator()
                ?.showFragment(OoiDetailFragment.newInstanceForId(challenges[0].id, challenges[0].type), null)
        } else {
            fragment.navigator()
                ?.showFragment(
                    ListFragmentFactory.newInstance(
                        getString(R.string.challenges),
                        ListConfig.builder()
                            .setIds(CollectionUtils.asIdList(challenges))
                    ),
                    null
                )
        }
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(ooiId: String): ChallengeBadgesFragment {
            // The id is stored under the same key that onCreate reads, so fragments built here
            // pass that check.
            return ChallengeBadgesFragment().apply {
                arguments = Bundle().apply { putString("ooi_id", ooiId) }
            }
        }
    }
}
