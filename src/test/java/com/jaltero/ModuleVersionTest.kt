package com.jaltero

import android.support.v7.app.AlertDialog
import android.widget.TextView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The module screens (production orders, QC tasks, stock tasks, orders, procurement QC) call
 * checkModuleVersion(this, alias) as they open: the server compares the module version the app
 * has with its minimum, and a refused one opens the upgrade dialog, which only upgrading or
 * leaving the screen closes.
 */
@RunWith(RobolectricTestRunner::class)
class ModuleVersionTest {
    @get:Rule
    val backend = Backend()

    /** The check's call runs as it is made, so its answer is in once the main looper idles. */
    @Before
    fun callsInLine() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun callsOnTheIoPool() {
        RxJavaPlugins.setIoSchedulerHandler(null)
    }

    @Test
    fun aRefusedModuleVersionOpensTheUpgradeDialog() {
        val screen = Screens.login(backend)
        // the version the app has is accepted: nothing is shown
        checkModuleVersion(screen, ALIAS_PRODUCTION_TASK)
        Screens.idle()
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        // the server now asks for a newer production module
        backend.server.collection("moduleVersions").map { it.asJsonObject }
                .single { it["alias"].asString == ALIAS_PRODUCTION_TASK }.addProperty("minimum", "1.4")
        checkModuleVersion(screen, ALIAS_PRODUCTION_TASK)
        Screens.idle()
        val dialog = Screens.latestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("当前模块版本过低，请升级到1.4或以上版本", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        val sent = Screens.requests(backend, "/api/user-center/module/version").map { it.params }
        assertEquals(List(2) { mapOf("alias" to "production_task", "version" to "1.3") }, sent)

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Screens.idle()
        assertTrue(screen.isFinishing)
    }
}
