/*
 * Plugs social groups into the shared title-and-description form: the base class loads, validates,
 * saves and closes, while these overrides choose the repository and build the group to store.
 */
package ui

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.zugspitzregion.R

/**
 * The form for a group the user leads: its name and description.
 */
class SocialGroupEditFragment : TitleTextEditFragment<SocialGroup>() {

    override fun repository(manager: RepositoryManager): Repository<SocialGroup> = manager.socialGroups

    /**
     * A new group gets its type set to SOCIAL_GROUP explicitly.
     */
    override fun newItem(title: String, description: String): SocialGroup =
        SocialGroup.builder().type(OoiType.SOCIAL_GROUP).title(title).description(description).build()

    /**
     * newBuilder starts from the loaded group, so all fields except title and description stay as
     * they were.
     */
    override fun changedItem(item: SocialGroup, title: String, description: String): SocialGroup =
        item.newBuilder().title(title).description(description).build()

    companion object {
        @JvmStatic
        fun newInstance(ooiId: String?): SocialGroupEditFragment =
            SocialGroupEditFragment().apply { arguments = TitleTextEditFragment.formArguments(ooiId, R.string.p3_social_group_edit) }

        // A null id leaves "ooi_id" null, so the form creates a new group.
        @JvmStatic
        fun create(): SocialGroupEditFragment = newInstance(null)
    }
}
