package app.category

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Comment

/**
 * Edits one comment (or review, question, answer) of the user's, backed by the comments repository: the one of [ooiId], or a new
 * one made from [initialArgs].
 */
class CommentLiveData(application: Application, ooiId: String?, initialArgs: Bundle?) :
        OoiEditViewModel<Comment>(
                application,
                RepositoryManager.instance(application).comments,
                null,
                ooiId,
                initialArgs,
                arrayOf(IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_RESET),
                        IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET),
                        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.COMMENTS, ooiId ?: Repository.Broadcast.ANY_ID),
                        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.COMMENTS, ooiId ?: Repository.Broadcast.ANY_ID))
        ) {

    override fun applyChanges(data: Comment, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Comment {
        return data.newBuilder().apply(changeBlock).build()
    }
}
