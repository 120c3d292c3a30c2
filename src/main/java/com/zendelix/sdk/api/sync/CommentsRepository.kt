package com.zendelix.sdk.api.sync

import android.os.Bundle
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.query.CommentsRepositoryQuery
import com.zendelix.sdk.api.sync.query.ConditionsRepositoryQuery
import com.zendelix.sdk.api.sync.query.TasksRepositoryQuery
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.utils.BundleUtils

/**
 * The user's comments (reviews, questions, answers, posts) on the device, each about one item.
 */
class CommentsRepository internal constructor(manager: RepositoryManager) :
    ContentRepository<Comment>(manager, Type.COMMENTS, OoiType.COMMENT, Comment::class.java) {

    override fun parentIdOf(item: Comment): String? = item.reference?.id

    fun loadComments(query: CommentsRepositoryQuery): BaseRequest<List<Comment>> = loadAll(query)

    /**
     * A new comment about the item that the editor's arguments name ("relatedOoi"), with their
     * label and, for a review, assessment.
     */
    override fun newItem(args: Bundle?): Comment = super.newItem(args).newBuilder().apply {
        BundleUtils.getRelatedOoi(args, "relatedOoi")?.let { reference(it) }
        (args?.getSerializable("label") as? Label)?.let { labels(setOf(it)) }
        args?.getDouble("assessment")?.takeIf { it > 0.0 }?.let { assessment(it) }
    }.build()

    /**
     * The user's own rating of an item: the id of their newest review of it that has a rating (the
     * review that the editors open again) and that rating (its assessment, the stars the editor
     * writes, before the rating the server gives); null when they rated it in none. Runs
     * where it is called (off the main thread).
     */
    fun getAssessmentFor(ooiId: String): Pair<String, Double>? = items()
        .filter { (it.reference?.id == ooiId || (it.reference?.id != null && it.reference?.id == manager.backendIdOf(ooiId))) && it.hasLabel(Label.REVIEW) }
        .firstNotNullOfOrNull { review -> (review.assessment ?: review.rating?.average)?.let { review.id to it } }
}

/**
 * The user's condition reports on the device, each about one item.
 */
class ConditionsRepository internal constructor(manager: RepositoryManager) :
    ContentRepository<Condition>(manager, Type.CONDITIONS, OoiType.CONDITION, Condition::class.java) {

    override fun parentIdOf(item: Condition): String? = item.reference?.id

    fun loadConditions(query: ConditionsRepositoryQuery): BaseRequest<List<Condition>> = loadAll(query)
}

/**
 * The user's tasks on the device, each about one item.
 */
class TasksRepository internal constructor(manager: RepositoryManager) :
    ContentRepository<Task>(manager, Type.TASKS, OoiType.TASK, Task::class.java) {

    override fun parentIdOf(item: Task): String? = item.reference?.id

    fun loadTasks(query: TasksRepositoryQuery): BaseRequest<List<Task>> = loadAll(query)
}
