/*
 * Checks that CategoryViewModel answers each category id with its own tag groups and resolvable
 * edit views, as served by a fresh ContentServer per test. It also checks that asking twice for
 * one category returns the very same LiveData instance. tearDown clears the shared configuration
 * before stopping the server.
 */
package app.viewmodel

import android.app.Application
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.objects.platformdata.ResolvableView
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A category's tag groups and extra edit views, as an editor asks for them when a category is
 * picked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CategoryViewModelTest {

    private lateinit var server: ContentServer
    private lateinit var viewModel: CategoryViewModel

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        // Built after useServer has run, so the view model is created with this test's server
        // already set up.
        viewModel = CategoryViewModel(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    @Test
    fun eachCategoryAnswersItsOwnData() {
        val mountainHikeViews = LiveDataRecorder(viewModel.loadResolvableViews("mountain-hike"))
        assertTrue(LiveDataRecorder.await { mountainHikeViews.last != null })
        assertEquals(listOf(ResolvableView.EXPOSITION_AND_RISK_POTENTIAL_EDIT), mountainHikeViews.last)

        val ferrataTags = LiveDataRecorder(viewModel.loadTagGroups("via-ferrata"))
        val ferrataViews = LiveDataRecorder(viewModel.loadResolvableViews("via-ferrata"))
        // Both loads run at the same time, and either may arrive first, so the wait needs both
        // values.
        assertTrue(LiveDataRecorder.await { ferrataTags.last != null && ferrataViews.last != null })
        assertEquals(listOf("Grade"), ferrataTags.last!!.map { it.title })
        assertEquals(
            listOf(ResolvableView.BELAY_BLOCK_EDIT, ResolvableView.EXPOSITION_AND_RISK_POTENTIAL_EDIT),
            ferrataViews.last
        )

        val hikingTags = LiveDataRecorder(viewModel.loadTagGroups("hiking"))
        assertTrue(LiveDataRecorder.await { hikingTags.last != null })
        // single() also fails if hiking has more than one tag group. Tag ids are compared in the
        // order they were delivered.
        assertEquals(listOf("lake", "gorge", "panorama"), hikingTags.last!!.single().tags.map { it.id })
    }

    @Test
    fun theSameCategoryAsksOnce() {
        val views = viewModel.loadResolvableViews("via-ferrata")
        val tags = viewModel.loadTagGroups("via-ferrata")
        // assertSame checks identity, so a new LiveData with equal content would fail.
        assertSame(views, viewModel.loadResolvableViews("via-ferrata"))
        assertSame(tags, viewModel.loadTagGroups("via-ferrata"))
    }
}
