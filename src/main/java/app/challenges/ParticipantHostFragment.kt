package app.challenges

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ChallengeParticipantViewModel
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.showcase.framework.BaseFragment
import ec.DimensionUtils
import overlayfilter.PagedResult

/**
 * The leaderboard of a challenge: its participants by position. In compact form (a module of the
 * challenge's page) only the first places show. A tap on a participant tells the nearest
 * [ParticipantActionListener].
 */
class ParticipantHostFragment : BaseFragment() {

    /**
     * The arguments of a leaderboard: the challenge and whether it is shown in compact form.
     */
    class Builder internal constructor() {
        private val arguments = Bundle()

        fun challengeId(challengeId: String): Builder = apply { arguments.putString(ARG_CHALLENGE_ID, challengeId) }

        fun compact(compact: Boolean): Builder = apply { arguments.putBoolean(ARG_COMPACT, compact) }

        fun build(): ParticipantHostFragment = ParticipantHostFragment().also { it.arguments = Bundle(arguments) }
    }

    private lateinit var rows: LinearLayout
    private var listener: ParticipantActionListener? = null

    fun newBuilder(): Builder = Builder()

    /**
     * Tells [listener] of taps on participants instead of the nearest one found.
     */
    fun setListener(listener: ParticipantActionListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rows = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        return rows
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        data()?.observe(viewLifecycleOwner) { result -> show(result) }
    }

    /**
     * Loads the leaderboard again.
     */
    fun refresh() {
        data()?.refresh()
    }

    private fun data() = ViewModelProvider(this).get(ChallengeParticipantViewModel::class.java)
        .getOrCreateData(Bundle().apply { putString("ooi_id", arguments?.getString(ARG_CHALLENGE_ID)) })

    private fun show(result: PagedResult<ChallengeParticipant>?) {
        rows.removeAllViews()
        val participants = result?.items.orEmpty()
        val shown = if (arguments?.getBoolean(ARG_COMPACT) == true) participants.take(COMPACT_COUNT) else participants
        val padding = DimensionUtils.dpToPx(requireContext(), 16f)
        for (participant in shown) {
            val row = TextView(requireContext())
            row.text = "${participant.leaderboardPosition}. ${participant.user?.name.orEmpty()}"
            row.setPadding(padding, padding / 2, padding, padding / 2)
            val author = participant.user
            if (author != null) {
                row.setOnClickListener {
                    (listener ?: findListener(this, ParticipantActionListener::class.java))?.onParticipantAction(this, participant, author)
                }
            }
            rows.addView(row)
        }
    }

    companion object {
        private const val ARG_CHALLENGE_ID = "challenge_id"
        private const val ARG_COMPACT = "compact"
        private const val COMPACT_COUNT = 5
    }
}
