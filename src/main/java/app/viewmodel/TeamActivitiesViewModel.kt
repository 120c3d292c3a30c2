/*
 * Holds three lazily created loaders: team activities, the participants of one activity, and
 * team-activity recommendations. Each is built with the same intent filters for sync resets and
 * team-activity create, update and delete broadcasts. Each getter stores its loader before
 * starting it, and onCleared, refresh and reload act only on loaders already created. load fetches
 * with default caching, while refresh passes CachingOptions with Policy.UPDATE. The activities
 * loader is an inner class so it can reach the view model's application for RepositoryManager; the
 * other two fetch through oax().
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.TeamActivitiesRepositoryQuery
import com.zendelix.sdk.objects.ooi.TeamActivityParticipant
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity

class TeamActivitiesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each field stays null until its getter first runs, then holds the same instance until the
     * view model is cleared.
     */
    private var recommendations: ApplicationLiveData<List<OoiSnippet>>? = null
    private var activities: ApplicationLiveData<List<TeamActivity>>? = null
    private var participants: ApplicationLiveData<List<TeamActivityParticipant>>? = null

    override fun onCleared() {
        super.onCleared()

        // Stops every loader that was created; null fields are skipped.
        recommendations?.stop()
        activities?.stop()
        participants?.stop()
    }

    fun getActivities(): LiveData<List<TeamActivity>> {
        // Created on the first call only and stored before start, so later calls, refresh and
        // reload all reach this instance.
        return activities ?: TeamActivitiesLoader(getApplication(), arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
        )).also {
            activities = it
            it.start()
        }
    }

    /**
     * Returns null only when no participants loader exists yet and activityId is null; once a
     * loader is stored, it is returned.
     */
    fun getParticipants(activityId: String?): ApplicationLiveData<List<TeamActivityParticipant>>? {
        return participants ?: activityId?.let {
            ParticipantsLoader(activityId, getApplication(), arrayOf(
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
            )).also {
                participants = it
                it.start()
            }
        }
    }

    fun getRecommendations(): LiveData<List<OoiSnippet>> {
        return recommendations ?: RecommendationsLoader(getApplication(), arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, "*"),
        )).also {
            recommendations = it
            it.start()
        }
    }

    /**
     * Loaders not yet created are skipped, so calling this before any getter has no effect.
     */
    fun refresh() {
        recommendations?.refresh()
        activities?.refresh()
        participants?.refresh()
    }

    /**
     * Same as refresh, but through each loader's load, which uses default caching.
     */
    fun reload() {
        recommendations?.load()
        activities?.load()
        participants?.load()
    }

    /**
     * Both methods run the same query from an empty builder; refresh differs only in passing the
     * UPDATE caching policy.
     */
    private inner class TeamActivitiesLoader(application: Application, filters: Array<IntentFilter>)
        : ApplicationLiveData<List<TeamActivity>>(application, filters) {

        override fun load() {
            RepositoryManager.instance(this@TeamActivitiesViewModel.getApplication<Application>()).teamActivities
                    .loadTeamActivities(TeamActivitiesRepositoryQuery.builder().build())
                    .async {
                        // The list is assigned as returned, null included.
                        value = it
                    }
        }

        override fun refresh() {
            RepositoryManager.instance(this@TeamActivitiesViewModel.getApplication<Application>()).teamActivities
                    .loadTeamActivities(TeamActivitiesRepositoryQuery.builder().build(),
                            CachingOptions.builder().policy(CachingOptions.Policy.UPDATE)
                                    .build())
                    .async {
                        value = it
                    }
        }
    }

    /**
     * Fetches the full team activity and publishes only its participants list.
     */
    private class ParticipantsLoader(private val activityId: String, application: Application, filters: Array<IntentFilter>)
        : ApplicationLiveData<List<TeamActivityParticipant>>(application, filters) {

        override fun load() {
            oax().contents().loadTeamActivity(activityId)
                .async {
                    // A null activity yields a null list.
                    value = it?.participants
                }
        }

        override fun refresh() {
            // Unlike the other refresh methods, this one also sets maxStale on the options.
            val options = CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .maxStale(-1)
                    .build()
            oax().contents().loadTeamActivity(activityId, options)
                .async {
                    value = it?.participants
                }
        }
    }

    /**
     * Queries user recommendations limited to the TEAM_ACTIVITIES type; refresh repeats the same
     * query with the UPDATE policy.
     */
    private class RecommendationsLoader(application: Application, filters: Array<IntentFilter>)
        : ApplicationLiveData<List<OoiSnippet>>(application, filters) {

        override fun load() {
            oax().communityX().recommendations()
                    .findOoiSnippets(UserRecommendationsQuery.builder().type(UserRecommendationsQuery.Type.TEAM_ACTIVITIES).build())
                .async { result ->
                        value = result
                    }
        }

        override fun refresh() {
            oax().communityX().recommendations()
                    .findOoiSnippets(UserRecommendationsQuery.builder().type(UserRecommendationsQuery.Type.TEAM_ACTIVITIES).build(),
                            CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build())
                .async { result ->
                        value = result
                    }
        }
    }

}
