/*
 * Loads the procedure by worProcedureId through ProcessTaskWorker. On success it sets the toolbar
 * title to the procedure's name and shows its guidance text, or a fixed placeholder when that text
 * is null or blank. It also adds one ImageView per guidance image. A failure only toasts.
 */
package com.jaltero.procedure.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.jaltero.ncbase.utils.dp2Px
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.worker.ProcessTaskWorker
import com.minovia.nccomponents.image.setImage
import kotlinx.android.synthetic.main.pd_activity_task_guidance.*

/** The work guidance of a work order's procedure: its text and images. */
class TaskGuidanceActivity : BaseActivity() {

    companion object {
        /**
         * A null id is stored as null and read back as 0.
         */
        fun newIntent(context: Context, worProcedureId: Long?): Intent =
                Intent(context, TaskGuidanceActivity::class.java).putExtra("worProcedureId", worProcedureId)
    }

    private val worker by lazy { ProcessTaskWorker(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_task_guidance)
        setSupportActionBar(guidanceToolbar)
        guidanceToolbar.setNavigationOnClickListener { finish() }
        worker.loadProcedure(intent.getLongExtra("worProcedureId", 0L)) { success, msg, procedure ->
            if (!success) {
                showToast(this, msg)
                return@loadProcedure
            }
            supportActionBar?.title = procedure?.procedureName
            tvGuidance.text = if (procedure?.guidance.isNullOrBlank()) "暂无作业指导" else procedure?.guidance
            procedure?.guidanceImages.orEmpty().forEach { image ->
                val view = ImageView(this)
                // Each image fills the width at a fixed height of 200dp.
                view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200.dp2Px(this))
                view.setImage(image.url)
                llGuidanceImages.addView(view)
            }
            // The image area is shown only when the layout holds at least one child after the
            // loop.
            llGuidanceImages.visibility = if (llGuidanceImages.childCount > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroy() {
        worker.cancel()
        super.onDestroy()
    }
}
