package content

import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * Questions about content items that screens ask before showing them.
 */
object OoiUtils {

    /**
     * A deleted item is kept only to be synchronised away; screens don't offer it.
     */
    @JvmStatic
    fun isHidden(ooi: OoiSnippet): Boolean = ooi.meta?.workflow == Meta.WorkflowState.DELETED
}
