/*
 * Handles the reply to an avatar upload. Both paths first dismiss the shared ProgressDialog;
 * success shows the crop URI from the owner in the avatar view and saves it through User, while
 * failure shows a toast. Every step reaches the view, context and disposal scope through three
 * getOwner() calls, so that object must still have them when the reply comes.
 */
package com.jaltero.modules.index

import android.widget.ImageView

import com.jaltero.ncbase.auth.User
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.extensions.setAvatar
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R

import io.reactivex.disposables.Disposable

class AvatarUploadObserver(private val owner: AvatarCropCallback) : ResponseObserver<Any>() {

    override fun onSuccess(data: Any?) {
        ProgressDialog.dismiss()

        // 将URI赋值到当前头像
        owner.getOwner().getOwner().getOwner().view!!.findViewById<ImageView>(R.id.avatar).setAvatar(owner.getCropUri())

        // 持久化当前头像的Uri
        User.updateAvatar(owner.getOwner().getOwner().getOwner().context!!, owner.getCropUri())
    }

    override fun onFailed(code: Int, msg: String) {
        ProgressDialog.dismiss()
        showToast(owner.getOwner().getOwner().getOwner().context!!, "头像修改失败!")
    }

    /**
     * Binds the subscription to that owner, so it is disposed along with it.
     */
    override fun onSubscribe(d: Disposable) {
        d.autoDisposable(owner.getOwner().getOwner().getOwner())
    }
}
