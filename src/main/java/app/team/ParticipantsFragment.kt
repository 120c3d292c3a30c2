/*
 * Lists a trip's participants as plain text rows under a header and names the organizer with a
 * separate string. newInstance serialises the participant list to JSON and stores it in the
 * arguments. onCreateView parses it back with the SDK's shared Jackson mapper and builds all views
 * in code, with no layout resource.
 */
package app.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.TeamActivityParticipant
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * The participants of a joint trip, the organizer marked, as a module of the trip's page.
 */
class ParticipantsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val padding = DimensionUtils.dpToPx(context, 16f)
        val header = TextView(context)
        header.setText(R.string.team_activity_participants)
        header.setPadding(padding, padding, padding, padding / 2)
        layout.addView(header)
        val authorId = arguments?.getString(ARG_AUTHOR_ID)
        for (participant in participants()) {
            val row = TextView(context)
            // A participant is marked only when its id is non-null and equals the author id, so a
            // missing author id or participant id marks no one.
            row.text = if (participant.id != null && participant.id == authorId) {
                getString(R.string.team_activity_organizer, participant.name)
            } else {
                participant.name
            }
            // Each row uses the 16 dp side padding with half of it above and below, matching the
            // header's bottom gap.
            row.setPadding(padding, padding / 2, padding, padding / 2)
            layout.addView(row)
        }
        return layout
    }

    private fun participants(): List<TeamActivityParticipant> {
        val json = arguments?.getString(ARG_PARTICIPANTS) ?: return emptyList()
        // The TypeReference keeps the list's element type for Jackson at runtime; without it the
        // items would not come back as TeamActivityParticipant.
        return ObjectMappers.sharedMapper.readValue(json, object : TypeReference<List<TeamActivityParticipant>>() {})
    }

    companion object {
        private const val ARG_ID = "ooi_id"
        private const val ARG_PARTICIPANTS = "participants"
        private const val ARG_AUTHOR_ID = "author_id"
        private const val ARG_CAN_MANAGE = "can_manage"

        fun newInstance(
            teamActivityId: String,
            participants: List<TeamActivityParticipant>?,
            authorId: String?,
            canManage: Boolean
        ): ParticipantsFragment = ParticipantsFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ID, teamActivityId)
                // A null list is stored as an empty JSON array, so the view then shows only the
                // header.
                putString(ARG_PARTICIPANTS, ObjectMappers.sharedMapper.writeValueAsString(participants.orEmpty()))
                putString(ARG_AUTHOR_ID, authorId)
                putBoolean(ARG_CAN_MANAGE, canManage)
            }
        }
    }
}
