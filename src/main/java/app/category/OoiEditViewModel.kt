/*
 * Holds one OOI object being created, edited or deleted as live data, and turns its state into the
 * matching repository request on save. The mode follows from ooiId and the current value: no id
 * with a value inserts, an id with a value updates, and an id with a null value deletes the
 * previous value. loadData fills the value from the own repository, or makes the foreign
 * repository active when the own one gives no request, and every later save goes through
 * activeRepository. Image edits change the value and collect images in pendingImages, which an
 * insert or update writes after the object request. The result handler then sets the id, the value
 * and the saving flag, runs the queued callbacks and may request a sync.
 */
package app.category

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.navigation.R
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.ForeignContentRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.Utils
import com.zendelix.sdk.chain
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.transformOptional
import com.zendelix.sdk.utils.CollectionUtils
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Queue
import te.observeOnce
import te.safeBuilder

/**
 * Edits one object of type T; subclasses supply applyChanges, which builds the changed copies that
 * the image edits and withDefaultMeta rely on.
 */
abstract class OoiEditViewModel<T : OoiDetailed>(
    application: Application,
    private val ownRepository: Repository<T>,
    private val foreignRepository: ForeignContentRepository<T>?,
    ooiId: String?,
    private val initialArgs: Bundle?,
    broadcastTypeFilter: Array<IntentFilter>?
) : BroadcastLiveData<T>(application, broadcastTypeFilter) {

    /**
     * The own repository must be a plain one; foreign content is reached only through
     * foreignRepository, which loadData may make active.
     */
    init {
        if (ownRepository is ForeignContentRepository<*>)
            throw IllegalArgumentException("repository must not be a ForeignContentRepository")
    }

    /**
     * Null while the object has not been stored; the result handler sets it to the stored id after
     * an insert or update and back to null after a delete, so the next save after an insert
     * becomes an update.
     */
    var ooiId: String? = ooiId
        private set

    /**
     * Follows activeRepository, so it changes once loadData switches to the foreign repository.
     */
    val repositoryType: Repository.Type get() = activeRepository.type

    private val remoteEnabled = true

    /**
     * True from the moment a save starts a request until its result handler runs; a save call in
     * between only queues its callback.
     */
    private var saving: Boolean = false

    /**
     * Callbacks of save calls waiting for the running request; onRequestFinished runs them once in
     * order and empties the queue, while a null result drops them unrun.
     */
    val pendingCallbacks: Queue<() -> Unit> = LinkedList()

    /**
     * Starts as the own repository and is replaced only in loadData; create, update, delete and
     * hasChangesToSave all go through it.
     */
    var activeRepository: Repository<T> = ownRepository
        private set

    // 添加图片
    private val pendingImages: MutableSet<Image> = mutableSetOf()

    /**
     * A call during a running save does not start another request: its callback waits in
     * pendingCallbacks and runs when that save ends. Without changes it returns at once, and the
     * callback is never called. The three branches test the same conditions as hasChangesToSave,
     * which is why the repository calls here are asserted non-null with !!.
     */
    open fun save(triggerSync: Boolean = true, ignoreDatabaseUpdateCallback: Boolean = false, callback: (() -> Unit)? = null) {
        if (saving) {
            callback?.let(pendingCallbacks::add)

            return
        }

        if (!hasChangesToSave()) return

        val changedData = value
        if (ooiId == null && changedData != null) {
            // Insert
            saving = true
            callback?.let(pendingCallbacks::add)

            if (isRemoteEnabled()) {
                // Inserts fill in missing meta from the current user first, so the request is only
                // built once that user has been delivered; with remote disabled the value is
                // stored as it is.
                AppRepositories.getInstance(application).observeOnce { currentUser ->
                    val updatedData = withDefaultMeta(changedData, currentUser)

                    factory.createImageChain(
                        request = activeRepository.create(updatedData)!!,
                        application = application,
                        repositoryType = repositoryType,
                        images = pendingImages
                    ).async(factory.createResultHandler(
                        viewModel = this,
                        triggerSync = triggerSync,
                        setLiveDataValue = true,
                        isDelete = false
                    ))
                }
            } else {
                factory.createImageChain(
                    request = activeRepository.create(changedData)!!,
                    application = application,
                    repositoryType = repositoryType,
                    images = pendingImages
                ).async(factory.createResultHandler(
                    viewModel = this,
                    triggerSync = triggerSync,
                    setLiveDataValue = true,
                    isDelete = false
                ))
            }
        } else if (hasValue() && ooiId != null && changedData != null) {
            // Update
            saving = true
            callback?.let(pendingCallbacks::add)

            // With ignoreDatabaseUpdateCallback the stored result is not set as the value, so the
            // value being edited stays as it is.
            factory.createImageChain(
                request = activeRepository.update(changedData)!!,
                application = application,
                repositoryType = repositoryType,
                images = pendingImages
            ).async(factory.createResultHandler(
                viewModel = this,
                triggerSync = triggerSync,
                setLiveDataValue = !ignoreDatabaseUpdateCallback,
                isDelete = false
            ))
        } else if (hasValue() && ooiId != null && changedData == null) {
            // Delete
            saving = true
            callback?.let(pendingCallbacks::add)

            // Deletes the value held before it was set to null; no images are written. The result
            // is paired with the repository type so the handler gets the same shape as after an
            // insert or update.
            activeRepository.delete(previousValue)!!
                .transformOptional { it to listOf(activeRepository.type) }
                .async(factory.createResultHandler(
                    viewModel = this,
                    triggerSync = triggerSync,
                    setLiveDataValue = true,
                    isDelete = true
                ))
        }
    }

    /**
     * Same as save() with its defaults: sync, value update and no callback.
     */
    open fun saveAndSync() = save(true, false, null)

    /**
     * Returns a copy of data with changeBlock applied to its builder.
     */
    abstract fun applyChanges(data: T, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): T

    /**
     * A change exists when the repository returns a request for the mode chosen by ooiId and the
     * value; a null request means there is nothing to write. With no id and no value, or an id
     * while hasValue() is false, it returns false.
     */
    open fun hasChangesToSave(): Boolean {
        val changedData = value
        return if (ooiId == null && changedData != null) {
            // 创建
            activeRepository.create(changedData) != null
        } else if (hasValue() && ooiId != null && changedData != null) {
            // 更新
            activeRepository.update(changedData) != null
        } else if (hasValue() && ooiId != null && changedData == null) {
            // 删除
            activeRepository.delete(previousValue) != null
        } else {
            false
        }
    }

    /**
     *  添加图片到ooi类型中，会有不同的处理
     *  比如添加到ooi的图片
     */
    fun addImage(image: Image): Boolean {
        // The first image of an object becomes both the primary and a gallery image; once a
        // primary image is set, an added image gets only IS_GALLERY. The image is attached at once
        // without meta, then attached again with meta built from the current user once that user
        // is delivered. Returns false only when there is no value to add to.
        val data = value
        oa
            .getConfiguration()
            .getLogger()
            .d(this.javaClass.getSimpleName(), "addImage() called")
        if (data != null) {
            val imageWithRelation = if (data.primaryImage != null) {
                image.newBuilder()
                    .addRelation(ImageSnippet.Relation.IS_GALLERY)
                    .build()
            } else {
                image.newBuilder()
                    .addRelation(ImageSnippet.Relation.IS_PRIMARY)
                    .addRelation(ImageSnippet.Relation.IS_GALLERY)
                    .build()
            }
            oa
                .getConfiguration()
                .getLogger()
                .d(
                    this.javaClass.getSimpleName(),
                    "Added Relations: " + ImageSnippet.Relation.IS_GALLERY + ", isPrimaryImage: " + (data.primaryImage == null)
                )

            attachImage(imageWithRelation)
            AppRepositories.getInstance(application).observeOnce { user ->
                val imageWithMeta = imageWithRelation.newBuilder()
                    .meta(
                        buildMeta(
                            image.getType(),
                            image.getMeta(),
                            user
                        )
                    )
                    .build()

                attachImage(imageWithMeta)
            }
        } else {
            oa
                .getConfiguration()
                .getLogger()
                .d(this.javaClass.getSimpleName(), "data is null")
            return false
        }
        return true
    }

    /**
     * Fills in meta only when a user is known and either meta, its author or its source is
     * missing, or the permissions are empty while dms__enabled is set; otherwise data is returned
     * unchanged.
     */
    open fun withDefaultMeta(data: T, user: User?): T {
        return if (user != null && (
                data.meta == null
                        || data.meta?.author == null
                        || data.meta?.source == null
                        || (application.resources.getBoolean(R.bool.dms__enabled) && data.meta?.permissions.isNullOrEmpty()))
        ) {
            applyChanges(data) {
                meta(
                    buildMeta(
                        data.type,
                        data.meta,
                        user
                    )
                )
            }
        } else {
            data
        }
    }

    /**
     * Keeps the author, source and permissions already in meta and takes each missing one from
     * currentUser. The author id is the user's backend id, or the user id when there is none, and
     * such an author is marked PUBLISHED.
     */
    private fun buildMeta(ooiType: OoiType?, meta: Meta?, currentUser: User): Meta {
        val author: Author = meta?.getAuthor() ?: Author.builder()
            .id(Utils.getBackendId(currentUser) ?: currentUser.id)
            .workflow(Meta.WorkflowState.PUBLISHED)
            .profileImageId(currentUser.primaryImage?.id)
            .name(currentUser.title)
            .build()
        val source = meta?.getSource() ?: currentUser.meta?.source
        // Permissions come from the user's permission entry for this object type. Each raw value
        // is looked up with a trailing "Of" removed, so "XOf" is looked up as "X", and values
        // Permission.from cannot map are dropped. Without a matching entry the result is null.
        val permissions = if (application.resources.getBoolean(R.bool.dms__enabled) && meta?.getPermissions().isNullOrEmpty()) {
            currentUser.permissions
                    ?.content
                    ?.find { it.type == ooiType }
                    ?.permissions
                    ?.mapNotNull { Permission.from(it.mRawValue.removeSuffix("Of")) }
                    ?.toSet()
        } else {
            meta?.getPermissions()
        }

        return meta.safeBuilder()
            .author(author)
            .source(source)
            .permissions(permissions)
            .build()
    }

    // 创建图片
    fun createImage(uri: String): Image? {
        // Only an object that already has an id gets a new image; the URI is handed to the image
        // repository under the key image_uri, and null is returned otherwise.
        val data = value
        return if (data?.id != null) {
            RepositoryManager.instance(application).images.newItem(
                Bundle().apply {
                    putString("image_uri", uri)
                }
            )
        } else null
    }

    /**
     * @return true if the image was added to the Ooi.
     */
    fun attachImage(image: Image): Boolean {
        val data = value

        return if (data != null) {
            // addImage here is the builder's; an image with IS_PRIMARY also becomes the primary
            // image.
            val newData = applyChanges(data) {
                addImage(image, true)
                if (image.hasRelation(ImageSnippet.Relation.IS_PRIMARY)) {
                    primaryImage(image)
                }
            }
            // A set keeps the equal element it already holds on add, so the old one is removed
            // first and this newest copy is the one written on the next save.
            pendingImages.remove(image)
            pendingImages.add(image)

            updateValue(newData)

            true
        } else {
            false
        }
    }

    /**
     * Removing also drops the image from pendingImages so a later save does not write it. It
     * clears the primary image when this image was primary, either by its relation or by equality.
     */
    fun removeImage(image: Image): Boolean {
        val data = value

        return if (data != null) {
            val newData = applyChanges(data) {
                removeImage(image)
                pendingImages.remove(image)
                if (image.hasRelation(ImageSnippet.Relation.IS_PRIMARY) || data.primaryImage == image) {
                    primaryImage(null)
                }
            }

            updateValue(newData)

            true
        } else {
            false
        }
    }

    /**
     * Without an id, a new item is built from initialArgs, or the value already held is posted
     * again. With an id, the own repository loads it. When that repository has no request for the
     * id and dms__enabled is set, the foreign repository becomes active: the object is loaded as
     * it is for read-only use and prepared for editing otherwise. In every other case null is
     * posted.
     */
    override fun loadData() {
        val ooiId = ooiId
        if (ooiId == null) {
            if (!hasValue()) {
                postValue(ownRepository.newItem(initialArgs))
            } else {
                postValue(value)
            }
        } else {
            val request = ownRepository.load(ooiId)
            if (request != null) {
                request.async { setValue(it) }
            } else if (oa.context.resources.getBoolean(R.bool.dms__enabled)
                && foreignRepository != null) {
                activeRepository = foreignRepository

                if (!isReadOnly()) {
                    foreignRepository.prepareEdit(ooiId).async { postValue(it) }
                } else {
                    foreignRepository.load(ooiId)
                        ?.async { postValue(it) }
                        ?: postValue(null)
                }
            } else {
                postValue(null)
            }
        }
    }

    /**
     * The queue is copied and cleared before the callbacks run, so a callback that starts another
     * save queues into the emptied queue and is not run by this loop; super is called only after
     * all callbacks ran.
     */
    override fun onRequestFinished() {
        // 设置不是保存
        saving = false

        // 回调，对外转发
        val callbacks = pendingCallbacks.toList()
        // 移除回调数据
        pendingCallbacks.clear()
        for (callback in callbacks) {
            callback.invoke()
        }

        super.onRequestFinished()
    }

    /**
     * Override to store new objects without first adding meta from the current user.
     */
    open fun isRemoteEnabled(): Boolean = remoteEnabled

    /**
     * Whether foreign content is only shown, not edited: then it is loaded as it is instead of
     * being prepared for editing.
     */
    open fun isReadOnly(): Boolean = false

    /**
     * The object being edited; setting it keeps the one before as [previousValue], so setting null
     * marks the object for deletion on the next save.
     */
    var detailed: T?
        get() = value
        set(newValue) = updateValue(newValue)

    /**
     * Replaces the object being edited with an edited copy.
     */
    fun update(item: T) {
        detailed = item
    }

    val isSaving: Boolean
        get() = saving

    /**
     * Whether a save would write something now: no save is running and there are changes.
     */
    fun canBeSaved(): Boolean = !saving && hasChangesToSave()

    /**
     * Saves the changes, has them synchronised when [triggerSync] is set, and calls [callback] once
     * the save finished.
     */
    fun saveChanges(triggerSync: Boolean = true, callback: () -> Unit) = save(triggerSync, false, callback)

    /**
     * Replaces an image of the object with a changed copy (such as a new title); it is written with
     * the next save.
     */
    fun updateImage(image: Image): Boolean = attachImage(image)

    /**
     * Helper without fields that builds the request chain of a save and the handler of its result.
     */
    private class RequestChainFactory {

        // 创建图像chai 效果：关联图片ids
        fun <T : OoiDetailed> createImageChain(
            request: BaseRequest<T>,
            application: Application,
            repositoryType: Repository.Type,
            images: Collection<Image>
        ): BaseRequest<Pair<T, List<Repository.Type>>> {
            // After the object request, the pending images are written; the chain then yields the
            // stored object with the repository types to sync, which always include the own type.
            return request
                .chain { data ->
                    val repositoryManager = RepositoryManager.instance(application)

                    // Because ?: binds tighter than ||, hasImages is (isSuccess ?: false) ||
                    // (unsynced check ?: false): a successful image write, or any unsynced image
                    // id outside this object's image ids, adds IMAGES to the types.
                    repositoryManager.images.createOrUpdateImages(images)
                        .transformOptional { isSuccess ->
                            // Also checks image ids that are still unsynced
                            val hasImages = isSuccess ?: false
                                    || repositoryManager.getSyncStatus(SyncAuthority.COMMUNITY)
                                .unsyncedObjectIds[Repository.Type.IMAGES]
                                ?.let {
                                    // Worked example: unsynced image ids {a, b} and object image
                                    // ids {a} leave {b}, so IMAGES is synced too; with only {a}
                                    // unsynced, IMAGES is included only when the image write
                                    // reported success.
                                    it.subtract(CollectionUtils.asIdSet(data.images))
                                }
                                ?.isNotEmpty()
                                ?: false

                            val typesToSync = if (hasImages)
                                listOf(repositoryType, Repository.Type.IMAGES)
                            else listOf(repositoryType)

                            data to typesToSync
                        }
                }
        }

        fun <T : OoiDetailed> createResultHandler(
            viewModel: OoiEditViewModel<T>,
            triggerSync: Boolean,
            setLiveDataValue: Boolean,
            isDelete: Boolean
        ): (Pair<T?, List<Repository.Type>>?) -> Unit {
            val context = viewModel.application
            // Held weakly so the running request does not keep the view model alive; once it is
            // gone, state updates are skipped but the sync is still requested.
            val viewModelRef = WeakReference(viewModel)

            return { pair ->
                val ooi = pair?.first
                // A null result or null OOI skips the state update, the sync and the queued
                // callbacks, but still ends the save.
                if (pair != null && ooi != null) {
                    viewModelRef.get()?.apply {
                        // The save has ended when the value is set; queued callbacks run after
                        // ooiId and the value are updated.
                        saving = false
                        // After a delete the id is cleared, so the next save with a value inserts
                        // again.
                        if (isDelete) {
                            ooiId = null
                            if (setLiveDataValue) setValue(null)
                        } else {
                            ooiId = ooi.id
                            if (setLiveDataValue) setValue(ooi)
                        }

                        onRequestFinished()
                    }

                    // Syncs the types paired with the result, whether or not the view model is
                    // still reachable.
                    if (triggerSync) {
                        RepositoryManager.instance(context)
                            .requestSync(pair.second)
                    }
                } else {
                    // This path clears the queued callbacks without running them and does not call
                    // onRequestFinished.
                    viewModelRef.get()?.apply {
                        saving = false
                        pendingCallbacks.clear()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * One instance serves all view models; it keeps no state between saves.
         */
        private val factory = RequestChainFactory()
    }
}
