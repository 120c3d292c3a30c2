/*
 * Unwraps a community result holding connected accounts into the plain list, passing its data
 * through unchanged, null included.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.ooi.ConnectedAccount

internal object ConnectedAccountsExtractor : (CommunityResult<List<ConnectedAccount>>) -> List<ConnectedAccount>? {
    override fun invoke(result: CommunityResult<List<ConnectedAccount>>): List<ConnectedAccount>? {
        return result.data
    }
}
