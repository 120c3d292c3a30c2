package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.buddybeacon.UserSuggestQuery
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.sdk.objects.buddybeacon.UserSuggestion
import com.zendelix.sdk.objects.community.CommunityResult

/**
 * Sharing one's position with buddies: sending it, and reading the last positions that buddies
 * share with the signed-in user.
 */
interface BuddyBeaconModule : BaseModule {

    /**
     * The last position each of these users shares with the signed-in user; users who share none
     * are left out.
     */
    fun fetchLastLocations(userIds: List<String>): BaseRequest<CommunityResult<List<BuddyBeaconMessage>>>

    /**
     * Sends the signed-in user's position.
     */
    fun sendMessage(message: BuddyBeaconMessage): BaseRequest<CommunityResult<Boolean>>

    fun suggestUsers(query: UserSuggestQuery): BaseRequest<List<UserSuggestion>>
}
