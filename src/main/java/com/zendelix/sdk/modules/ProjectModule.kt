package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.project.ContentType
import com.zendelix.sdk.objects.project.ProjectPage

/**
 * What the project (this app's region) offers: its kinds of content and its pages.
 */
interface ProjectModule : BaseModule {

    fun contentTypes(): BaseRequest<List<ContentType>>

    fun loadPage(type: ProjectPage.Type): BaseRequest<ProjectPage>

    fun loadPage(type: ProjectPage.Type, cachingOptions: CachingOptions?): BaseRequest<ProjectPage>
}
