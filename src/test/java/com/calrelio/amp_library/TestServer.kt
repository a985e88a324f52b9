package com.calrelio.amp_library

import stubs.server.ReplacementServer

/**
 * The replacement server, started once, with the app's settings pointed at it.
 */
object TestServer {
    val server: ReplacementServer by lazy { ReplacementServer.start(0).also { it.pointAppAtThis() } }

    fun start() = server

    /**
     * Waits for a background job's result.
     */
    fun <T> awaitValue(timeoutMs: Long = 10_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
