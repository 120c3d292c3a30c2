/*
 * Edits comments through OoiEditViewModel. createRepository backs the editor with a
 * CommentLiveData, and editDetailed applies a change to a builder of the current comment, then
 * writes the built result back.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.CommentLiveData
import app.category.RepositoryLiveData
import app.livedata.LiveDataUtils
import com.zendelix.sdk.objects.ooi.verbose.Comment

class CommentViewModel(application: Application) : OoiEditViewModel<Comment, Comment.Builder>(application) {

    override fun createRepository(
            application: Application,
            id: String?,
            fragmentArgs: Bundle?,
            initialArgs: Bundle?
    ): RepositoryLiveData<Comment> {
        return CommentLiveData(application, id, initialArgs)
    }

    override fun editDetailed(block: (Comment.Builder, Comment) -> Unit) {
        // Reads the current comment once; if it is null, block never runs and nothing is updated.
        LiveDataUtils.observeOnce(repositoryLiveData) { comment ->
            comment?.let {
                val builder = it.newBuilder()
                // block gets both the builder and the unchanged original, so it can read old
                // fields while setting new ones.
                block(builder, it)
                repositoryLiveData.update(builder.build())
            }
        }
    }

}
