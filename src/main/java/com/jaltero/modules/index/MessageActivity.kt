/*
 * Shows a paged, pull-to-refresh message list and an edit mode for picking messages to mark read
 * or delete. MessageWorker loads pages and reports them through mMessageListCb, which fills
 * MessageAdapter. The adapter reports selection changes, clicks and long presses back through
 * OnMessageSelectListener. Each successful read or delete action, single or bulk, calls
 * mWorker.refresh() and then cancelEditModel(). The list callback is registered before the first
 * refresh in onCreate, and the worker is cancelled in onDestroy.
 */
package com.jaltero.modules.index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.jaltero.BaseActivity
import com.jaltero.modules.index.adapters.MessageAdapter
import com.jaltero.modules.index.entitties.MessageEntity
import com.jaltero.modules.index.entitties.MessageItemData
import com.jaltero.modules.index.views.MessageBottomSheet
import com.jaltero.modules.index.workers.MessageWorker
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import com.jaltero.util.StatusBarUtil
import com.jaltero.widgets.ClearMessageDialog
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : BaseActivity(), MessageAdapter.OnMessageSelectListener {

    // Request code for the detail screen. onActivityResult refreshes for this code whatever the
    // resultCode is.
    private val REFRESH_REQUEST = 1

    // Both items are captured in onCreateOptionsMenu and stay null until the menu is inflated, so
    // every use is a safe call.
    private var mAllMenuItem: MenuItem? = null
    private var mCancelMenuItem: MenuItem? = null

    internal val mWorker: MessageWorker by lazy {
        MessageWorker(this)
    }
    internal val mAdapter: MessageAdapter by lazy {
        MessageAdapter(this)
    }

    private val mBottomSheet: MessageBottomSheet by lazy {
        MessageBottomSheet(this)
    }

    private var isSelectAll = false

    // Page 0 means a fresh load, so the adapter is cleared before appending, and a refresh
    // replaces the list instead of duplicating it. For example, a first page of 0 items hides the
    // list, while 12 items show it and end paging as no-more-data. Null data is not treated as
    // empty here, so the list stays visible.
    private val mMessageListCb: (Boolean, String, List<MessageItemData>?) -> Unit = { success, msg, data ->
        if (success) {
            loadingView.dismiss()
            if (refreshRecyclerView.page == 0) {
                mAdapter.clear()
                if (data?.isEmpty() == true) {
                    refreshRecyclerView.visibility = View.GONE
                } else {
                    refreshRecyclerView.visibility = View.VISIBLE
                }
            }
            mAdapter.addData(data)

            // fewer than a full page (30) means there is nothing more to load
            if ((data?.size ?: 0) < 30) {
                refreshRecyclerView.endRefreshingWithNoMoreData()
            } else {
                refreshRecyclerView.endRefreshingWithSuccess()
            }
            // Keeps the selected-count title current after a load while editing.
            if (mAdapter.isEditable) {
                supportActionBar?.title = "已选${mAdapter.selectMessages.size}条"
            }
        } else {
            // The failure view's retry restarts from a full refresh rather than the failed page.
            loadingView.fail(msg) {
                mWorker.refresh()
            }
            refreshRecyclerView.endRefreshingWithFailed(msg)
            showToast(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.statusBarDarkMode(this, true)
        setContentView(R.layout.activity_message)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Both buttons act on the adapter's current selection.
        DelayClick(readBtn).onClick {
            readMessages()
        }

        DelayClick(deleteBtn).onClick {
            deleteMessage(mAdapter.selectMessages)
        }

        // sheet options: 0 = mark all read, 1 = delete all
        mBottomSheet.onSheetSelect = {
            when (it) {
                0 -> {
                    ProgressDialog.show(this)
                    mWorker.readAllMessage { success, msg ->
                        ProgressDialog.dismiss()
                        if (success) {
                            mWorker.refresh()
                            cancelEditModel()
                        } else {
                            showToast(msg)
                        }
                    }
                }
                // Only delete-all asks for confirmation first. Read-all runs straight from the
                // sheet.
                1 -> ClearMessageDialog(this).setConfirmListener { _, _ ->
                    ProgressDialog.show(this)
                    mWorker.deleteAllMessage { success, msg ->
                        ProgressDialog.dismiss()
                        if (success) {
                            mWorker.refresh()
                            cancelEditModel()
                        } else {
                            showToast(msg)
                        }
                    }
                }.show()
            }
        }

        // Pull-to-refresh reloads from the start. Load-more hands the value given by
        // refreshRecyclerView to the worker.
        refreshRecyclerView.setOnRefresh {
            mWorker.refresh()
        }.setOnLoadData {
            mWorker.loadData(it)
        }

        // Unchecked cast so the adapter fits the list's generic adapter type.
        refreshRecyclerView.adapter = mAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

        // Registered before the first refresh so that its result reaches the list.
        mWorker.setMessageListCb(mMessageListCb)

        mWorker.refresh()
    }

    override fun onDestroy() {
        // The worker is cancelled before the activity's own teardown, because the list callback
        // touches this activity's views.
        mWorker.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_message_action, menu)
        mAllMenuItem = menu?.findItem(R.id.all)
        mCancelMenuItem = menu?.findItem(R.id.cancel)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The same item has two roles. Outside edit mode it enters edit mode and renames
            // itself. Inside edit mode it opens the bottom sheet. The buttons start disabled
            // because resetEditable leaves nothing selected.
            R.id.all -> {
                if (mAdapter.isEditable) {
                    mBottomSheet.show()
                } else {
                    mAdapter.isEditable = true
                    mAllMenuItem?.title = "全部"
                    mAdapter.resetEditable()
                    mCancelMenuItem?.isVisible = true
                    actionView.visibility = View.VISIBLE
                    readBtn.isEnabled = false
                    deleteBtn.isEnabled = false
                }
                supportActionBar?.title = "已选${mAdapter.selectMessages.size}条"
            }
            R.id.cancel -> {
                cancelEditModel()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Leaves edit mode and restores the title, menu and action bar. It does not touch the button
    // states, since entering edit mode resets them.
    internal fun cancelEditModel() {
        mAdapter.isEditable = false
        mAdapter.resetEditable()
        mAllMenuItem?.title = "编辑"
        supportActionBar?.title = "系统消息"
        mCancelMenuItem?.isVisible = false
        actionView.visibility = View.GONE
    }

    // Called after a selection change. Both buttons are enabled only while at least one message is
    // selected, so unticking the last one (size 0) disables both.
    override fun onMessageSelect(select: Boolean, value: MessageEntity) {
        supportActionBar?.title = "已选${mAdapter.selectMessages.size}条"
        if (!select) {
            isSelectAll = false
        }
        if (mAdapter.selectMessages.isEmpty()) {
            readBtn.isEnabled = false
            deleteBtn.isEnabled = false
        } else {
            readBtn.isEnabled = true
            deleteBtn.isEnabled = true
        }
    }

    // The popup deletes only this message, whichever of its items is tapped and whether or not
    // edit mode is on.
    override fun onItemLongClick(value: MessageEntity, view: View) {
        val menu = PopupMenu(this, view, Gravity.END)
        menu.menuInflater.inflate(R.menu.menu_message_item, menu.menu)
        menu.setOnMenuItemClickListener {
            deleteMessage(listOf(value))
            true
        }
        menu.show()
    }

    override fun onItemClick(value: MessageEntity) {
        startActivityForResult(MessageDetailActivity.newIntent(this, value), REFRESH_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REFRESH_REQUEST) {
            mWorker.refresh()
        }
    }

    // In edit mode, confirming finishes the activity outright instead of just leaving edit mode.
    override fun onBackPressed() {
        if (mAdapter.isEditable) {
            AlertDialog.Builder(this)
                    .setMessage("当前处于编辑模式下，确定要退出？")
                    .setPositiveButton("确定") { _, _ ->
                        finish()
                    }
                    .setNegativeButton("取消", null)
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    internal fun readMessages() {
        ProgressDialog.show(this)
        // The selection is copied into a new mutable list, so later selection changes don't alter
        // what the worker receives.
        mWorker.readMessages(mAdapter.selectMessages.toMutableList(), { s, m ->
            ProgressDialog.dismiss()
            if (s) {
                mWorker.refresh()
                cancelEditModel()
            } else {
                showToast(m)
            }
        })
    }

    // Shared by the delete button, which passes the whole selection, and the long-press popup,
    // which passes a single message.
    internal fun deleteMessage(messages: List<MessageEntity>) {
        ProgressDialog.show(this)
        mWorker.deleteMessages(messages.toMutableList(), { success, msg ->
            ProgressDialog.dismiss()
            if (success) {
                mWorker.refresh()
                cancelEditModel()
            } else {
                showToast(msg)
            }
        })
    }

    companion object {

        /**
         * Builds the launch intent for this screen. No extras are needed.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, MessageActivity::class.java)
        }
    }
}
