/*
 * Runs the personal tab screen. After the layout is inflated, onActivityCreated wires each item
 * through DelayClick and fills the name, company, avatar and version from the current User. It
 * also hides the two record items for free accounts. A lazily built IndexMyWorker gives the unread
 * message count and the logout call, and it is cancelled when the view is destroyed. The badge is
 * checked when the screen is set up and again after the message screen returns.
 */
package com.jaltero.modules.index

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.minovia.ncversion.lib.NCVersion
import com.jaltero.FREE_ACCOUNT
import com.jaltero.activity.my.ModifyPwdActivity
import com.jaltero.activity.my.MyDevicesActivity
import com.jaltero.activity.my.MyMonthRecordActivity
import com.jaltero.activity.my.MyUpdateRecordActivity
import com.jaltero.modules.index.workers.IndexMyWorker
import com.jaltero.modules.user.LoginNewActivity
import com.jaltero.ncbase.auth.User
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.extensions.setAvatar
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.newcorepro.R
import com.jaltero.preferences.FilterHistoryPreferences
import com.jaltero.util.AppUtil

import kotlinx.android.synthetic.main.fragment_index_my.*

class IndexMyFragment : Fragment() {
    // Request code that lets onActivityResult know the message screen has closed, so it can
    // refresh the badge.
    private val MESSAGE_REQUEST = 1
    // Built on first use from a context that must not be null, so it must be touched only while
    // attached. Its first use is the badge check in onActivityCreated.
    private val mWorker: IndexMyWorker by lazy {
        IndexMyWorker(context!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_index_my, container, false)
    }

    override fun onDestroyView() {
        // Cancelled before super, since the worker's callback writes to messageNotify, a view of
        // this layout.
        mWorker.cancel()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        DelayClick(itemProcessRecord)
                .onClick {
                    val user = User.current(context!!)
                    // Opens for a missing user or any paid type other than FREE_ACCOUNT. A free
                    // account gets no response, and the item is also hidden for it below.
                    if (user == null || user.paid_type != FREE_ACCOUNT) {
                        startActivity(Intent(context!!, MyUpdateRecordActivity::class.java))
                    }
                }

        DelayClick(itemMyRate)
                .onClick {
                    val user = User.current(context!!)
                    if (user == null || user.paid_type != FREE_ACCOUNT) {
                        startActivity(Intent(context!!, MyMonthRecordActivity::class.java))
                    }
                }

        DelayClick(itemMessage)
                .onClick {
                    // Started for a result only so the badge can be rechecked on return.
                    startActivityForResult(MessageActivity.newIntent(context!!), MESSAGE_REQUEST)
                }

        DelayClick(itemModifyPassword)
                .onClick {
                    startActivity(Intent(context!!, ModifyPwdActivity::class.java))
                }

        DelayClick(itemMyDevices)
                .onClick {
                    startActivity(Intent(context!!, MyDevicesActivity::class.java))
                }

        DelayClick(logoutBtn)
                .onClick {
                    quit()
                }

        DelayClick(updateCheckBtn)
                .onClick {
                    ProgressDialog.show(context!!)
                    // The dialog is dismissed by the callback passed to checkUpdate, not here.
                    NCVersion.checkUpdate(context!!) { ProgressDialog.dismiss() }
                }

        // 修改头像
        btnAvatar.setOnClickListener(AvatarClickListener(this))

        val user = User.current(context!!)
        nameTv.text = user?.staffName
        companyTv.text = user?.companyName
        // A null user keeps both items visible, which matches the click checks above.
        if (user != null && user.paid_type == FREE_ACCOUNT) {
            itemProcessRecord.visibility = View.GONE
            itemMyRate.visibility = View.GONE
        }
        if (user?.avatar != null) {
            avatar.setAvatar(user.avatar)
        }

        version.text = "v${AppUtil.getVersionName(context!!)}"

        checkMessageNotify()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode and data are ignored, so any return from the message screen refreshes the
        // badge, including a cancel.
        when (requestCode) {
            MESSAGE_REQUEST -> checkMessageNotify()
        }
    }

    private fun checkMessageNotify() {
        mWorker.remindMessage {
            // A count of 0 or less hides the badge, and 3 shows it.
            messageNotify.visibility = if (it > 0) View.VISIBLE else View.GONE
        }
    }

    // Calls the worker's quit, then clears local filter history, then opens the login screen.
    private fun quit() {
        mWorker.quit()
        clearData()

        val intent = Intent(context!!, LoginNewActivity::class.java)
        // CLEAR_TOP only removes activities above an existing login activity in the task. It does
        // not by itself finish the current activity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * 清除数据
     */
    private fun clearData() {
        FilterHistoryPreferences.clear(context!!)
    }
}
