/*
 * Builds a form in code with title and start date fields and a save button. Saving needs the tour
 * id from the arguments and builds a TeamActivity, using defaults for blank fields. It then
 * creates the item in the team activities repository, and the asynchronous callback requests a
 * sync and swaps this screen for the new item's detail page.
 */
package ui

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.ui.OoiDetailFragment
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * Plans a joint trip on a tour: its title and start date. Saving stores the trip on the device,
 * requests its synchronisation, and opens its page in place of this one.
 */
class CreateTeamActivityFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = DimensionUtils.dpToPx(context, 16f)
        val title = EditText(context).apply { setHint(R.string.title) }
        // The input type only chooses the keyboard. The text is passed on as typed, with no
        // parsing or checking here.
        val startDate = EditText(context).apply {
            setHint(R.string.team_activity_start_date)
            inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
        }
        val save = Button(context).apply {
            setText(R.string.save)
            setOnClickListener { save(title.text.toString(), startDate.text.toString()) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(title)
            addView(startDate)
            addView(save)
        }.also { setupRootView(it) }
    }

    private fun save(title: String, startDate: String) {
        // Without a tour id, the button does nothing and shows nothing.
        val tourId = requireArguments().getString(ARG_TOUR_ID) ?: return
        // A blank title falls back to the screen's own title string, and a blank start date
        // becomes null; for example, "  " is empty after trim.
        val teamActivity = TeamActivity.builder()
            .type(OoiType.TEAM_ACTIVITY)
            .title(title.trim().ifEmpty { getString(R.string.page_title_team_activity) })
            .startDate(startDate.trim().ifEmpty { null })
            .relatedTourId(tourId)
            .build()
        val manager = RepositoryManager.instance(requireContext())
        manager.teamActivities.create(teamActivity).async { created ->
            // Sent to the server as the editors' new items are.
            manager.requestSync(Repository.Type.TEAM_ACTIVITIES)
            val navigator = navigator()
            // The callback can arrive after the fragment has left the screen, so isAdded and a
            // non-null navigator are checked before navigating. A failed or id-less creation
            // leaves the form shown, although the sync has already been requested.
            if (created?.id != null && isAdded && navigator != null) {
                // Popping first replaces this form with the detail page, so going back from the
                // detail page skips the form.
                navigator.popBackStack()
                navigator.showFragment(OoiDetailFragment.newInstanceForId(created.id, OoiType.TEAM_ACTIVITY), null)
            }
        }
    }

    companion object {
        private const val ARG_TOUR_ID = "tour_id"

        @JvmStatic
        fun newInstance(tourId: String): CreateTeamActivityFragment = CreateTeamActivityFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TOUR_ID, tourId)
                putInt("module_title_id", R.string.page_title_team_activity)
            }
        }
    }
}
