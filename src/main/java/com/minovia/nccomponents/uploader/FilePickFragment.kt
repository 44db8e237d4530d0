package com.minovia.nccomponents.uploader

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

/**
 * A fragment without view that asks the system for one file and hands its Uri to onPicked, so the
 * uploader view gets the result without its screen forwarding onActivityResult.
 */
internal class FilePickFragment : Fragment() {
    var onPicked: ((Uri?) -> Unit)? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST && resultCode == Activity.RESULT_OK) onPicked?.invoke(data?.data)
    }

    companion object {
        private const val TAG = "NCFilePick"
        const val REQUEST = 0x4E43

        fun pick(fm: FragmentManager, onPicked: (Uri?) -> Unit) {
            val fragment = fm.findFragmentByTag(TAG) as? FilePickFragment
                    ?: FilePickFragment().also { fm.beginTransaction().add(it, TAG).commitNow() }
            fragment.onPicked = onPicked
            fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), REQUEST)
        }
    }
}
