/*
 * Checks UserSearchViewModel in the full app, signed in through AppTestSupport. A search sets
 * loading to true at once and back to false when suggestions arrive. Empty text clears the list at
 * once without loading. clearSuggestions keeps the list empty even when an answer to an earlier
 * search arrives later.
 */
package app.viewmodel

import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The user search (find people by name) against the stand-in's users.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class UserSearchViewModelTest : AppTest() {

    /**
     * A getter, so the application is looked up each time it is read.
     */
    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @Test
    fun userSearchFindsByNameEmptyTextAsksNothingAndClearedStaysEmpty() {
        AppTestSupport.signIn(application)
        val search = UserSearchViewModel(application)
        search.search("Ann")
        // Read right after the call, so loading must be set synchronously.
        assertEquals(true, search.loading.value)
        assertTrue(SdkTestSupport.waitUntil { search.loading.value == false })
        assertEquals(listOf("Anna Berger"), search.suggestions.value!!.map { it.name })

        search.search("")
        // Checked without waiting: empty text empties the list on the spot and sends no request.
        assertEquals(emptyList<Any>(), search.suggestions.value)
        assertEquals(false, search.loading.value)

        // A cleared list isn't filled again by the answer still on its way.
        search.search("Lena")
        search.clearSuggestions()
        // A condition that never holds just waits 1.5 s, giving the pending "Lena" answer time to
        // arrive.
        SdkTestSupport.waitUntil(1500) { false }
        assertEquals(emptyList<Any>(), search.suggestions.value)
    }
}
