/*
 * Loads a material's detail through the API and keeps it so later commits can address its root
 * item. getMaterialDetail has to succeed first, because both commit methods emit a failure
 * straight away while no rootItemId is known. Each commit turns its list into AttachmentModel
 * entries and puts them as JSON into one field of an AttachmentParam tagged with a kind code. It
 * then returns a BehaviorSubject that receives one NCResult when the request answers. Every
 * subscription is handed to addDisposable from BaseViewModel.
 */
package com.minovia.materials.viewmodel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.minovia.materials.api.materialApiService
import com.minovia.materials.model.MaterialDetailModel
import com.minovia.materials.parambean.AttachmentParam
import com.minovia.materials.ui.MTGalleryActivity
import com.minovia.nccomponents.model.AttachmentModel
import com.minovia.nccomponents.uploader.bean.UploadFileInfo
import com.jaltero.ncbase.network.BaseViewModel
import com.jaltero.ncbase.network.NCResult
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * 物料详情 ViewModel
 */
class MTMaterialDetailViewModel : BaseViewModel() {
    // 物料详情
    var materialDetail: MaterialDetailModel? = null
        /**
         * Written only by a successful getMaterialDetail; the commit methods read its rootItemId.
         */
        private set

    // 数据监听
    var materialDetailObserver: ((NCResult<MaterialDetailModel>) -> Unit)? = null

    // 获取物料详情
    fun getMaterialDetail(id: String?) {
        // Results reach the caller only through materialDetailObserver. A failure leaves any
        // earlier materialDetail in place.
        materialApiService().getMaterialDetail(id).compose(RxSchedulers.io_main())
            .subscribe(object : ResponseObserver<MaterialDetailModel>() {
                override fun onSuccess(item: MaterialDetailModel?) {
                    // The model is stored before the observer is told, so the observer can call a
                    // commit method at once.
                    materialDetail = item
                    materialDetailObserver?.invoke(NCResult(true, data = item))
                }

                override fun onFailed(code: Int, msg: String) {
                    materialDetailObserver?.invoke(NCResult(false, msg = msg))
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }

    // 提交附件
    // type: Int (1 蓝图附件，2 资料附件)
    fun commitAttachments(type: Int, files: List<UploadFileInfo>): Observable<NCResult<Any>> {
        // A BehaviorSubject replays its latest value. A caller who subscribes after the early
        // failure below still receives it. Neither method ever completes the subject.
        val result = BehaviorSubject.create<NCResult<Any>>()
        if (materialDetail?.rootItemId == null) {
            result.onNext(NCResult(false, msg = "rootItemId is null"))
            return result
        }
        val attachmentParam = AttachmentParam(materialDetail?.rootItemId!!, type)
        val attachments = ArrayList<AttachmentModel>()
        files.forEach { f ->
            val id = f.uri.toString()
            // The upload key is used when it is non-empty; otherwise the file's uri string stands
            // as the id.
            attachments.add(AttachmentModel(f.name, f.size, f.mimeType, if (f.key.isNotEmpty()) f.key else id, f.people, f.uploadedDate))
        }

        // Type 1 fills blueprint and type 2 fills attachment. Any other type sends the parameter
        // with neither field set.
        if (type == 1) {
            attachmentParam.blueprint = Gson().toJson(attachments, object : TypeToken<MutableList<AttachmentModel>>() {}.type)
        } else if (type == 2) {
            attachmentParam.attachment = Gson().toJson(attachments, object : TypeToken<MutableList<AttachmentModel>>() {}.type)
        }
        // The subject is returned before this request finishes. Success emits NCResult(true) and
        // failure carries the server message.
        materialApiService().commitAttachment(attachmentParam).compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(item: Any?) {
                        result.onNext(NCResult(true))
                    }
                    override fun onFailed(code: Int, msg: String) {
                        result.onNext(NCResult(false, msg = msg))
                    }
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }
                })
        return result
    }

    // 提交图片
    fun commitAlbum(images: List<MTGalleryActivity.GalleryItem>): Observable<NCResult<Any>> {
        val result = BehaviorSubject.create<NCResult<Any>>()
        if (materialDetail?.rootItemId == null) {
            result.onNext(NCResult(false, msg = "rootItemId is null"))
            return result
        }

        val attachments = ArrayList<AttachmentModel>()
        // Gallery items carry no size, so null is passed for it.
        images.forEach { i ->
            attachments.add(AttachmentModel(i.name, null, i.type, i.key))
        }

        // Album commits always use kind code 4 and the album field.
        val attachmentParam = AttachmentParam(materialDetail?.rootItemId!!, 4)
        attachmentParam.album = Gson().toJson(attachments, object : TypeToken<MutableList<AttachmentModel>>() {}.type)
        materialApiService().commitAttachment(attachmentParam).compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(item: Any?) {
                        result.onNext(NCResult(true))
                    }
                    override fun onFailed(code: Int, msg: String) {
                        result.onNext(NCResult(false, msg = msg))
                    }
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }
                })
        return result
    }
}
