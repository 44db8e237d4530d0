package com.jaltero.activity.my

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.jaltero.Backend
import com.jaltero.ncbase.auth.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Steps the tests of the "my" screens share. */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Logs admin (AuthUser id 1; "free" is id 2) in against the stand-in, as the login screen does. */
internal fun logIn(backend: Backend, name: String = "admin", password: String = "123456") {
    var ok: Boolean? = null
    User.login(RuntimeEnvironment.getApplication(), name, password) { success, _ -> ok = success }
    backend.await { ok != null }
    assertTrue(ok!!)
}

/** Starts intent from caller, checks it names type, and brings that screen up. */
internal fun <T : Activity> open(caller: Activity, intent: Intent, type: Class<T>): T {
    caller.startActivity(intent)
    return openStarted(caller, type)
}

/** Brings up the screen caller has just started, after checking it is of type. */
internal fun <T : Activity> openStarted(caller: Activity, type: Class<T>): T {
    val started = shadowOf(caller).nextStartedActivity
    assertEquals(type.name, started.component!!.className)
    val screen = Robolectric.buildActivity(type, started).setup().get()
    idle()
    return screen
}

internal fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
