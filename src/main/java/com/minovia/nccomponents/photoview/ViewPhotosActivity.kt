/*
 * Shows a list of photos, PDFs and TIFF files as swipeable full-screen pages, and hands the edited
 * list back to the screen that started it. Callers build the launch intent with the companion
 * helpers, which put the list under "images" and the start page under "current"; onCreate copies
 * that list into mPhotos. mPhotos is the single list shared by the page adapter, the toolbar title
 * and the more-menu sheet. Deleting from the sheet changes mPhotos and rebuilds the pages; going
 * back returns mPhotos, which the caller reads with onResult. PDF and TIFF pages first download
 * the file and only open it on a later tap.
 */
package com.minovia.nccomponents.photoview

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import com.artifex.mupdf.mini.DocumentActivity
import com.minovia.nccomponents.R
import com.minovia.nccomponents.image.setImage
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncbase.service.NCDownloader
import com.jaltero.ncbase.service.autoCanceled
import com.jaltero.ncbase.service.model.NCDownloadStatus
import com.jaltero.ncbase.utils.md5
import com.jaltero.ncbase.utils.ncFileFromCache
import com.jaltero.ncbase.utils.ncGetExtension
import com.jaltero.ncbase.utils.scanImageMedia
import com.jaltero.ncui.dialog.showBottomDialog
import com.jaltero.ncui.utils.showToast

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.cp_activity_view_photo.*
import kotlinx.android.synthetic.main.cp_page_item_gallery.view.*

import org.beyka.tiffbitmapfactory.TiffBitmapFactory

class ViewPhotosActivity : AppCompatActivity() {

    /**
     * Stays RESULT_CANCELED until a deletion happens, so the caller can tell whether the returned
     * list changed.
     */
    private var mResultCode: Int = Activity.RESULT_CANCELED
    private val mPhotos = ArrayList<ViewPhotoModel>()
    /**
     * Created on first use in onCreate; as an inner class it reads mPhotos directly, so removing
     * items from that list changes what the pager shows.
     */
    private val mAdapter: PhotoAdapter by lazy { PhotoAdapter(this) }

    companion object {
        fun newIntent(context: Context,
                      list: ArrayList<ViewPhotoModel>,
                      current: Int = 0): Intent {
            val intent = Intent(context, ViewPhotosActivity::class.java)
            intent.putParcelableArrayListExtra("images", list)
            intent.putExtra("current", current)
            return intent
        }

        /**
         * Each path becomes a file Uri named after the file, always typed "image/jpeg", so setData
         * shows every such entry through the image branch.
         */
        fun newIntentWithLocalImage(context: Context,
                                    localList: ArrayList<String>,
                                    current: Int = 0): Intent {
            val intent = Intent(context, ViewPhotosActivity::class.java)
            val list = localList
                    .map {
                        val f = File(it)
                        ViewPhotoModel(Uri.fromFile(f), f.name, "image/jpeg")
                    }
                    .run {
                        ArrayList(this)
                    }
            intent.putParcelableArrayListExtra("images", list)
            intent.putExtra("current", current)
            return intent
        }

        fun onResult(data: Intent?, cb: (List<ViewPhotoModel>) -> Unit) {
            // With no result data the callback is never called.
            data ?: return
            val list = data.getParcelableArrayListExtra<ViewPhotoModel>("images")
            cb.invoke(list)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cp_activity_view_photo)
        setSupportActionBar(toolbar3)
        toolbar3.setNavigationOnClickListener { onBackPressed() }

        // A missing extra leaves mPhotos empty and the title reads "1/0"; with current = 2 and
        // five images it reads "3/5".
        val images = intent.getParcelableArrayListExtra<ViewPhotoModel>("images")
        val current = intent.getIntExtra("current", 0)
        if (images != null)
            mPhotos.addAll(images)

        supportActionBar?.apply {
            title = "${current + 1}/${mPhotos.size}"
        }

        pager.adapter = mAdapter
        pager.currentItem = current

        // The listener is added after the first page is chosen, so the starting title is set
        // directly above instead of by this callback.
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                supportActionBar?.apply {
                    title = "${position + 1}/${mPhotos.size}"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) {

            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_more_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.more) {
            // getOrNull returns null once every photo has been deleted, and then no sheet opens.
            val photo = mPhotos.getOrNull(pager.currentItem)
            if (photo != null) showSelectPhotoDialog(photo)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val intent = Intent()
        // The list is sent back on every exit, even when nothing changed; only the result code
        // shows a change.
        intent.putParcelableArrayListExtra("images", mPhotos)
        setResult(mResultCode, intent)
        finish()
    }

    /**
     * remove matches by equals and drops only the first match.
     */
    private fun deletePhoto(photo: ViewPhotoModel) {
        mPhotos.remove(photo)
        // Setting the adapter again makes the pager rebuild every page, because the default
        // PagerAdapter.getItemPosition keeps old page views in place on notifyDataSetChanged. For
        // example, deleting one of five photos leaves four, and the title is rebuilt from whatever
        // page the pager now reports.
        pager.adapter = mAdapter
        supportActionBar?.apply {
            title = "${pager.currentItem + 1}/${mPhotos.size}"
        }
        mResultCode = Activity.RESULT_OK
    }

    private fun savePhoto(photo: ViewPhotoModel) {
        // 保存
        if (photo.uri?.scheme != "http" && photo.uri?.scheme != "https") return
        showToast(this, "正在保存...")
        // The cache name is the MD5 of the URL plus the extension taken from the name. It is the
        // same name showSelectPhotoDialog looks up, so once a save succeeds the Save button is
        // hidden from then on.
        val disposable = NCDownloader()
                .addTask(photo.uri.toString(),
                        "${md5(photo.uri.toString())}.${(photo.name ?: "").ncGetExtension()}")
                .compose(RxSchedulers.io_main())
                .subscribe {
                    // Statuses other than SUCCESS are ignored, and on success localFile is taken
                    // to be non-null.
                    if (it.status == NCDownloadStatus.SUCCESS) {
                        showToast(this, "保存成功")
                        scanImageMedia(this, mutableListOf(it.localFile!!))
                    }
                }
        // Ties the download to the activity's lifecycle, so leaving the screen stops its
        // callbacks.
        disposable.autoDisposable(this)
    }

    internal fun showSelectPhotoDialog(photo: ViewPhotoModel) {
        // The button listeners capture dlg before it is set. It is assigned once showBottomDialog
        // returns, and no click can reach a listener before then.
        var dlg: Dialog? = null
        val view = LayoutInflater.from(this).inflate(R.layout.cp_photo_save_sheet, null)

        // Saving is offered only for remote images that are not cached yet
        if (photo.uri?.scheme != "http" && photo.uri?.scheme != "https") {
            view.findViewById<Button>(R.id.btnSave).visibility = View.GONE
        } else {
            // A non-null result means this URL was already saved, so Save is hidden.
            val file = ncFileFromCache("${md5(photo.uri.toString())}.${(photo.name ?: "").ncGetExtension()}")
            if (file != null)
                view.findViewById<Button>(R.id.btnSave).visibility = View.GONE
        }

        view.findViewById<Button>(R.id.btnSave).setOnClickListener {
            savePhoto(photo)
            dlg?.dismiss()
        }

        view.findViewById<Button>(R.id.btnDelete).setOnClickListener {
            deletePhoto(photo)
            dlg?.dismiss()
        }

        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dlg?.dismiss()
        }

        dlg = showBottomDialog(this, view)
    }

    /**
     * Each page gets a new PhotoImageView and nothing is reused, so a page's download state lasts
     * only while the pager keeps that page.
     */
    inner class PhotoAdapter(val context: Context) : PagerAdapter() {

        override fun getCount(): Int {
            return mPhotos.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = PhotoImageView(context)
            view.setData(mPhotos[position])
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * The page object returned by instantiateItem is the view itself, so identity is a plain
         * equality check.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }
    }

    inner class PhotoImageView(context: Context) : FrameLayout(context) {
        /**
         * Set once a PDF or TIFF download succeeds. While it is null, a tap downloads the file;
         * once it is set, a tap opens the file.
         */
        var downloadedFile: File? = null

        init {
            LayoutInflater.from(context).inflate(R.layout.cp_page_item_gallery, this)
        }

        /**
         * Both containers are hidden first, and then exactly one is shown according to the MIME
         * type. PDF and TIFF pages share btnOpenPdf and change only its label and click action.
         */
        fun setData(image: ViewPhotoModel) {
            viewPhoto.visibility = View.GONE
            viewPdf.visibility = View.GONE
            if (image.type == "application/pdf") {
                btnOpenPdf.setOnClickListener {
                    openPdf(image.uri.toString(), image.name ?: "")
                }
                btnOpenPdf.text = "打开PDF"
                viewPdf.visibility = View.VISIBLE
            } else if (image.type == "image/tiff") {
                viewPdf.visibility = View.VISIBLE
                btnOpenPdf.setOnClickListener {
                    openTiff(image.uri.toString(), image.name ?: "")
                }
                btnOpenPdf.text = "打开文件"
            } else {
                viewPhoto.visibility = View.VISIBLE
                // A tap on the photo loads the same Uri again.
                viewPhoto.setOnViewTapListener { _, _, _ ->
                    loadImage(image.uri)
                }
                loadImage(image.uri)
            }
        }

        private fun loadImage(uri: Uri?) {
            viewPhoto.setImage(uri)
        }

        /**
         * On the first tap the button is hidden and the file is downloaded; it comes back only on
         * success, and the next tap opens DocumentActivity on the local file. If the download
         * fails, the button stays hidden.
         */
        internal fun openPdf(url: String, name: String) {
            if (downloadedFile != null) {
                val intent = Intent(context, DocumentActivity::class.java)
                intent.data = Uri.fromFile(downloadedFile)
                this@ViewPhotosActivity.startActivity(intent)
            } else {
                btnOpenPdf.visibility = View.GONE
                NCDownloader()
                        .autoCanceled(this@ViewPhotosActivity)
                        .addTask(url, name)
                        .compose(RxSchedulers.io_main())
                        .subscribe {
                            if (it.status == NCDownloadStatus.SUCCESS) {
                                downloadedFile = it.localFile
                                btnOpenPdf.visibility = View.VISIBLE
                            }
                        }
                        .autoDisposable(this@ViewPhotosActivity)
            }
        }

        /**
         * TIFF pages download the same way, but the stored name starts with a 14-digit
         * year-to-second timestamp, so each download gets its own file.
         */
        internal fun openTiff(url: String, name: String) {
            if (downloadedFile != null) {
                // This first pass reads only the header, to learn how many images (directories)
                // the file holds. A file with none shows nothing.
                val opt = TiffBitmapFactory.Options().apply { inJustDecodeBounds = true }
                TiffBitmapFactory.decodeFile(downloadedFile, opt)
                if (opt.outDirectoryCount > 0) {
                    // Picks the first image and reads its bounds before the full decode.
                    opt.inDirectoryNumber = 0
                    TiffBitmapFactory.decodeFile(this.downloadedFile, opt)

                    // decode real bitmap
                    opt.inJustDecodeBounds = false
                    opt.inSampleSize = 1
                    // That is 2000 × 100000 = 200,000,000 bytes as the decoder's memory limit,
                    // with no downscaling since inSampleSize is 1.
                    opt.inAvailableMemory = (2000 * 100000).toLong()
                    val bitmap = TiffBitmapFactory.decodeFile(this.downloadedFile, opt)

                    // The decoded bitmap replaces the button area in this page's photo view.
                    this@ViewPhotosActivity.runOnUiThread {
                        viewPdf.visibility = View.GONE
                        viewPhoto.visibility = View.VISIBLE
                        viewPhoto.setImageBitmap(bitmap)
                    }
                }
            } else {
                btnOpenPdf.visibility = View.GONE
                val sdf = SimpleDateFormat("yyyyMMddHHmmss")
                val currentTime = sdf.format(Date(System.currentTimeMillis()))
                NCDownloader()
                        .autoCanceled(this@ViewPhotosActivity)
                        .addTask(url, currentTime + name)
                        .compose(RxSchedulers.io_main())
                        .subscribe {
                            if (it.status == NCDownloadStatus.SUCCESS) {
                                downloadedFile = it.localFile
                                btnOpenPdf.visibility = View.VISIBLE
                            }
                        }
                        .autoDisposable(this@ViewPhotosActivity)
            }
        }
    }
}
