/*
 * Supplies paged challenge participants to ResourceViewModel. canLoad checks for an ooi_id
 * argument, and createData builds a ChallengeParticipantList for that id.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.ChallengeParticipantList
import app.category.PagerLiveData
import com.zendelix.sdk.objects.ooi.ChallengeParticipant

/**
 * Loads the [ChallengeParticipant]s for the id given by the `ooi_id` argument.
 */
class ChallengeParticipantViewModel(application: Application) : ResourceViewModel<ChallengeParticipant>(application) {

    override fun canLoad(arguments: Bundle?): Boolean = arguments?.getString("ooi_id") !== null

    override fun createData(arguments: Bundle?): PagerLiveData<ChallengeParticipant>? {
        val challengeId = arguments?.getString("ooi_id")
        // Returns null when ooi_id is absent, which is the case canLoad rejects.
        return challengeId?.let {
            // show_preview falls back to false when the key is missing and when arguments is null.
            val wantChallengePreview = arguments?.getBoolean("show_preview", false) ?: false
            ChallengeParticipantList(getApplication(), 30, challengeId, wantChallengePreview)
        }
    }

}
