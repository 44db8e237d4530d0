/*
 * A FrameLayout that shows a four-column grid of at most eight picked images, opens a multi-select
 * gallery to add more, and uploads new images one at a time. Picked media go into imageItemList
 * first, then as a Queue into uploadImages. For each image it scales the picture into a cache
 * file, hands that file to UploadWorker, and on every progress callback updates the matching item
 * and redraws. A state of 1 or -1 ends one upload and starts the next, while batches picked during
 * an upload wait in pendingQueues until the current one drains.
 */
package com.jaltero.modules.comm.views

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.modules.comm.entities.ImageParam
import com.jaltero.modules.comm.workers.UploadWorker
import com.jaltero.ncbase.algorithm.Queue
import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil
import com.jaltero.util.ImageUtil
import com.jaltero.util.LogUtil
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.thumbnail_layout.view.*

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmField

class ImageSelectorView: FrameLayout {
    private val recyclerView = RecyclerView(context)
    internal val imageAdapter = ImageAdapter()
    internal val imageItemList = ArrayList<ImageInfoItem>()
    internal var activity: Activity? = null
    internal var fragment: Fragment? = null
    private var uploadWorker: UploadWorker = UploadWorker(context)
    /**
     * Set on the first dequeue and cleared only when the active queue and every pending queue are
     * empty; isImageUploadFinished returns its negation.
     */
    private var isImageUploading = false
    /**
     * Compared by identity in uploadImages, so the recursive call for this same queue goes on
     * while any other queue is parked.
     */
    private var activeQueue: Queue<MediaBean>? = null
    /**
     * Batches waiting their turn, taken first-in first-out.
     */
    private val pendingQueues = ArrayList<Queue<MediaBean>>()
    /**
     * Created on the constructing thread; upload callbacks are posted here so list and adapter
     * changes run on that thread.
     */
    internal val mHandler = Handler()

    /**
     * Receives the tapped image's index in imageItemList and the bigFile paths of all items, in
     * list order.
     */
    var imageClickListener: ((Int, Array<String?>)->Unit) ?= null

    var mImageUploadFinished: ((imageInfoList: List<ImageInfoItem>)->Unit)? = null
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    init {
        // Four columns per row; with the add slot, eight images plus nothing else fill two rows.
        recyclerView.layoutManager =GridLayoutManager(context, 4)
        val imageHeight = context.resources.getDimension(R.dimen.dp200).toInt()
        recyclerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight)
        recyclerView.setPadding(context.resources.getDimension(R.dimen.margin_8).toInt(), 0, 0, 0)
        addView(recyclerView)
        recyclerView.adapter = imageAdapter
    }

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    fun attachFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun isImageUploadFinished(): Boolean = !isImageUploading

    fun openSelector() {
        // The gallery limit is 8 minus the current count, so with 5 images at most 3 more can be
        // picked.
        RxGalleryFinal
                .with(context)
                .image()
                .imageLoader(ImageLoaderType.PICASSO)
                .multiple()
                .maxSize(8-imageItemList.size)
                .subscribe(object: RxBusResultDisposable<ImageMultipleResultEvent>() {
                    override fun onEvent(t: ImageMultipleResultEvent?) {
                        LogUtil.debug("MultiImage", "多选回调!!")
                        if (t!!.result.isNotEmpty()) {
                            for (mediaBean in t.result) {
                                // New items start with progress 0, no key and state 0, which
                                // update shows as an in-progress progress bar.
                                if (imageItemList.size < 8) {
                                    imageItemList.add(ImageInfoItem(mediaBean.thumbnailSmallPath, mediaBean.originalPath, 0, null, 0))
                                } else {
                                    break
                                }
                            }

                            imageAdapter.notifyDataSetChanged()
                            // The whole result list is queued; if an upload is already running,
                            // uploadImages parks this queue instead.
                            uploadImages(Queue(t.result))
                        }
                    }

                }).openGallery()
    }

    fun release() {
        // Unbinds the upload worker; the view should not upload after this.
        uploadWorker.unBind()
    }

    fun setLocalImages(list: List<ImageInfoItem>) {
        imageItemList.clear()
        imageItemList.addAll(list)
        imageAdapter.notifyDataSetChanged()
    }

    fun getImages(): ArrayList<ImageParam> {
        val res = ArrayList<ImageParam>()
        imageItemList.forEach {
            // The part of the key after its last underscore is used as both name values, e.g. key
            // "a_b_77.jpg" gives "77.jpg"; a key without an underscore is used whole, and a null
            // key throws.
            res.add(ImageParam(it.key!!.substring(it.key!!.lastIndexOf("_")+1),
                    "image/jpeg", it.key!!.substring(it.key!!.lastIndexOf("_")+1)))
        }

        return res
    }

    /**
     * Returns the live list itself, so changes by the caller show up here.
     */
    fun getLocalImages(): ArrayList<ImageInfoItem> = imageItemList

    fun onImageChanged(imageUrls: List<String>) {
        val subList = ArrayList<ImageInfoItem>()
        imageItemList.forEach {
            // Keeps only items whose bigFile is in imageUrls; the rest keep their order.
            if (!imageUrls.contains(it.bigFile))
                subList.add(it)
        }

        imageItemList.removeAll(subList)
        imageAdapter.notifyDataSetChanged()
    }

    fun reset() {
        imageItemList.clear()
        imageAdapter.notifyDataSetChanged()
    }

    inner class ImageAdapter: RecyclerView.Adapter<ImageAdapter.ImageHolder>() {
        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            holder.update(position)
        }

        /**
         * An extra slot for the add button exists below eight images, e.g. 3 images give 4 cells
         * and 8 give 8.
         */
        override fun getItemCount(): Int = when(imageItemList.size < 8) {
            true -> imageItemList.size+1
            false -> imageItemList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder = ImageHolder(parent)

        inner class ImageHolder(parent: ViewGroup?): RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.thumbnail_layout, parent, false)) {
            // Null until the first bind; the click handler ignores taps before then.
            var itemPosition: Int ?= null
            var imageItem: ImageInfoItem ?= null
            init {
                RxView.clicks(itemView.delete).subscribe {
                    // Removes the item bound to this cell; nothing happens to the list if no item
                    // is bound, but the grid still redraws.
                    imageItem?.let { imageItemList.remove(it) }
                    notifyDataSetChanged()
                }

                // While fewer than 8 images are selected, position 0 is the "add image" slot
                RxView.clicks(itemView.thumbnail).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    itemPosition?.let {
                        // With 3 images, position 0 gives -1 and opens the gallery, and position 2
                        // gives index 1; with 8 images positions map straight to indexes.
                        val index = if (imageItemList.size < 8) it - 1 else it
                        if (index < 0) {
                            openSelector()
                        } else {
                            imageClickListener?.invoke(index, imageItemList.map { item -> item.bigFile }.toTypedArray())
                        }
                    }
                }
            }

            fun update(position: Int) {
                itemPosition = position
                // Uses the same position-to-index mapping as the click handler, so both agree on
                // which item a cell shows.
                var index = position
                if (imageItemList.size < 8) {
                    if (position != 0) {
                        index = position-1
                    } else {
                        // The add slot hides the progress indicator and delete button and shows
                        // the upload icon on a clear background.
                        itemView.indicator_layout.visibility = View.GONE
                        itemView.delete.visibility = View.GONE
                        itemView.thumbnail.setImageResource(com.jaltero.procedure.R.drawable.upload_image)
                        itemView.image_layout.setBackgroundResource(android.R.color.transparent)
                        return
                    }
                }

                imageItem = imageItemList[index]
                itemView.image_layout.setBackgroundResource(R.drawable.ic_imagebox)
                if (!imageItem!!.smallFile.isNullOrBlank()) {
                    Picasso.with(context)
                            .load(File(imageItem!!.smallFile))
                            .resizeDimen(R.dimen.thumbnail_size, R.dimen.thumbnail_size)
                            .centerCrop()
                            .into(itemView.thumbnail)

                    // Requires progress to be non-null, which holds for items created here with 0.
                    itemView.image_progress.progress = imageItem!!.progress!!
                    // State 1 shows the delete button only; -1 shows the failure mark; any other
                    // state shows the progress bar.
                    if (imageItem!!.state == 1) {
                        itemView.indicator_layout.visibility = View.GONE
                        itemView.delete.visibility = View.VISIBLE
                    } else {
                        itemView.indicator_layout.visibility = View.VISIBLE

                        if (imageItem!!.state == -1) {
                            itemView.image_failed.visibility = View.VISIBLE
                            itemView.image_progress.visibility = View.GONE
                        } else {
                            itemView.image_failed.visibility = View.GONE
                            itemView.image_progress.visibility = View.VISIBLE
                        }
                    }
                } else {
                    // Items without a small path get a placeholder image instead of a loaded
                    // thumbnail.
                    itemView.thumbnail.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                }
            }
        }
    }

    internal fun findImageItem(filePath: String): ImageInfoItem? {
        imageItemList.forEach {
            // Returns the first item whose smallFile matches ignoring case, or null, e.g. when the
            // item was deleted while uploading.
            if (it.smallFile != null && it.smallFile!!.equals(filePath, true)) {
                return it
            }
        }

        return null
    }

    internal fun uploadImages(mediaQueue: Queue<MediaBean>) {
        // A different queue arriving during an upload is parked; the same queue re-entering from
        // its own callback passes through.
        if (isImageUploading && mediaQueue !== activeQueue) {
            pendingQueues.add(mediaQueue)
            return
        }
        activeQueue = mediaQueue
        if (mediaQueue.count() > 0) {
            // This flag only goes back to false once the queue and all pending batches are empty,
            // so it stays true across the whole batch.
            isImageUploading = true
            val mediaBean = mediaQueue.dequeue()!!
            // Passes 720 and 1280 to ImageUtil.scaleBitmap with the original file path.
            val scaleBitmap = ImageUtil.scaleBitmap(mediaBean.originalPath, 720, 1280)
            val cacheFilePath = AppUtil.getCacheDir()
            // Every image is written to the same cache file name, so uploads must stay sequential:
            // the next image overwrites it only after the current one reports 1 or -1.
            ImageUtil.saveBitmap(scaleBitmap, "cachedImage.jpg", cacheFilePath)
            val filePath = cacheFilePath + "cachedImage.jpg"

            // The bitmap is no longer needed once saved, so its memory is released before the
            // upload starts.
            scaleBitmap.recycle()

            // Progress callback of one upload; the next image starts once this one has finished or failed
            uploadWorker.uploadImage(filePath) { _, progress, state, key, _ ->
                mHandler.post {
                    // Matched by thumbnailSmallPath because openSelector stored that value as
                    // smallFile.
                    val imageItem = findImageItem(mediaBean.thumbnailSmallPath)
                    imageItem?.progress = progress
                    imageItem?.state = state
                    imageItem?.key = key
                    imageAdapter.notifyDataSetChanged()
                    // Only 1 or -1 advance the queue; other states just refresh progress.
                    if (state == 1 || state == -1) {
                        uploadImages(mediaQueue)
                    }
                }
            }
        } else {
            if (pendingQueues.isNotEmpty()) {
                // Pending batches are started in the order they arrived, replacing activeQueue
                // before the recursive call.
                val nextQueue = pendingQueues.removeAt(0)
                activeQueue = nextQueue
                uploadImages(nextQueue)
                return
            }
            isImageUploading = false
            activeQueue = null
            // Called with the live list once no queue has images left.
            mImageUploadFinished?.invoke(imageItemList)
        }
    }

    /**
     * State 0 means in progress, 1 uploaded and -1 failed, as update reads it; key is filled from
     * the upload callback.
     */
    data class ImageInfoItem(var smallFile: String?, var bigFile: String?, var progress: Int?= 0,
                        var key: String?, var state: Int?): Parcelable {
        /**
         * Reads fields in the same order writeToParcel writes them; readValue keeps null Ints as
         * null.
         */
        constructor(source: Parcel) : this(
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?
        )

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(smallFile)
            writeString(bigFile)
            writeValue(progress)
            writeString(key)
            writeValue(state)
        }

        override fun describeContents() = 0

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which Parcelable unmarshalling looks up
             * by name.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<ImageInfoItem> = object : Parcelable.Creator<ImageInfoItem> {
                override fun createFromParcel(source: Parcel): ImageInfoItem = ImageInfoItem(source)
                override fun newArray(size: Int): Array<ImageInfoItem?> = arrayOfNulls(size)
            }
        }
    }
}
