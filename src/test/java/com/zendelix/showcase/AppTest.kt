package com.zendelix.showcase

import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass

/**
 * An app-level test class: the content server stand-in serves its tests, and each test's app is
 * closed after it (see [AppTestSupport]).
 */
abstract class AppTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = AppTestSupport.startServer()

        @AfterClass
        @JvmStatic
        fun stopServer() = AppTestSupport.stopServer()
    }

    @After
    fun tearDown() = AppTestSupport.tearDown()
}
