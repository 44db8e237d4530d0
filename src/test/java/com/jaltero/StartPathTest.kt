package com.jaltero

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.jaltero.Screens.idle
import com.jaltero.activity.ZXingActivity
import com.jaltero.Screens.idleFor
import com.jaltero.Screens.lastToast
import com.jaltero.modules.user.LoginNewActivity
import com.jaltero.ncbase.network.CookieManager
import com.jaltero.ncbase.network.initRetrofit
import com.jaltero.ncbase.network.mEndpoint
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.support.v7.app.AlertDialog

/** The splash routes by the stored session; the login screen signs in by name, QR code or a chosen server. */
@RunWith(RobolectricTestRunner::class)
class StartPathTest {
    @get:Rule
    val backend = Backend()
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Starts the launcher and returns the screen it hands over to once the splash's two seconds and its check are over. */
    private fun launch(): Intent {
        val splash = Robolectric.buildActivity(WelcomeNewActivity::class.java).setup().get()
        idleFor(2100)
        backend.await { splash.isFinishing }
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun withoutASessionTheSplashOpensTheLogin() {
        assertEquals(LoginNewActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun aStoredSessionGoesStraightToTheMainScreen() {
        Screens.login(backend)
        val splash = Robolectric.buildActivity(WelcomeNewActivity::class.java).setup().get()
        assertEquals("示例工厂\n欢迎回到示例云", splash.findViewById<TextView>(R.id.tvWelcomeTitle).text.toString())
        idleFor(2100)
        backend.await { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(Screens.requests(backend, "/api/user-center/staff/1").isNotEmpty())
    }

    @Test
    fun aSessionTheServerEndedSendsTheUserToTheLogin() {
        Screens.login(backend)
        backend.server.clearLog()
        // the server forgets every session (as after a logout elsewhere); the phone keeps its cookie
        CookieManager.cachedCookies = null
        backend.server.stop()
        backend.before()
        assertEquals(LoginNewActivity::class.java.name, launch().component!!.className)
    }

    /**
     * The login screen, laid out: its debug server picker then points the app at the server it shows, so the test
     * points the app back at the stand-in.
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginNewActivity::class.java).setup().get().also {
        idleFor(100)
        initRetrofit(app, backend.server.url())
    }

    private fun LoginNewActivity.signIn(name: String, password: String) {
        findViewById<EditText>(R.id.etLoginName).setText(name)
        findViewById<EditText>(R.id.etPassWord).setText(password)
        idleFor(600) // the button takes one tap in half a second
        Screens.tap(findViewById(R.id.btLogin))
    }

    @Test
    fun loggingInOpensTheMainScreenAndAWrongPasswordSaysSo() {
        val screen = loginScreen()
        screen.signIn("", "123456")
        assertEquals("用户名或密码不能为空", lastToast())
        assertTrue(Screens.requests(backend, "/api/user-center/auth").isEmpty())

        screen.signIn("admin", "wrong")
        backend.await { Screens.requests(backend, "/api/user-center/auth").isNotEmpty() && lastToast() == "用户名或密码错误" }

        screen.signIn("admin", "123456")
        backend.await { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // the name is offered again next time
        assertEquals("admin", loginScreen().findViewById<EditText>(R.id.etLoginName).text.toString())
    }

    @Test
    fun aScannedLoginCodeSignsIn() {
        val screen = loginScreen()
        Screens.tap(screen.findViewById(R.id.ivScanLogin))
        val scan = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(ZXingActivity::class.java.name, scan.component!!.className)
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("content", "QR-ADMIN"))
        backend.await { screen.isFinishing }
        assertEquals("QR-ADMIN", Screens.requests(backend, "/api/user-center/auth").single().params["qrcode"])
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun theServerPickerPointsTheAppAtTheChosenOrTypedServer() {
        val screen = loginScreen()
        val spinner = screen.findViewById<Spinner>(R.id.select_servers_new)
        assertEquals(View.VISIBLE, spinner.visibility)
        // the picker tells its pick with the row it shows, so it is laid out first
        spinner.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        spinner.layout(0, 0, 600, 100)
        spinner.setSelection(1, false)
        idleFor(100) // the spinner tells its pick once it is laid out
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = Screens.find<EditText>(dialog.window!!.decorView)!!
        input.setText("http://127.0.0.1:${Uri.parse(backend.server.url()).port}")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(backend.server.url(), mEndpoint)
        assertEquals("服务器：" + backend.server.url(), screen.findViewById<TextView>(R.id.host_text).text.toString())

        spinner.setSelection(0, false)
        idleFor(100)
        assertEquals("http://127.0.0.1:8080/", mEndpoint)
        assertEquals("http://127.0.0.1:8080/", app.getSharedPreferences("selectHost", Context.MODE_PRIVATE).getString("host", null))
    }

    @Test
    fun phoneSupportCallsOnceThePermissionIsGiven() {
        val screen = loginScreen()
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        Screens.tap(screen.findViewById(R.id.tvPhoneHelp))
        // the permission is asked for; nothing is called
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).nextStartedActivity.action)
        assertNull(shadowOf(screen).nextStartedActivity)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        idleFor(600)
        Screens.tap(screen.findViewById(R.id.tvPhoneHelp))
        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:000-00000000", call.dataString)
    }
}
