/*
 * Drives ModifyPwdActivity: submit fills the three fields, presses confirm and idles. The tests
 * then read the latest toast, the requests logged on the password path, and whether logsIn
 * succeeds afterwards. A successful change expects one POST carrying only the old and new
 * passwords, a local rule failure expects no request, and a server refusal expects its message
 * with the passwords unchanged.
 */
package com.jaltero.activity.my

import com.jaltero.Screens
import com.jaltero.Screens.login
import com.jaltero.Screens.open
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.ncbase.auth.User
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * IndexMyFragment's "修改密码" row opens ModifyPwdActivity; the old password, the new one
 * and its repeat are checked here, then only old and new go to the server.
 */
@RunWith(RobolectricTestRunner::class)
class ModifyPwdActivityTest {
    @get:Rule
    val backend = Backend()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun openScreen(): ModifyPwdActivity {
        login(backend)
        return open(host, Intent(host, ModifyPwdActivity::class.java), ModifyPwdActivity::class.java)
    }

    private fun ModifyPwdActivity.submit(old: String, new: String, again: String) {
        findViewById<EditText>(R.id.old_pwd_et).setText(old)
        findViewById<EditText>(R.id.new_pwd_et).setText(new)
        findViewById<EditText>(R.id.new_pwd_again_et).setText(again)
        // The confirm button's id comes from the procedure module's resources, not the app's.
        findViewById<android.view.View>(com.jaltero.procedure.R.id.confirm).performClick()
        idle()
    }

    /**
     * Filtering by path leaves out the login requests that logsIn makes.
     */
    private fun passwordRequests() = backend.server.requests().filter { it.path == "/api/user-center/password" }

    /** Whether the stand-in lets admin log in with password. */
    private fun logsIn(password: String): Boolean {
        // User.login answers through a callback, so its result is parked in ok and awaited until
        // set before it is read.
        var ok: Boolean? = null
        User.login(host, "admin", password) { success, _ -> ok = success }
        backend.await { ok != null }
        return ok!!
    }

    @Test
    fun theNewPasswordLogsInAndTheOldOneNoLonger() {
        val screen = openScreen()
        assertEquals("修改密码", screen.supportActionBar!!.title)

        screen.submit("123456", "abc789", "abc789")
        backend.await { screen.isFinishing }

        assertEquals("密码修改成功", lastToast())
        val sent = passwordRequests().single()
        assertEquals("POST", sent.method)
        assertEquals(mapOf("oldPassword" to "123456", "newPassword" to "abc789"), sent.params)
        // The server state is checked, not just the request: the new password logs in and the old
        // one is refused.
        assertTrue(logsIn("abc789"))
        assertFalse(logsIn("123456"))
    }

    @Test
    fun eachRuleStopsTheChangeWithItsOwnMessage() {
        val screen = openScreen()
        val cases = listOf(
                Triple("", "abc789", "abc789") to "请输入原密码",
                Triple("123456", "", "") to "请输入新密码",
                Triple("123456", "abc789", "abc788") to "两次输入的新密码不一致",
                // nothing is trimmed: a space is input, and the repeat must match it exactly
                Triple("123456", "abc789 ", "abc789") to "两次输入的新密码不一致")
        // One screen serves every case, each submit overwrites all three fields, and each case
        // must produce its own toast.
        for ((input, message) in cases) {
            screen.submit(input.first, input.second, input.third)
            assertEquals(message, lastToast())
        }
        // No case finishes the screen or reaches the server.
        assertFalse(screen.isFinishing)
        assertTrue(passwordRequests().isEmpty())
    }

    @Test
    fun aWrongOldPasswordIsRefusedWithTheServersMessage() {
        val screen = openScreen()
        screen.submit("654321", "abc789", "abc789")
        // Both a request and a toast are awaited, since the refusal message only arrives after the
        // server answers.
        backend.await { passwordRequests().isNotEmpty() && lastToast() != null }

        assertEquals("原密码错误", lastToast())
        assertFalse(screen.isFinishing)
        // After the refusal the old password still logs in and the new one does not.
        assertTrue(logsIn("123456"))
        assertFalse(logsIn("abc789"))
    }
}
