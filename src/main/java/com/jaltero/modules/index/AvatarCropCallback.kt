/*
 * Crops a picked image to a square JPEG in the cache directory and sets it as the user's avatar.
 * crop gets its context through the chain AvatarPickCallback, then AvatarClickListener, then
 * IndexMyFragment. It writes the file, shows a progress dialog, then chains the file upload into
 * the avatar update.
 */
package com.jaltero.modules.index

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.index.api.apiService
import com.jaltero.ncbase.auth.User
import com.jaltero.ncui.dialog.ProgressDialog
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream

/**
 * Crops the picked image to its centred square, then uploads it as the user's avatar; the
 * AvatarUploadObserver shows the answer.
 */
class AvatarCropCallback(private val owner: AvatarPickCallback) {
    /**
     * Set by crop once the square is written; stays null if decoding the picked file fails.
     */
    private var cropUri: Uri? = null

    fun getOwner() = owner

    fun getCropUri() = cropUri

    fun crop(path: String) {
        val context = owner.getOwner().getOwner().requireContext()
        val source = BitmapFactory.decodeFile(path) ?: return
        // Worked example: a 4000×3000 photo gives side 3000 and offsets (500, 0), so the middle
        // 3000×3000 is kept.
        val side = Math.min(source.width, source.height)
        val square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        // The millisecond timestamp gives each crop its own file name.
        val file = File(context.cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        cropUri = Uri.fromFile(file)

        ProgressDialog.show(context)
        val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
        // The avatar update runs only when the upload answers ret true, using the url it returned;
        // otherwise the failed upload answer passes on as is. A missing user sends staffId 0.
        ApiManager.getApiService(context).uploadFile(file.name, "image/jpeg", part)
                .flatMap { uploaded ->
                    @Suppress("UNCHECKED_CAST")
                    if (uploaded.ret == true) apiService().updateAvatar(User.current(context)?.staffId ?: 0, uploaded.data?.url)
                    else Observable.just(uploaded as DataResp<Any>)
                }
                .compose(RxSchedulers.io_main())
                .subscribe(AvatarUploadObserver(this))
    }
}
