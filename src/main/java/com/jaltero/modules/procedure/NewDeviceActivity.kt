/*
 * Edits a machine passed in as JSON. detail is the saved machine, and after, if present, holds its
 * pending changes. Each field takes its value from after where that is not null and from detail
 * otherwise. save then sends the name, state and module id for detail's id. Build the intent with
 * newIntent, since onCreate expects both extras in that JSON form.
 */
package com.jaltero.modules.procedure

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.google.gson.Gson
import com.jaltero.BaseActivity
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.procedure.entities.MachineDetailEntity
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_new_device.*

/**
 * Edits a machine: its name, state (1 in use, 2 stopped, 3 scrapped) and IoT module id, starting
 * from its pending changes (after) where there are any. Saving closes with RESULT_OK.
 */
class NewDeviceActivity : BaseActivity() {
    private lateinit var detail: MachineDetailEntity
    // Kept so that onDestroy can dispose a save that is still running.
    private var saveDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_device)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "编辑设备"
        toolbar.setNavigationOnClickListener { finish() }
        val gson = Gson()
        detail = gson.fromJson(intent.getStringExtra("detail"), MachineDetailEntity::class.java)
        val after = intent.getStringExtra("after")?.let { gson.fromJson(it, MachineDetailEntity::class.java) }
        // Each field prefers the pending value. If after.name holds a new name, the field shows
        // it; if after or its name is null, the field shows detail.name.
        etName.setText(after?.name ?: detail.name)
        etModuleId.setText(after?.moduleId ?: detail.moduleId)
        // Any state other than 2 or 3, including null, checks in use.
        when (after?.machine_state ?: detail.machine_state) {
            2 -> rbStopped.isChecked = true
            3 -> rbScrapped.isChecked = true
            else -> rbInUse.isChecked = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_new_device, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_save_device) save()
        return super.onOptionsItemSelected(item)
    }

    private fun save() {
        val name = etName.text.toString().trim()
        // The name is trimmed first, so a name of only spaces is refused with a toast and nothing
        // is sent.
        if (name.isEmpty()) {
            ToastUtil.show(this, "请输入设备名称")
            return
        }
        // The radio buttons map back to codes: stopped is 2, scrapped is 3, anything else is 1.
        val state = if (rbStopped.isChecked) 2 else if (rbScrapped.isChecked) 3 else 1
        // A missing id is sent as 0. The module id is trimmed and may be empty.
        ApiManager.getApiService(this).updateMachine(detail.id ?: 0L, name, state, etModuleId.text.toString().trim())
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        ToastUtil.show(this@NewDeviceActivity, "保存成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onFailed(code: Int, msg: String) {
                        ToastUtil.show(this@NewDeviceActivity, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Only the newest save is held here, and onDestroy disposes it.
                        saveDisposable = d
                    }
                })
    }

    override fun onDestroy() {
        saveDisposable?.dispose()
        super.onDestroy()
    }

    companion object {
        fun newIntent(context: Context, after: MachineDetailEntity?, detail: MachineDetailEntity): Intent {
            val gson = Gson()
            return Intent(context, NewDeviceActivity::class.java)
                    .putExtra("detail", gson.toJson(detail))
                    .putExtra("after", after?.let { gson.toJson(it) })
        }
    }
}
