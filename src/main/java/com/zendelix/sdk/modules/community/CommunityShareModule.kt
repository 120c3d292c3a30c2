package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Content that others shared with the user.
 */
interface CommunityShareModule : BaseModule {

    /**
     * The item of that id (and type, when given) as shared with the share token, which lets the
     * server show it even where it is not public.
     */
    fun load(id: String, type: OoiType?, shareToken: String, cachingOptions: CachingOptions?): BaseRequest<OoiDetailed>
}
