/*
 * Hands out four lazily created LiveData sources for social-group screens: the groups list, their
 * filter snippets, recommendations and one group's participants. Each is built on first request
 * with the sync-reset actions and the social-group repository's create, update and delete
 * broadcast filters. It is started once and cached in its field, so later calls return the same
 * object. refresh forwards to every source built so far and skips those never requested.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import app.category.ApplicationLiveData

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.ooi.SocialGroupParticipant
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup

class SocialGroupsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each field is null until its getter is first called. This class never sets a field back to
     * null after a source has been stored.
     */
    private var socialGroups: ApplicationLiveData<List<SocialGroup>>? = null
    private var recommendations: ApplicationLiveData<List<OoiSnippet>>? = null
    private var socialGroupSnippets: ApplicationLiveData<List<OoiSnippet>>? = null
    private var participants: ApplicationLiveData<List<SocialGroupParticipant>>? = null

    fun getSocialGroupSnippets(): LiveData<List<OoiSnippet>> {
        return socialGroupSnippets ?: run {
            socialGroupSnippets =
                    SocialGroupSnippetsLiveData(
                        getApplication(),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*")
                    )

            // start() runs only on the first-build path. On later calls the elvis operator returns
            // the cached instance without starting it again.
            socialGroupSnippets!!.also { it.start() }
        }
    }

    fun getSocialGroups(): LiveData<List<SocialGroup>> {
        return socialGroups ?: run {
            socialGroups =
                    SocialGroupsLiveData(
                        this,
                        getApplication(),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*")
                    )

            socialGroups!!.also { it.start() }
        }
    }

    /**
     * The first non-null id decides the group. Once participants is set, the cached source is
     * returned for every later call, so getParticipants("b") after getParticipants("a") still
     * yields group "a"'s participants. With a null id and nothing cached, nothing is built and
     * null is returned, which leaves the next call free to build one.
     */
    fun getParticipants(id: String?): ApplicationLiveData<List<SocialGroupParticipant>>? {
        return participants
            ?: run {
                participants = id?.let { SocialGroupParticipantsLiveData(
                    this,
                    it,
                    getApplication(),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*")
                ) }

                // Uses ?. instead of !! because participants stays null when id was null; in that
                // case the run block returns null.
                participants?.also { it.start() }
            }

    }

    fun getRecommendations(): LiveData<List<OoiSnippet>> {
        return recommendations ?: run {
            recommendations =
                    SocialGroupRecommendationsLiveData(
                        getApplication(),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
                        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*")
                    )

            recommendations!!.also { it.start() }
        }
    }

    /**
     * Refreshes in the order groups, snippets, recommendations, participants. Unlike the other
     * view models, this one has no loadCached counterpart.
     */
    fun refresh() {
        socialGroups?.refresh()
        socialGroupSnippets?.refresh()
        recommendations?.refresh()
        participants?.refresh()
    }
}
