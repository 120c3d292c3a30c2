package com.zendelix.sdk.api.sync

import android.content.Context
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Basket

/**
 * The user's lists (baskets) on the device, among them the lists every user has ([BasketId]),
 * which are made the first time an item is put into them.
 */
class BasketsRepository internal constructor(manager: RepositoryManager) :
    ContentRepository<Basket>(manager, Type.BASKETS, OoiType.BASKET, Basket::class.java) {

    /**
     * The lists every user has, by their fixed local ids.
     */
    enum class BasketId(@get:JvmName("localIdValue") val localId: String, internal val title: String) {
        MY_MAP("basket-my-map", "My Map"),
        PLANNED("basket-planned", "Planned"),
        DONE("basket-done", "Done"),
        DEFAULT("basket-default", "Favourites"),
        RECENTLY_VIEWED("basket-recently-viewed", "Recently viewed");

        /**
         * [localId], for callers that ask for it by its getter's name.
         */
        fun getLocalId(): String = localId

        companion object {

            @JvmStatic
            fun asBasketId(id: String?): BasketId? = values().firstOrNull { it.localId == id }

            @JvmStatic
            fun allLocalIds(): List<String> = values().map { it.localId }
        }
    }

    object Utils {

        /**
         * What an update does with the ids it is given: add them, remove them, make them the
         * list's items, or add the missing and remove the present ones.
         */
        enum class BasketOp {
            ADD,
            REMOVE,
            SET,
            TOGGLE
        }

        /**
         * The basket with its items changed by [op]; the basket itself is left as it is.
         */
        @JvmStatic
        fun updateItems(context: Context, basket: Basket, op: BasketOp, vararg ids: String): Basket {
            val current = basket.contents.mapNotNull { it.id }
            val next = when (op) {
                BasketOp.ADD -> current + ids.filter { it !in current }
                BasketOp.REMOVE -> current.filter { it !in ids }
                BasketOp.SET -> ids.distinct()
                BasketOp.TOGGLE -> current.filter { it !in ids } + ids.filter { it !in current }
            }
            return basket.newBuilder().contents(next.map { IdObject(it) }).build()
        }
    }

    override fun prepareNew(data: ObjectNode): ObjectNode = data.apply { putArray("contents") }

    // The recently viewed list stays on the device: it is never sent, nor counted as waiting.
    override fun createOnServer(client: SyncClient, stored: SyncObject, data: ObjectNode): JsonNode? =
        if (stored.localId == BasketId.RECENTLY_VIEWED.localId) null else super.createOnServer(client, stored, data)

    override fun unsyncedIds(): Set<String> = super.unsyncedIds() - BasketId.RECENTLY_VIEWED.localId

    /**
     * Whether the list of that id holds the item.
     */
    fun isContainedIn(basketId: String?, ooiId: String?): Boolean {
        if (basketId == null || ooiId == null) return false
        val basket = store.find(basketId)?.let { read(it) } ?: return false
        val backendId = manager.backendIdOf(ooiId)
        return basket.contents.any { it.id == ooiId || (backendId != null && it.id == backendId) }
    }

    /**
     * Changes the items of the list of that id (making one of the lists every user has when it is
     * missing); answers the list, or null when there is no list of that id.
     */
    fun updateItems(basketId: String, op: Utils.BasketOp, vararg ids: String): BaseRequest<Basket> = manager.work {
        val stored = store.find(basketId)?.let { read(it) }
        if (stored == null) {
            val systemBasket = BasketId.asBasketId(basketId) ?: return@work null
            val basket = Basket.builder().id(systemBasket.localId).type(OoiType.BASKET).title(systemBasket.title).build()
            create(Utils.updateItems(context, basket, op, *ids))?.sync()
        } else {
            val updated = Utils.updateItems(context, stored, op, *ids)
            update(updated)?.sync() ?: updated
        }
    }

    fun loadBasketSnippets(query: BasketsRepositoryQuery): BaseRequest<List<BasketSnippet>> = manager.work {
        query(query).map { basket ->
            BasketSnippet.Builder().apply {
                items(basket.contents)
                id(basket.id)
                type(OoiType.BASKET)
                title(basket.title)
                primaryImage(basket.primaryImage)
                meta(basket.meta)
                category(basket.category)
                items(basket.contents)
            }.build()
        }
    }
}

/**
 * The items on the user's map, kept as the list [BasketsRepository.BasketId.MY_MAP]; changes are
 * announced for the item's id under [Repository.Type.MY_MAP] too.
 */
class MyMapRepository internal constructor(manager: RepositoryManager) :
    Repository<OoiSnippet>(manager, Type.MY_MAP) {

    private val myMapId = BasketsRepository.BasketId.MY_MAP.localId

    override fun hasId(id: String?): Boolean = manager.baskets.isContainedIn(myMapId, id)

    override fun deleteByIds(ids: Collection<String>): BaseRequest<Int> = changeIds(ids, BasketsRepository.Utils.BasketOp.REMOVE)

    override fun restoreByIds(ids: Collection<String>): BaseRequest<Int> = changeIds(ids, BasketsRepository.Utils.BasketOp.ADD)

    private fun changeIds(ids: Collection<String>, op: BasketsRepository.Utils.BasketOp): BaseRequest<Int> = manager.work {
        val changed = ids.filter { hasId(it) == (op == BasketsRepository.Utils.BasketOp.REMOVE) }
        if (changed.isNotEmpty()) manager.baskets.updateItems(myMapId, op, *changed.toTypedArray()).sync()
        changed.onEach { if (op == BasketsRepository.Utils.BasketOp.ADD) sendCreated(it) else sendDeleted(it) }.size
    }

    fun addOoi(ooi: OoiSnippet): BaseRequest<Basket> = change(ooi, BasketsRepository.Utils.BasketOp.ADD)

    fun removeOoi(ooi: OoiSnippet): BaseRequest<Basket> = change(ooi, BasketsRepository.Utils.BasketOp.REMOVE)

    private fun change(ooi: OoiSnippet, op: BasketsRepository.Utils.BasketOp): BaseRequest<Basket> = manager.work {
        val had = hasId(ooi.id)
        val basket = manager.baskets.updateItems(myMapId, op, ooi.id).sync()
        when {
            !had && hasId(ooi.id) -> sendCreated(ooi.id)
            had && !hasId(ooi.id) -> sendDeleted(ooi.id)
        }
        basket
    }
}
