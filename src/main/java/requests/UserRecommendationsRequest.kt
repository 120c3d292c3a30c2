/*
 * Describes a pageable list of recommended content snippets for one query type, loaded through the
 * SDK's community recommendations. It can be parcelled: writeToParcel stores the query's type and
 * the refreshable flag after the superclass's own fields, and the private Parcel constructor reads
 * them back in that same order. When refreshable, intentFilters asks for the two sync-reset
 * broadcasts; otherwise it asks for none.
 */
package requests

import android.content.IntentFilter
import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.paging.Pager
import datasource.DataSource

/**
 * The users recommended to the signed-in user, from the server. A refreshable list loads again
 * when the synchronisation starts over.
 */
class UserRecommendationsRequest : DataSource {

    private val query: UserRecommendationsQuery
    private var refreshable = false

    constructor(query: UserRecommendationsQuery) : super() {
        this.query = query
    }

    private constructor(source: Parcel) : super(source) {
        // The query is rebuilt from its type alone; a null string falls back to SOCIAL, while a
        // name that matches no Type makes valueOf throw.
        query = UserRecommendationsQuery.builder()
            .type(UserRecommendationsQuery.Type.valueOf(source.readString() ?: UserRecommendationsQuery.Type.SOCIAL.name))
            .build()
        refreshable = source.readInt() == 1
    }

    fun setRefreshable(refreshable: Boolean) {
        this.refreshable = refreshable
    }

    override fun getType(): DataSourceType? = null

    override fun loadPage(oa: OAX, pageSize: Int, cachingOptions: CachingOptions?, listener: ResultListener<Pager<OoiSnippet>>) {
        // The pager is handed to the listener synchronously, with pages of pageSize items.
        listener.onResult(oa.community().recommendations().findOoiSnippets(query).pager(pageSize))
    }

    override fun intentFilters(): Array<IntentFilter> =
        if (refreshable) {
            arrayOf(
                IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_RESET),
                IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET)
            )
        } else {
            emptyArray()
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(query.type.name)
        // Written as 1 or 0, and read back as true only for 1.
        dest.writeInt(if (refreshable) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserRecommendationsRequest> {
            override fun createFromParcel(source: Parcel) = UserRecommendationsRequest(source)
            override fun newArray(size: Int) = arrayOfNulls<UserRecommendationsRequest>(size)
        }
    }
}
