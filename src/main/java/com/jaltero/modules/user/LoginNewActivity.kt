/*
 * Runs the login screen, which signs the user in with a typed name and password or with a code
 * from the QR scanner. Either way the activity unregisters channels, shows a progress dialog and
 * calls User.login or User.qrLogin; on success it opens MainActivity and finishes itself, and on
 * failure it toasts the returned message. onCreate wires every listener. Results come back under
 * two request codes: QRLOGIN_REQUEST through onActivityResult and CALL_PHONE through
 * onRequestPermissionsResult. Debug builds also show a server spinner that re-initialises the
 * network layer through initRetrofit and remembers the chosen host under the "selectHost"
 * preferences.
 */
package com.jaltero.modules.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText

import com.minovia.ncversion.lib.NCVersion
import com.jaltero.BaseActivity
import com.jaltero.MainActivity
import com.jaltero.activity.ZXingActivity
import com.jaltero.ncbase.IS_DEBUG
import com.jaltero.ncbase.auth.User
import com.jaltero.ncbase.network.mEndpoint
import com.jaltero.ncbase.network.initRetrofit
import com.jaltero.ncbase.utils.checkCallPhonePermission
import com.jaltero.ncbase.utils.getAppVersionName
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.util.StatusBarUtil
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_login_new.*

class LoginNewActivity : BaseActivity() {

    companion object {
        /**
         * CLEAR_TOP removes any activities above an existing instance in its task, and NEW_TASK
         * lets a caller that is not an activity start this screen.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, LoginNewActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    // Request code that onActivityResult checks to recognise the scanner's result.
    private val QRLOGIN_REQUEST = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.statusBarDarkMode(this, true)
        setContentView(R.layout.activity_login_new)

        NCVersion.defaultUpdate(this)

        // The text watcher is only attached further down, so this prefill does not change
        // userClear's visibility. The clear button catches up on the first edit or when the field
        // gains focus.
        findViewById<AppCompatEditText>(R.id.etLoginName).setText(User.lastLoginName(this))
        tvVersion.text = "v" + getAppVersionName(this)

        userClear.setOnClickListener {
            etLoginName.setText("")
        }
        passwordClear.setOnClickListener {
            etPassWord.setText("")
        }

        DelayClick(btLogin).onClick {
            login()
        }

        ivScanLogin.setOnClickListener {
            startActivityForResult(Intent(this, ZXingActivity::class.java), QRLOGIN_REQUEST)
        }

        // Both watchers follow the same rule: a clear button is visible only while its field holds
        // at least one character.
        etLoginName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (etLoginName.length() > 0) {
                    userClear.visibility = View.VISIBLE
                } else {
                    userClear.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The check runs only when the field gains focus. Losing focus leaves the clear button as
        // it was.
        etLoginName.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (etLoginName.length() > 0) {
                    userClear.visibility = View.VISIBLE
                } else {
                    userClear.visibility = View.GONE
                }
            }
        }

        etPassWord.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (etPassWord.length() > 0) {
                    passwordClear.visibility = View.VISIBLE
                } else {
                    passwordClear.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        etPassWord.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (etPassWord.length() > 0) {
                    passwordClear.visibility = View.VISIBLE
                } else {
                    passwordClear.visibility = View.GONE
                }
            }
        }

        // When the check returns true the call starts at once. Otherwise callPhone runs only if a
        // grant later arrives under request code CALL_PHONE.
        DelayClick(tvPhoneHelp).onClick {
            if (checkCallPhonePermission(this, CALL_PHONE)) {
                callPhone()
            }
        }

        if (IS_DEBUG) {
            select_servers_new.visibility = View.VISIBLE
            initDebugSpinner()
        } else {
            select_servers_new.visibility = View.GONE
        }
    }

    // Lint is suppressed here because the permission is checked by the callers before this method
    // runs, not inside it.
    @SuppressLint("MissingPermission")
    private fun callPhone() {
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000")))
    }

    private val CALL_PHONE = 1000
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The isNotEmpty test keeps an empty result from reaching the read of grantResults[0].
        if (requestCode == CALL_PHONE && permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == QRLOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            // A missing result intent or a missing "content" extra becomes an empty string, and
            // that empty string is still passed to qrLogin.
            val content = data?.getStringExtra("content") ?: ""
            qrLogin(content)
        }
    }

    private fun login() {
        // Only emptiness is checked. A field holding just spaces has a nonzero length and passes.
        if (etLoginName.length() == 0 || etPassWord.length() == 0) {
            showToast(this, "用户名或密码不能为空")
            return
        }

        // Both login paths unregister channels before any credentials are sent.
        User.unregisterChannels(this)

        // The dialog is dismissed first thing in the callback, so it closes whether the login
        // succeeds or fails.
        ProgressDialog.show(this)
        User.login(
            this,
            etLoginName.text.toString(),
            etPassWord.text.toString()
        ) { success, msg ->
            ProgressDialog.dismiss()
            if (success) {
                startActivity(MainActivity.newIntent(this))
                // Finishing removes the login screen, so Back from MainActivity does not return to
                // it.
                finish()
            } else {
                showToast(this, msg)
            }
        }
    }

    private fun qrLogin(code: String) {

        User.unregisterChannels(this)

        ProgressDialog.show(this)
        User.qrLogin(this, code) { success, msg ->
            ProgressDialog.dismiss()
            if (success) {
                startActivity(MainActivity.newIntent(this))
                finish()
            } else {
                showToast(this, msg)
            }
        }
    }

    private fun initDebugSpinner() {
        // This reads the same key that a fixed spinner choice writes further down, so the last
        // pick is restored on the next launch.
        var currentHost = getSharedPreferences("selectHost", Context.MODE_PRIVATE).getString("host", null)
        // A missing or empty stored host falls back to mEndpoint. A null mEndpoint becomes "",
        // which matches no entry, so the spinner keeps its default selection.
        if (currentHost == null || currentHost.isEmpty()) {
            currentHost = mEndpoint ?: ""
        }

        val servers = resources.getStringArray(R.array.testservers)

        // The first exact string match selects its index. For example, a stored host equal to
        // servers[2] selects position 2. A host with no match leaves the spinner where it was.
        for (i in servers.indices) {
            if (currentHost == servers[i]) {
                select_servers_new.setSelection(i)
                break
            }
        }

        host_text.visibility = View.VISIBLE

        select_servers_new.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The selected item is cast to String, so every entry in the adapter must be a
                // string.
                var host = parent.getItemAtPosition(position) as String

                if (host == "自定义服务器") {

                    val input = EditText(this@LoginNewActivity)
                    input.setText("http://")
                    input.setSelection(input.text.length)

                    AlertDialog.Builder(this@LoginNewActivity)
                        .setTitle("自定义服务器地址")
                        .setView(input)
                        .setPositiveButton(
                            "确定"
                        ) { dialog, whichButton ->
                            val inputHost = input.text.toString() + "/"
                            initRetrofit(applicationContext, inputHost)
                            host_text.text = "服务器：" + inputHost
                        }
                        .setNegativeButton(
                            "取消",
                            null
                        ).show()
                } else {
                    // Fixed entries are saved before the network layer is rebuilt, so the
                    // selection loop above can find them on the next launch.
                    getSharedPreferences("selectHost", Context.MODE_PRIVATE).edit().putString("host", host).apply()
                    initRetrofit(applicationContext, host)
                    host_text.text = "服务器：" + host
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    // Back goes to the home screen instead of closing the login screen
    override fun onBackPressed() {
        // super.onBackPressed is not called, so this activity is never finished here. It stays in
        // its task while the launcher comes to the front.
        val home = Intent(Intent.ACTION_MAIN)
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
    }

}
