package com.zendelix.sdk.utils

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.buddybeacon.UserSuggestQuery
import com.zendelix.sdk.modules.BuddyBeaconModule
import com.zendelix.sdk.objects.buddybeacon.UserSuggestion

/**
 * Looks up users by name as the user types; texts shorter than [MIN_LENGTH] letters are not sent.
 */
class UserTypeAheadRequester(private val buddyBeacon: BuddyBeaconModule) :
    ContinuousRequester<UserSuggestQuery, List<UserSuggestion>>() {

    override fun createRequest(query: UserSuggestQuery): BaseRequest<List<UserSuggestion>> = buddyBeacon.suggestUsers(query)

    override fun accepts(query: UserSuggestQuery): Boolean = (query.query?.trim()?.length ?: 0) >= MIN_LENGTH

    companion object {
        const val MIN_LENGTH = 2
    }
}
