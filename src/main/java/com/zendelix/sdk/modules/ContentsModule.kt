package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * Content items by id, in the order of the ids; unknown ids are left out. A typed load answers
 * null (or leaves an item out of a list) where the item is of another kind.
 */
interface ContentsModule : BaseModule {

    fun loadOoiSnippets(ids: List<String>): BaseRequest<List<OoiSnippet>>

    fun loadOoiSnippets(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<OoiSnippet>>

    fun loadOoiSnippet(id: String): BaseRequest<OoiSnippet>

    fun loadOois(ids: List<String>): BaseRequest<List<OoiDetailed>>

    fun loadOois(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<OoiDetailed>>

    /**
     * One item; with a [type], only an item of that kind.
     */
    fun loadOoi(id: String, type: OoiType?, cachingOptions: CachingOptions?): BaseRequest<OoiDetailed>

    fun loadTour(id: String): BaseRequest<Tour>

    fun loadTour(id: String, cachingOptions: CachingOptions?): BaseRequest<Tour>

    fun loadChallenge(id: String): BaseRequest<Challenge>

    fun loadTeamActivity(id: String): BaseRequest<TeamActivity>

    fun loadTeamActivity(id: String, cachingOptions: CachingOptions?): BaseRequest<TeamActivity>

    fun loadImages(ids: List<String>): BaseRequest<List<Image>>

    fun loadUsers(ids: List<String>): BaseRequest<List<User>>

    fun loadUsers(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<User>>

    /**
     * The avalanche reports of these regions' report ids; all of the project's reports for no ids.
     */
    fun loadAvalancheReports(ids: List<String>): BaseRequest<List<AvalancheReport>>

    fun loadAvalancheReports(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<AvalancheReport>>

    fun related(): ContentsRelatedModule

    fun availability(): ContentsAvailabilityModule
}
