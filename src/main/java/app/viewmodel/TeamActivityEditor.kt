package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.OoiRepositoryLiveData
import app.category.TeamActivityEditViewModel
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import app.livedata.LiveDataUtils

class TeamActivityEditor(application: Application)
    : OoiEditViewModel<TeamActivity, TeamActivity.Builder>(application) {

    override fun createRepository(
        application: Application,
        id: String?,
        fragmentArgs: Bundle?,
        initialArgs: Bundle?
    ): OoiRepositoryLiveData<TeamActivity> {
        return TeamActivityEditViewModel(application, id, initialArgs)
    }

    /**
     * Builds a modified copy of the current activity and saves it. The block gets the builder and
     * the unmodified activity.
     */
    override fun editDetailed(block: (TeamActivity.Builder, TeamActivity) -> Unit) {
        // The edit runs once, on the current activity, as in the other editors, and not again on
        // the values its own save produces.
        LiveDataUtils.observeOnce(repositoryLiveData) { currentData ->
            currentData?.run {
                newBuilder()
                        .apply { block(this, this@run) }
                        .build()
                        .also { repositoryLiveData.update(it) }
            }
        }
    }

}
