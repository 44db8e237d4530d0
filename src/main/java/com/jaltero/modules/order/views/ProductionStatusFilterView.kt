/*
 * A dropdown popup that lets the user toggle five production-state rows and hands the chosen ones
 * back as integer codes. ProductionStatusFilterView owns the PopupWindow and the listener, and its
 * inner StatusFilterView is the popup's content, wiring RxView click streams to each row and
 * button. A row's selection is held only in its isSelected flag and mirrored by its sign image's
 * visibility. Because the same content view is reused, choices persist between shows until reset.
 * Confirming reads those flags, passes the codes to onFilterListener when one is set, then
 * dismisses.
 */
package com.jaltero.modules.order.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.widget.PopupWindowCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer

class ProductionStatusFilterView(val context: Context){
    val popupWindow: PopupWindow = PopupWindow(context)
    /**
     * Receives the selected status codes when the OK button is clicked; while null, OK only
     * dismisses the popup.
     */
    var onFilterListener: ((list: List<Int>)->Unit)? = null

    /**
     * Though declared lazy, init reads it straight away, so it is built during construction; as an
     * inner class it reaches popupWindow and onFilterListener of this instance.
     */
    private val filterView: StatusFilterView by lazy {
        StatusFilterView(context)
    }

    init {
        popupWindow.contentView = filterView
        // ColorDrawable(0) is fully transparent; a non-null background lets outside touches
        // dismiss the popup on older Android versions.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        // Spans the full width and takes only the height its content needs.
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun show(anchor: View){
        popupWindow.showAsDropDown(anchor)
    }

    /**
     * PopupWindowCompat carries the gravity argument to platform versions whose PopupWindow lacks
     * this overload.
     */
    fun show(anchor: View, xoff: Int, yoff: Int, gravity: Int){
        PopupWindowCompat.showAsDropDown(popupWindow ,anchor, xoff, yoff, gravity)
    }

    fun setOnDismissListener(l: PopupWindow.OnDismissListener){
        popupWindow.setOnDismissListener(l)
    }

    /**
     * Popup content: inflates the layout into itself and subscribes once to every clickable row
     * and button for its lifetime.
     */
    inner class StatusFilterView(context: Context): FrameLayout(context){
        init {
            LayoutInflater.from(context).inflate(R.layout.production_status_filter_view, this)

            // Each row click flips its selected flag and shows or hides the matching sign image,
            // so the two never disagree; the four blocks below repeat this for the other rows.
            RxView.clicks(findViewById<RelativeLayout>(R.id.not_in_plan_state)).subscribe {
                if(findViewById<RelativeLayout>(R.id.not_in_plan_state).isSelected){
                    findViewById<RelativeLayout>(R.id.not_in_plan_state).isSelected = false
                    findViewById<ImageView>(R.id.not_in_plan_sign).visibility = View.GONE
                }else{
                    findViewById<RelativeLayout>(R.id.not_in_plan_state).isSelected = true
                    findViewById<ImageView>(R.id.not_in_plan_sign).visibility = View.VISIBLE
                }
            }

            RxView.clicks(findViewById<RelativeLayout>(R.id.pend_queue_state)).subscribe {
                if(findViewById<RelativeLayout>(R.id.pend_queue_state).isSelected){
                    findViewById<RelativeLayout>(R.id.pend_queue_state).isSelected = false
                    findViewById<ImageView>(R.id.pend_queue_sign).visibility = View.GONE
                }else{
                    findViewById<RelativeLayout>(R.id.pend_queue_state).isSelected = true
                    findViewById<ImageView>(R.id.pend_queue_sign).visibility = View.VISIBLE
                }
            }

            RxView.clicks(findViewById<RelativeLayout>(R.id.pend_production_state)).subscribe {
                if(findViewById<RelativeLayout>(R.id.pend_production_state).isSelected){
                    findViewById<RelativeLayout>(R.id.pend_production_state).isSelected = false
                    findViewById<ImageView>(R.id.pend_production_sign).visibility = View.GONE
                }else{
                    findViewById<RelativeLayout>(R.id.pend_production_state).isSelected = true
                    findViewById<ImageView>(R.id.pend_production_sign).visibility = View.VISIBLE
                }
            }

            RxView.clicks(findViewById<RelativeLayout>(R.id.production_state)).subscribe {
                if(findViewById<RelativeLayout>(R.id.production_state).isSelected){
                    findViewById<RelativeLayout>(R.id.production_state).isSelected = false
                    findViewById<ImageView>(R.id.production_state_sign).visibility = View.GONE
                }else{
                    findViewById<RelativeLayout>(R.id.production_state).isSelected = true
                    findViewById<ImageView>(R.id.production_state_sign).visibility = View.VISIBLE
                }
            }

            RxView.clicks(findViewById<RelativeLayout>(R.id.finish_production_state)).subscribe {
                if(findViewById<RelativeLayout>(R.id.finish_production_state).isSelected){
                    findViewById<RelativeLayout>(R.id.finish_production_state).isSelected = false
                    findViewById<ImageView>(R.id.finish_production_sign).visibility = View.GONE
                }else{
                    findViewById<RelativeLayout>(R.id.finish_production_state).isSelected = true
                    findViewById<ImageView>(R.id.finish_production_sign).visibility = View.VISIBLE
                }
            }

            // Clears all five rows but neither notifies the listener nor dismisses; a later OK
            // then reports an empty list.
            RxView.clicks(findViewById<Button>(R.id.production_filter_reset_btn)).subscribe {
                findViewById<ImageView>(R.id.not_in_plan_sign).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.not_in_plan_state).isSelected = false

                findViewById<RelativeLayout>(R.id.pend_queue_state).isSelected = false
                findViewById<ImageView>(R.id.pend_queue_sign).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.pend_production_state).isSelected = false
                findViewById<ImageView>(R.id.pend_production_sign).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.production_state).isSelected = false
                findViewById<ImageView>(R.id.production_state_sign).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.finish_production_state).isSelected = false
                findViewById<ImageView>(R.id.finish_production_sign).visibility = View.GONE

            }

            // Maps rows to codes in row order, not numeric order: with pend_production_state and
            // production_state selected the list is [3, 2]. With nothing selected the listener
            // still gets an empty list.
            RxView.clicks(findViewById<Button>(R.id.production_filter_ok_btn)).subscribe {
                if (onFilterListener != null) {
                    // Collect the status codes of all selected production states
                    val states = ArrayList<Int>()
                    if(findViewById<RelativeLayout>(R.id.not_in_plan_state).isSelected){
                        states.add(0)
                    }

                    if(findViewById<RelativeLayout>(R.id.pend_queue_state).isSelected){
                        states.add(1)
                    }

                    if(findViewById<RelativeLayout>(R.id.pend_production_state).isSelected){
                        states.add(3)
                    }

                    if(findViewById<RelativeLayout>(R.id.production_state).isSelected){
                        states.add(2)
                    }

                    if(findViewById<RelativeLayout>(R.id.finish_production_state).isSelected){
                        states.add(100)
                    }
                    onFilterListener!!.invoke(states)
                }
                // Dismissal happens whether or not a listener is set.
                popupWindow.dismiss()
            }

            // Tapping the holder dismisses without calling the listener, so selections made in
            // this session stay on the rows for the next show.
            RxView.clicks(findViewById<View>(R.id.holder)).subscribe(object: Consumer<Any> {
                override fun accept(t: Any?) {
                    popupWindow.dismiss()
                }
            })
        }
    }
}
