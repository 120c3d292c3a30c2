package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.project.ContentType
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.sdk.objects.project.menu.Menu

/**
 * What the project (this app's region) offers: its kinds of content, its menu and its pages.
 */
interface ProjectModule : BaseModule {

    fun contentTypes(): BaseRequest<List<ContentType>>

    /**
     * The project's own menu entries, in order.
     */
    fun menu(): BaseRequest<List<Menu>>

    fun loadPage(type: ProjectPage.Type): BaseRequest<ProjectPage>

    fun loadPage(type: ProjectPage.Type, cachingOptions: CachingOptions?): BaseRequest<ProjectPage>
}
