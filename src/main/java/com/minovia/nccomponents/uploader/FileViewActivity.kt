/*
 * Shows one remote file's name and size with a single button that either downloads the file or
 * opens a copy already in the app's cache directory. On create, the cache directory is scanned for
 * a file whose name without extension equals the intent's key. If one is found it is stored in
 * mFile and the button reads open, otherwise download. Pressing the button while mFile is null
 * hands the URL and a name built from the key plus the original extension to a downloader created
 * with that same cache directory. The companion builds the intent with the extras onCreate reads.
 */
package com.minovia.nccomponents.uploader

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.minovia.nccomponents.R
import com.jaltero.ncbase.service.NCDownloader
import com.jaltero.ncbase.utils.ncOpenFile
import java.io.File
import java.util.concurrent.Executor
import kotlinx.android.synthetic.main.cp_activity_file_view.*
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking

class FileViewActivity: AppCompatActivity(){
    private val mDownloader: NCDownloader by lazy {
        NCDownloader(this, FileUtils.getCacheDir(this))
    }
    /**
     * Assigned only on the UI thread by loadFileInfo; while it is null the button starts a
     * download instead of opening.
     */
    var mFile: File? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cp_activity_file_view)
        setSupportActionBar(toolbar2)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar2.setNavigationOnClickListener {
            finish()
        }
        val fileName = intent.getStringExtra("fileName")
        val fileKey = intent.getStringExtra("key")
        val url = intent.getStringExtra("url")
        val fileSize = intent.getStringExtra("size")
        tvFileName.text = "$fileName · ($fileSize)"
        btnAction.setOnClickListener {
            val file = mFile
            if(file == null){
                // The extension keeps its dot and comes from the last dot only: "report.v2.pdf"
                // with key "abc" yields the task name "abc.pdf", and a name without a dot yields
                // just "abc".
                val extension = fileName.let {
                    val lastIndexOf = it.lastIndexOf(".")
                    if(lastIndexOf >= 0){
                        it.substring(lastIndexOf)
                    }else{
                        ""
                    }
                }
                mDownloader.addTask(url, "${fileKey}$extension")
            }else{
                ncOpenFile(this, Uri.fromFile(file))
            }
        }
        val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR
        // runBlocking holds the main thread until the scan on the pool thread ends, so the
        // runOnUiThread updates are posted and run only after onCreate returns.
        runBlocking(executor.asCoroutineDispatcher()) {
            loadFileInfo(fileKey)
        }
    }
    private suspend fun loadFileInfo(fileKey: String){
        val cacheDir = FileUtils.getCacheDir(this)
        val listFiles = cacheDir.listFiles()
        // Any extension matches, and the first match in listFiles order wins.
        val findFile = listFiles.find { it.nameWithoutExtension == fileKey }
        if(findFile == null){
            runOnUiThread {
                btnAction.setText(R.string.dl_file_download)
            }
        }else{
            runOnUiThread {
                btnAction.setText(R.string.dl_file_open)
                mFile = findFile
            }
        }
    }
    companion object {
        fun newIntent(context: Context, fileName: String, fileKey: String, url: String, size: String): Intent {
            return Intent(context, FileViewActivity::class.java)
                    .putExtra("fileName", fileName)
                    .putExtra("key", fileKey)
                    .putExtra("url", url)
                    .putExtra("size", size)
        }
    }
}
