package com.jaltero

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.jaltero.ncbase.network.CookieManager
import com.jaltero.ncbase.network.initRetrofit
import com.jaltero.ncbase.network.networkRetrofit
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts the backend stand-in on a free port and points the app at it, as the server picker does.
 */
class Backend : ExternalResource() {
    lateinit var server: BackendServer
    private val busy = AtomicInteger()
    private lateinit var pool: ExecutorService

    public override fun before() {
        server = BackendServer.start(0)
        // ButterKnife turns clicks off until the main looper runs its re-enabling task; a test that ends
        // before that would leave the next test's first click swallowed
        Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled")
                .apply { isAccessible = true }.setBoolean(null, true)
        CookieManager.cachedCookies = null
        initRetrofit(RuntimeEnvironment.getApplication(), server.url())
        // The io pool counts its running tasks, so settle() knows when every answer is on the main looper
        pool = Executors.newCachedThreadPool()
        val counted = Executor { task -> busy.incrementAndGet(); pool.execute { try { task.run() } finally { busy.decrementAndGet() } } }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(counted) }
    }

    public override fun after() {
        RxJavaPlugins.setIoSchedulerHandler(null)
        pool.shutdownNow()
        server.stop()
    }

    /** Calls the app's client is making outside the io pool (RestAPI's enqueued calls). */
    private fun calls() = (networkRetrofit().callFactory() as OkHttpClient).dispatcher().runningCallsCount()

    /**
     * Holds the calls the screen starts until it is up, then lets them run: on a phone the first
     * frame (which gives the production order detail's pager its tabs) comes before the order's answer.
     */
    fun <T> answersAfterTheFirstFrame(open: () -> T): T {
        val io = RxJavaPlugins.getIoSchedulerHandler()!!
        val held = mutableListOf<Runnable>()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { held.add(it) } }
        try {
            return open()
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(io)
            held.forEach { io.apply(Schedulers.io()).scheduleDirect(it) }
        }
    }

    /** Runs the main looper until no io task or call runs and every answer has been handled. */
    fun settle() = await { true }

    /** Runs the main looper until the condition holds (answers arrive from the io threads) and nothing more is on its way. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // then lets every running request end and its answer be handled, so what the test reads next is final
        while (busy.get() > 0 || calls() > 0 || !shadowOf(Looper.getMainLooper()).isIdle) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
