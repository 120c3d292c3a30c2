/*
 * Publishes the participant list of one social group, identified by groupId, from two different
 * sources. loadCached reads the group from the social-groups repository. refresh loads the group
 * as an OOI of type SOCIAL_GROUP through the contents API, with the UPDATE policy and
 * maxStale(-1). Both paths end by taking the group's participants, so observers get a list or
 * null.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter

import app.category.ApplicationLiveData

import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.SocialGroupParticipant
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup

class SocialGroupParticipantsLiveData(
        private val viewModel: SocialGroupsViewModel,
        private val groupId: String,
        application: Application,
        vararg filters: IntentFilter
) : ApplicationLiveData<List<SocialGroupParticipant>>(application, *filters) {

    override fun refresh() {
        client().contents().loadOoi(
            groupId,
            OoiType.SOCIAL_GROUP,
            CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE)
                .maxStale(-1)
                .build()
        ).async { deliverDetailedParticipants(this, it) }
    }

    override fun loadCached() {
        RepositoryManager.instance(viewModel.getApplication())
                .socialGroups
                .load(groupId)
                ?.async(ResultListener<SocialGroup> {
                    deliverGroupParticipants(this, it)
                })
    }

    companion object {

        private fun deliverGroupParticipants(model: SocialGroupParticipantsLiveData, socialGroup: SocialGroup?) {
            model.value = socialGroup?.participants
        }

        private fun deliverDetailedParticipants(model: SocialGroupParticipantsLiveData, detailed: OoiDetailed?) {
            // A result that is null, or an OoiDetailed that is not a SocialGroup, yields null
            // participants and clears the value.
            val socialGroup = detailed as? SocialGroup
            model.value = socialGroup?.participants
        }
    }
}
