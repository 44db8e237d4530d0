/*
 * Wraps a remark text box and an ImageSelectorView in one FrameLayout inflated from
 * update_info_view. The image methods and imageClickListener look the selector up by id on each
 * call and forward to it, so all image state lives in the selector; comments reads the remark box
 * the same way. reset clears both parts, and the machine item row can be hidden or shown.
 */
package com.jaltero.modules.procedure.views

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.jaltero.modules.comm.entities.ImageParam
import com.jaltero.modules.comm.views.ImageSelectorView
import com.jaltero.newcorepro.R

class UpdateInfoView: FrameLayout {
    /**
     * The getter reads the remark box on every access, so it returns the text typed at that
     * moment.
     */
    var comments = ""
    get() {
        return findViewById<EditText>(R.id.remark_edit).text.toString()
    }

    constructor(context: Context): super(context) {
        // Inflating with this as root attaches the layout's views as children, which is what lets
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.update_info_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.update_info_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.update_info_view, this)
    }

    fun release() {
        findViewById<ImageSelectorView>(R.id.image_selector_view).release()
    }

    fun attachActivity(activity: Activity) {
        findViewById<ImageSelectorView>(R.id.image_selector_view).attachActivity(activity)
    }

    fun attachFragment(fragment: Fragment) {
        findViewById<ImageSelectorView>(R.id.image_selector_view).attachFragment(fragment)
    }

    fun getImages(): List<ImageParam> {
        return findViewById<ImageSelectorView>(R.id.image_selector_view).getImages()
    }

    fun onImageChanged(imageUrls: List<String>) {
        findViewById<ImageSelectorView>(R.id.image_selector_view).onImageChanged(imageUrls)
    }

    fun reset() {
        findViewById<ImageSelectorView>(R.id.image_selector_view).reset()
        findViewById<EditText>(R.id.remark_edit).setText("")
    }

    /**
     * GONE removes the row from layout, so it takes no space while hidden.
     */
    fun hideMachineItem() {
        findViewById<RelativeLayout>(R.id.item_update_machine).visibility = View.GONE
    }
    
    fun showMachineItem() {
        findViewById<RelativeLayout>(R.id.item_update_machine).visibility = View.VISIBLE
    }

    fun isImageUploadFinished(): Boolean {
        return findViewById<ImageSelectorView>(R.id.image_selector_view).isImageUploadFinished()
    }

    fun openSelector() {
        findViewById<ImageSelectorView>(R.id.image_selector_view).openSelector()
    }

    /**
     * Has no backing field: both get and set go straight to the selector's own property.
     */
    var imageClickListener: ((Int, Array<String?>) -> Unit)?
    get() {
        return findViewById<ImageSelectorView>(R.id.image_selector_view).imageClickListener
    }

    set(value) {
        findViewById<ImageSelectorView>(R.id.image_selector_view).imageClickListener = value
    }
}
