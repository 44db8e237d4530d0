/*
 * Shows a splash screen that greets a logged-in user by company name, then after two seconds saves
 * the device installation and sends the user to the main screen or the login screen. onCreate
 * fills the title through initData and then starts the timer in post. When the timer fires, a
 * stored cookie decides whether checkLoginSession asks the server for staff info. Each route ends
 * by starting the next activity and finishing this one, so the splash does not stay in the back
 * stack.
 */
package com.jaltero

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVInstallation
import com.avos.avoscloud.SaveCallback
import com.jaltero.api.RxSchedulers
import com.jaltero.helper.AuthUserHelper
import com.jaltero.modules.user.LoginNewActivity
import com.jaltero.ncbase.auth.User
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncbase.network.CookieManager
import com.jaltero.ncbase.service.NCPublicApis
import com.jaltero.newcorepro.R

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_welcome_new.*

import java.util.concurrent.TimeUnit

/**
 * Logs the outcome of saving the current installation in the background, where a null exception
 * means success.
 */
class InstallationSaveCallback : SaveCallback() {
    val TAG: String
    // region Init

    init {
        TAG = InstallationSaveCallback::class.java.simpleName

    }

    // endregion
    override fun done(e: AVException?) {
        if (e == null) {
            Log.d(TAG, "Post push device token done!")
        } else {
            Log.d(TAG, "Post push device token failed : ${e.localizedMessage}")
        }
    }
}

class WelcomeNewActivity : AppCompatActivity() {
    // region Val

    private val LOGIN_REQUEST = 666

    // endregion

    // region Var

    private val disposables = CompositeDisposable()

    // endregion

    // region Override Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_new)
        initData()
        post()
    }

    // endregion

    // region Private Methods
	// 延时两秒后校验登录状态并跳转
    private fun post() {
        // The timer emits once after two seconds, and the subscription is bound to this activity
        // through autoDisposable.
        Observable.timer(2, TimeUnit.SECONDS)
                .compose(RxSchedulers.io_main())
                .subscribe {
                    // The installation is saved on every launch, logged in or not, and its outcome
                    // is only logged.
                    AVInstallation.getCurrentInstallation().saveInBackground(InstallationSaveCallback())
                    if (isLogin()) {
                        checkLoginSession()
                    } else {
                        startActivity(LoginNewActivity.newIntent(this))
                        finish()
                    }
                }
                .autoDisposable(this)
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // isLogin is checked here for the title and again when the timer fires for routing.
        if (isLogin()) {
            tvWelcomeTitle.visibility = View.VISIBLE
			// 如果已登录则显示欢迎
            tvWelcomeTitle.text = "${AuthUserHelper.getAuthUser(this).companyName}\n欢迎回到示例云"
        } else {
			// 如果未登录不显示欢迎
            tvWelcomeTitle.visibility = View.GONE
        }

    }

    private fun isLogin(): Boolean {
        // Login state here is only whether any cookie is stored, not whether the session is still
        // valid; checkLoginSession does the server check.
        return CookieManager(this).cookies.isNotEmpty()
    }
	// 校验登录状态，有效则跳转首页，否则跳转登录页
    private fun checkLoginSession() {
        // Without a stored staff id there is nothing to verify, so the user goes to login.
        val staffId = User.current(this)?.staffId
        if (staffId != null) {
            NCPublicApis.getStaffInfo(staffId)
                    .subscribe({ result ->
                        if (result.success) {
                            // A missing or blank head portrait clears the stored avatar, so the
                            // local avatar follows the server's.
                            if (!result.data?.headPortrait.isNullOrBlank()) {
                                User.updateAvatar(this, Uri.parse(result.data!!.headPortrait))
                            } else {
                                User.updateAvatar(this, null)
                            }
                            startActivity(MainActivity.newIntent(this))
                            finish()
                        } else {
                            startActivity(LoginNewActivity.newIntent(this))
                            finish()
                        }
                    }, {
                        startActivity(LoginNewActivity.newIntent(this))
                        finish()
                    })
                    .autoDisposable(this)
        } else {
            startActivity(LoginNewActivity.newIntent(this))
            finish()
        }
    }

    // endregion

    // region Callback

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for LOGIN_REQUEST opens the main screen; any other result leaves this
        // activity open.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            startActivity(MainActivity.newIntent(this))
            finish()
        }
    }

    // endregion

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
