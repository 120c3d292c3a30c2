/*
 * Shows two track carousels for one challenge: the tracks the participant added and the tracks
 * marked invalid. The challenge id comes from the "ooi_id" argument that newInstance sets, and
 * onCreate reads it together with the ChallengeViewModel. onCreateView inflates the layout and
 * keeps the divider view, and onActivityCreated starts observing the challenge. Each emitted
 * Challenge goes through onChanged to showTracks, which replaces both carousel child fragments in
 * a single transaction and shows or hides the divider.
 */
package app.challenges

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.viewmodel.ChallengeViewModel
import formatting.OoiFormatter
import com.zendelix.navigation.R as NavR
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.content.verbose.views.DividerView
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import fe.CarouselFragment
import fe.ListConfig
import knowledge.KnowledgePageFragment
import binding.ViewBinding as ViewBinderFactory
import utils.FragmentUtils
import app.menu.OoiNavigator

class ChallengeTracksFragment : BaseFragment(),
    ListConfig.SnippetSelectionListener, CarouselFragment.Listener, Observer<Challenge> {

    companion object {

        @JvmStatic
        fun newInstance(ooiId: String): ChallengeTracksFragment {
            val args = Bundle().apply {
                putInt("module_title_id", NavR.string.challenges_tracks)
                putString("ooi_id", ooiId)
            }

            return ChallengeTracksFragment().apply { arguments = args }
        }

    }

    /**
     * Set in onCreate from the "ooi_id" argument; onActivityCreated needs it, so onCreate must run
     * first.
     */
    private lateinit var challengeId: String
    private lateinit var viewModel: ChallengeViewModel
    private lateinit var formatter: OoiFormatter
    private lateinit var tracksAdapter: ChallengeUtils
    /**
     * Null until onCreateView runs; while it is null, showTracks leaves the divider alone.
     */
    private var dividerView: DividerView? = null

    /**
     * Of the two carousels, only the disqualified-tracks one is built with setHasHelp(true), so
     * its help click opens the disqualified-tracks knowledge page with a close action.
     */
    override fun onHelpClicked(sender: CarouselFragment?) {
        OoiNavigator.showKnowledgePageWithTag(
            this,
            KnowledgePageFragment.Config(OoiNavigator.HelpPage.CHALLENGES_DISQUALIFIED_TRACKS,
                KnowledgePageFragment.Action.CLOSE))
    }

    /**
     * Called on every challenge update. The replace calls use fixed container ids and tags, so a
     * later update swaps out the old carousels instead of stacking new ones.
     */
    private fun showTracks(challenge: Challenge?) {
        // Show the tracks list
        val tracksTransaction = childFragmentManager.beginTransaction()

        val myTracks = challenge?.challengeParticipant?.addedTracks?.toList()
        val qualifiedIds = CollectionUtils.asIdList(myTracks)
        tracksTransaction.replace(R.id.challenge_qualified_tracks_container,
            CarouselFragment.builder()
                .showHeader(true)
                .showHeader(true)
                .listArguments(createListBuilder(qualifiedIds))
                .build(), "qualified_tracks_fragment")

        val invalidTracks = challenge?.challengeParticipant?.invalidTracks
        // Example: two invalid tracks make the divider VISIBLE and zero make it GONE. A null list,
        // which also happens when the challenge or participant is null, keeps the divider's
        // current visibility.
        invalidTracks?.let {
            dividerView?.visibility = if (it.size > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        val invalidTracksIds = CollectionUtils.asIdList(invalidTracks?.toList())
        tracksTransaction.replace(R.id.my_challenges_disqualified_tracks_container,
            CarouselFragment.builder()
                .title(getString(NavR.string.challenges_otherRejectedTracks))
                .setHelpTitle(NavR.string.help_title)
                .setHasHelp(true)
                .showHeader(true)
                .showHeader(true)
                .listArguments(createListBuilder(invalidTracksIds))
                .build(), "disqualified_tracks_fragment")


        // When FragmentUtils.isAlive reports false, the built transaction is dropped; the next
        // emitted challenge builds a new one.
        if (FragmentUtils.isAlive(this)) {
            tracksTransaction.commit()
        }
    }

    private fun createListBuilder(ids: List<String>): ListConfig.OoiListArguments {
        return ListConfig.builder()
            .setIds(ids)
            .setOrientation(RecyclerView.VERTICAL)
    }

    /**
     * Observing with viewLifecycleOwner ties delivery to the view's lifetime, so onChanged only
     * touches the carousels and the divider while the view exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.challenge(challengeId).observe(viewLifecycleOwner, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fails fast: without an id, there is no challenge to observe.
        challengeId = arguments?.getString("ooi_id")
            ?: throw IllegalArgumentException(
                "Must not be started without ooiId argument")
        viewModel = ViewModelProvider(this)[ChallengeViewModel::class.java]
        formatter = OoiFormatter.create(requireContext())
        tracksAdapter = ChallengeUtils(requireContext())

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View?
    {
        val binding =
            ViewBinderFactory.inflate(R.layout.fragment_challenge_related_tracks_module, inflater, container)
        setupToolbar(binding.findView(R.id.toolbar))
        val layout: LinearLayout = binding.findView(R.id.challenge_track_content_container)
        dividerView = binding.findView(R.id.divider)
        val rootView = binding.root
        setupRootView(layout)

        return rootView
    }

    override fun onChanged(value: Challenge?) {
        showTracks(value)
    }

    override fun onSnippetSelected(sender: ListConfig, snippet: OoiSnippet) {
        OoiNavigator.openSnippetFromFragment(sender, snippet)
    }
}
