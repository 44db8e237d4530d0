package com.jaltero

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.jaltero.ncbase.network.CookieManager
import com.jaltero.ncbase.network.initRetrofit
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * Starts the backend stand-in on a free port and points the app at it, as the server picker does.
 */
class Backend : ExternalResource() {
    lateinit var server: BackendServer

    public override fun before() {
        server = BackendServer.start(0)
        // ButterKnife turns clicks off until the main looper runs its re-enabling task; a test that ends
        // before that would leave the next test's first click swallowed
        Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled")
                .apply { isAccessible = true }.setBoolean(null, true)
        CookieManager.cachedCookies = null
        initRetrofit(RuntimeEnvironment.getApplication(), server.url())
    }

    public override fun after() = server.stop()

    /** Runs the main looper until the condition holds (answers arrive from the io threads). */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
