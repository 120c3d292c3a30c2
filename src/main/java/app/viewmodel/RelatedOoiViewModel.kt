/*
 * Builds one live list of items related to a parent id by loading comments, conditions and tasks
 * from the sync repositories and merging them newest first. loadRelated chooses which of the three
 * sources to query from the requested types. It gives each unrequested source a list that is
 * already empty, then feeds all three into a merged live data that emits only once every source
 * holds a value. Each source is built with intent filters for sync manager resets and for create,
 * update and delete broadcasts of its repository. The merged result is cached per parent id in
 * lastQuery, and createData and canLoad separately build a paged detail loader from bundle
 * arguments.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.category.ApplicationLiveData
import app.category.MergedLiveData
import app.category.OoiDetailLiveData
import app.category.PagerLiveData
import datasource.DataSource
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.CommentsRepositoryQuery
import com.zendelix.sdk.api.sync.query.ConditionsRepositoryQuery
import com.zendelix.sdk.api.sync.query.TasksRepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Task

class RelatedOoiViewModel(application: Application) : ResourceViewModel<OoiDetailed>(application) {

    // Last queried parent id and its merged live data, returned again for the same parent id.
    private var lastQuery: Pair<String, ApplicationLiveData<List<OoiDetailed>>>? = null

    /**
     * Returns the cached merged data when parentId matches the previous call, even if types differ
     * this time. Otherwise it cancels the previous merged data before building a new one.
     */
    fun loadRelated(parentId: String, types: Set<RelatedQuery.Type>): LiveData<List<OoiDetailed>> {
        // The local copy shadows the mutable property so the null check smart-casts and
        // first/second can be read without further null handling.
        val lastQuery = lastQuery
        if (lastQuery != null && lastQuery.first == parentId) {
            return lastQuery.second
        } else {
            lastQuery?.second?.cancel()
        }

        // Copying keeps the caller's set untouched. An empty set means every RelatedQuery.Type, so
        // {} expands to all comment types plus CONDITIONS and TASKS.
        val types = types.toMutableSet()
        if (types.isEmpty()) {
            types += RelatedQuery.Type.values()
        }

        val commentTypes = setOf(RelatedQuery.Type.COMMENTS, RelatedQuery.Type.REVIEWS, RelatedQuery.Type.QUESTIONS, RelatedQuery.Type.COMMUNITY_IMAGES)

        val comments = if (types.containsAny(commentTypes)) {
            // A label filter applies only when exactly one type was requested: {REVIEWS} gives
            // Label.REVIEW and {QUESTIONS} gives Label.QUESTION. {COMMENTS} alone, {REVIEWS,
            // QUESTIONS} or an expanded empty set load comments without a label.
            loadComments(parentId, if (types.size == 1) {
                if (types.contains(RelatedQuery.Type.REVIEWS)) Label.REVIEW else if (types.contains(RelatedQuery.Type.QUESTIONS)) Label.QUESTION else null
            } else null)
        } else {
            // Starting with an empty value rather than none lets the merge callbacks below proceed
            // without waiting on a source that was never queried.
            MutableLiveData<List<Comment>>().apply { value = emptyList() }
        }

        val conditions = if (types.contains(RelatedQuery.Type.CONDITIONS)) {
            loadConditions(parentId)
        } else {
            MutableLiveData<List<Condition>>().apply { value = emptyList() }
        }

        val tasks = if (types.contains(RelatedQuery.Type.TASKS)) {
            loadTasks(parentId)
        } else {
            MutableLiveData<List<Task>>().apply { value = emptyList() }
        }

        val mediator = MergedLiveData<List<OoiDetailed>>(getApplication())
        // Each callback merges only when the other two sources already have non-null values, so
        // nothing is emitted until all three have loaded. After that, a change in any one source
        // re-merges with the latest values of the others.
        mediator.addSource(comments) { commentList ->
            if (commentList != null) {
                val conditionList = conditions.value ?: return@addSource
                val taskList = tasks.value ?: return@addSource
                mediator.value = merge(commentList, conditionList, taskList)
            }
        }
        mediator.addSource(conditions) { conditionList ->
            if (conditionList != null) {
                val commentList = comments.value ?: return@addSource
                val taskList = tasks.value ?: return@addSource
                mediator.value = merge(commentList, conditionList, taskList)
            }
        }
        mediator.addSource(tasks) { taskList ->
            if (taskList != null) {
                val commentList = comments.value ?: return@addSource
                val conditionList = conditions.value ?: return@addSource
                mediator.value = merge(commentList, conditionList, taskList)
            }
        }
        mediator.propagateActive()

        // Stored after wiring so that a later call with the same parentId returns this same
        // instance.
        this.lastQuery = parentId to mediator
        return mediator
    }

    /**
     * True when the sets share at least one type; false whenever either set is empty.
     */
    private fun Set<RelatedQuery.Type>.containsAny(other: Set<RelatedQuery.Type>) = this.any { it in other }

    /**
     * Returns null, so no loader is created, when args is null or has no DataSource under
     * "ooi_data_source". force refresh defaults to false when absent.
     */
    override fun createData(args: Bundle?): PagerLiveData<OoiDetailed>? {
        if (args == null) return null

        val dataSource: DataSource = args.getParcelable("ooi_data_source") ?: return null
        val forceRefresh = args.getBoolean("force_refresh_on_initial_load", false)

        return OoiDetailLiveData(getApplication(), 10, dataSource, forceRefresh)
    }

    override fun canLoad(args: Bundle?): Boolean {
        // Uses the same key check as createData, so canLoad is true exactly when createData can
        // find its data source.
        return args?.getParcelable<DataSource>("ooi_data_source") != null
    }

    /**
     * Concatenates the three lists and returns a new sorted list. sortedWith is stable, so items
     * with equal timestamps keep the order comments, then conditions, then tasks.
     */
    private fun merge(comments: List<Comment>, conditions: List<Condition>, tasks: List<Task>): List<OoiDetailed> {
        val mutableResult = mutableListOf<OoiDetailed>()
        mutableResult += comments
        mutableResult += conditions
        mutableResult += tasks

        return mutableResult.sortedWith(LastModifiedComparator())
    }

    private fun loadComments(parentId: String, commentLabel: Label?): ApplicationLiveData<List<Comment>> {
        // Five filters: both sync manager reset actions plus create, update and delete for the
        // comments repository, each passing "*". loadConditions and loadTasks build the same set
        // for their own repository type.
        val intentFilters = arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.COMMENTS, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.COMMENTS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.COMMENTS, "*")
        )
        // The view model is passed so the live data can reach the Application for
        // RepositoryManager.
        return CommentsLiveData(parentId, this, commentLabel, getApplication(), intentFilters)
    }

    private fun loadConditions(parentId: String): ApplicationLiveData<List<Condition>> {
        val intentFilters = arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.CONDITIONS, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CONDITIONS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CONDITIONS, "*")
        )
        return ConditionsLiveData(parentId, this, getApplication(), intentFilters)
    }

    private fun loadTasks(parentId: String): ApplicationLiveData<List<Task>> {
        val intentFilters = arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TASKS, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TASKS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TASKS, "*")
        )
        return TasksLiveData(parentId, this, getApplication(), intentFilters)
    }

    // Newest last-modified timestamp first
    class LastModifiedComparator : Comparator<OoiDetailed> {
        override fun compare(comment1: OoiDetailed, comment2: OoiDetailed): Int {
            // Swapping the arguments gives descending order. compareValues ranks null below any
            // value, so items without meta or timestamp sort after every dated item.
            return compareValues(comment2.meta?.timestamp?.lastModifiedAt, comment1.meta?.timestamp?.lastModifiedAt)
        }
    }

    /**
     * Loads the comments of one parent; a non-null commentLabel narrows the loaded list to
     * comments carrying that label.
     */
    class CommentsLiveData(private val parentId: String, private val viewModel: RelatedOoiViewModel,
                           private val commentLabel: Label?,
                           application: Application, intentFilters: Array<IntentFilter>) :
        ApplicationLiveData<List<Comment>>(application, intentFilters) {

        override fun load() {
            // The sync-state filter selects only SyncObject.State.NEW from all states, so the
            // query is restricted to objects in the NEW state.
            val query = CommentsRepositoryQuery.builder()
                .parentId(parentId)
                .syncStates(SyncObject.State.values().filter { it == SyncObject.State.NEW })
                .build()
            // The async callback hands the result to onCommentsLoaded, which is the only place
            // value is set.
            RepositoryManager.instance(viewModel.getApplication<Application>()).comments
                .loadComments(query)
                .async { onCommentsLoaded(commentLabel, it) }
        }

        @JvmSynthetic
        internal fun onCommentsLoaded(
            commentLabel: Label?,
            localComments: List<Comment>?
        ) {
            // A null result becomes an empty list. The merge callbacks skip null values, so
            // leaving it null would block the merged list from ever emitting.
            value = when (commentLabel) {
                null -> localComments ?: emptyList()
                else -> localComments?.filter { it.hasLabel(commentLabel) } ?: emptyList()
            }
        }
    }

    /**
     * Same pattern as CommentsLiveData but for conditions and with no label filter.
     */
    class ConditionsLiveData(private val parentId: String, private val viewModel: RelatedOoiViewModel,
                           application: Application, intentFilters: Array<IntentFilter>) :
        ApplicationLiveData<List<Condition>>(application, intentFilters) {

        override fun load() {
            val query = ConditionsRepositoryQuery.builder()
                .parentId(parentId)
                .syncStates(SyncObject.State.values().filter { it == SyncObject.State.NEW })
                .build()
            RepositoryManager.instance(viewModel.getApplication<Application>()).conditions
                .loadConditions(query)
                .async { onConditionsLoaded(it) }
        }

        @JvmSynthetic
        internal fun onConditionsLoaded(localConditions: List<Condition>?) {
            // Null becomes an empty list for the same reason as in onCommentsLoaded.
            value = localConditions ?: emptyList()
        }
    }

    /**
     * Same pattern as ConditionsLiveData for tasks.
     */
    class TasksLiveData(private val parentId: String, private val viewModel: RelatedOoiViewModel,
                             application: Application, intentFilters: Array<IntentFilter>) :
        ApplicationLiveData<List<Task>>(application, intentFilters) {

        override fun load() {
            val query = TasksRepositoryQuery.builder()
                .parentId(parentId)
                .syncStates(SyncObject.State.values().filter { it == SyncObject.State.NEW })
                .build()
            RepositoryManager.instance(viewModel.getApplication<Application>()).tasks
                .loadTasks(query)
                .async { onTasksLoaded(it) }
        }

        @JvmSynthetic
        internal fun onTasksLoaded(localTasks: List<Task>?) {
            // Null becomes an empty list so the merged list can still emit.
            value = localTasks ?: emptyList()
        }
    }

}
