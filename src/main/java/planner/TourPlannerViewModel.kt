package planner

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.objects.ooi.verbose.Tour

/**
 * The tour being planned, kept for the activity while the planner and the editor it saves through
 * are open. [reset] drops it once the plan is saved or deleted, so the planner starts afresh.
 */
class TourPlannerViewModel(application: Application) : AndroidViewModel(application) {

    private val plannedTour = MutableLiveData<Tour?>()

    val tour: LiveData<Tour?>
        get() = plannedTour

    fun reset() {
        plannedTour.value = null
    }

    /**
     * Whether a plan is in progress, so that leaving the app asks first.
     */
    fun shouldShowExitDialog(): Boolean = plannedTour.value != null
}
