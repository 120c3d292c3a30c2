/*
 * Checks RelatedOoiViewModel.loadRelated, which lists the contributions stored on the device that
 * reference a given item. The helpers create each comment, condition or task through the shared
 * RepositoryManager and run the request with sync(), so it is stored before the view model reads.
 * Each contribution carries a reference to a tour id, and most carry a lastModifiedAt time; the
 * expected ordering is checked against those times. The second test covers filtering by type and
 * label, one cached LiveData per item, live updates and the missing data source.
 */
package app.viewmodel

import android.app.Application
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.Timestamp
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.Task
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The contributions tab of an item: the user's reviews, questions, condition reports and tasks about
 * it that are still on the device only, newest first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RelatedOoiViewModelTest {

    private lateinit var server: ContentServer
    private lateinit var context: Application
    /**
     * The same singleton the view model uses, so contributions created through it are visible to
     * loadRelated.
     */
    private lateinit var manager: RepositoryManager

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        context = RuntimeEnvironment.getApplication()
        // Taken after useServer so the repositories work with the test server's configuration.
        manager = RepositoryManager.instance(context)
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /**
     * Every reference is typed TOUR; only the id changes between contributions.
     */
    private fun about(id: String) = RelatedOoi.builder().id(id).type(OoiType.TOUR).build()

    /**
     * Only lastModifiedAt is set, and it is the value the newest-first order is judged by.
     */
    private fun modifiedAt(time: String) = Meta.builder().timestamp(Timestamp.builder().lastModifiedAt(time).build()).build()

    /**
     * sync() runs the create request and returns the stored Comment; `!!` fails the test if the
     * repository refuses it.
     */
    private fun comment(parent: String, title: String, label: Label, time: String): Comment =
        manager.comments.create(
            Comment.builder().title(title).reference(about(parent)).labels(setOf(label)).meta(modifiedAt(time)).build()
        )!!.sync()!!

    @Test
    fun contributionsAboutAnItemNewestFirst() {
        // Of the three contributions about 1001, the condition is newest, this review next and the
        // task oldest.
        comment("1001", "Great views", Label.REVIEW, "2024-06-01T10:00:00Z")
        manager.conditions.create(
            Condition.builder().title("Snow on the path").reference(about("1001")).meta(modifiedAt("2024-06-02T08:00:00Z")).build()
        )!!.sync()
        manager.tasks.create(
            Task.builder().title("Fix the sign").reference(about("1001")).meta(modifiedAt("2024-05-30T12:00:00Z")).build()
        )!!.sync()
        // Newer than all of them, but it references 1002, so it must not appear in 1001's list.
        comment("1002", "Another tour", Label.REVIEW, "2024-06-03T10:00:00Z")

        // An empty set of types asks for every kind of contribution.
        val related = RelatedOoiViewModel(context).loadRelated("1001", emptySet()).awaitValue()!!
        assertEquals(listOf("Snow on the path", "Great views", "Fix the sign"), related.map { it.title })
    }

    @Test
    fun reviewsAloneByLabelSameItemSameListNewOnesArriveNoSourceNoList() {
        comment("1002", "Is it open?", Label.QUESTION, "2024-06-01T10:00:00Z")
        comment("1002", "Lovely gorge", Label.REVIEW, "2024-06-02T10:00:00Z")
        // No meta is given, so this condition has no timestamp; it is dropped anyway by the
        // reviews-only filter below.
        manager.conditions.create(Condition.builder().title("Muddy").reference(about("1002")).build())!!.sync()

        val viewModel = RelatedOoiViewModel(context)
        // Both comments are Comment objects; only the label separates the review from the
        // question.
        val reviews = viewModel.loadRelated("1002", setOf(RelatedQuery.Type.REVIEWS))
        assertEquals(listOf("Lovely gorge"), reviews.awaitValue()!!.map { it.title })
        // The same item answers the same list, whatever types are asked.
        assertSame(reviews, viewModel.loadRelated("1002", setOf(RelatedQuery.Type.CONDITIONS)))

        // A review written meanwhile joins the list.
        comment("1002", "Worth the climb", Label.REVIEW, "2024-06-05T10:00:00Z")
        // The accept predicate waits until the live list has picked up the new review, which then
        // leads as the newest.
        assertEquals(listOf("Worth the climb", "Lovely gorge"), reviews.awaitValue { it?.size == 2 }!!.map { it.title })

        // Without a data source in the arguments there is no paged list.
        assertNull(viewModel.getOrCreateData(null))
    }
}
