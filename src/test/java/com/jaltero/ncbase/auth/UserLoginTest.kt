package com.jaltero.ncbase.auth

import android.content.Context
import com.jaltero.Backend
import com.jaltero.helper.AuthUserHelper
import com.jaltero.ncbase.network.CookieManager
import com.jaltero.ncbase.network.NCResult
import com.jaltero.ncbase.service.NCPublicApis
import com.jaltero.ncbase.service.model.StaffInfoModel
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserLoginTest {
    @get:Rule
    val backend = Backend()
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun login(name: String, password: String): Pair<Boolean, String> {
        var result: Pair<Boolean, String>? = null
        User.login(context, name, password) { ok, msg -> result = Pair(ok, msg) }
        backend.await { result != null }
        return result!!
    }

    private fun staffInfo(staffId: Long): NCResult<StaffInfoModel> {
        var result: NCResult<StaffInfoModel>? = null
        NCPublicApis.getStaffInfo(staffId).subscribe { result = it }
        backend.await { result != null }
        return result!!
    }

    @Test
    fun loginKeepsTheSessionAndFillsTheUserStores() {
        assertEquals(Pair(true, ""), login("admin", "123456"))

        assertEquals("管理员", User.current(context)!!.staffName)
        assertEquals(1, User.current(context)!!.paid_type)
        assertEquals("admin", User.lastLoginName(context))
        val authUser = AuthUserHelper.getAuthUser(context)
        assertEquals("示例工厂", authUser.companyName)
        assertEquals("9b0c3c52-1111-4c1e-9a51-000000000001", authUser.tenantID)
        assertEquals(3, SystemConfigHelper.lengthOfQuantity)
        val auth = backend.server.requests().first { it.path == "/api/user-center/auth" }
        assertEquals("admin", auth.params["username"])
        assertNull(auth.cookie)

        // the next call carries the session cookie the login answer set
        assertTrue(staffInfo(1).success)
        val session = context.getSharedPreferences("newcore_cookie", Context.MODE_PRIVATE).getString("SESSION", null)
        assertTrue(backend.server.requests().last().cookie.endsWith("; SESSION=$session"))
    }

    @Test
    fun wrongPasswordGivesTheServersMessage() {
        assertEquals(Pair(false, "用户名或密码错误"), login("admin", "wrong"))
        assertNull(User.current(context))
        assertTrue(CookieManager(context).cookies.isEmpty())
    }

    @Test
    fun splashSessionCheckUsesTheStoredCookie() {
        login("admin", "123456")
        CookieManager.cachedCookies = null // a new launch: the cookies come back from the preferences

        assertTrue(CookieManager(context).cookies.isNotEmpty())
        val info = staffInfo(User.current(context)!!.staffId!!)
        assertTrue(info.success)
        assertEquals("http://127.0.0.1/avatar/1.png", info.data!!.headPortrait)

        // a session the server no longer knows sends the user back to the login
        backend.after()
        backend.before()
        val expired = staffInfo(1)
        assertFalse(expired.success)
        assertEquals("登录已失效，请重新登录", expired.msg)
    }
}
