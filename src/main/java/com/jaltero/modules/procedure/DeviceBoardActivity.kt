/*
 * Shows machine groups as swipeable pages, one DeviceBoardFragment per group, with a row of dot
 * indicators under the pager. On create the worker fetches the groups; each group is kept in
 * mGroups and gets a fragment in fragments, and the two lists must change together because the
 * move dialog's page list is built from mGroups. Fragments call back here to move a machine or to
 * delete their page. The toolbar menu adds a new group by name through the worker. Pending worker
 * calls are cancelled in onDestroy.
 */
package com.jaltero.modules.procedure

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jaltero.BaseActivity
import com.jaltero.modules.procedure.adapters.DevicePageAdapter
import com.jaltero.modules.procedure.entities.MachineBean
import com.jaltero.modules.procedure.entities.MachineGroups
import com.jaltero.modules.procedure.views.MoveViewDialog
import com.jaltero.modules.procedure.workers.DeviceBoardWorker
import com.jaltero.ncbase.utils.StatusBarUtil
import com.jaltero.newcorepro.R
import com.jaltero.util.DPUtil
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.activity_device_board.*

class DeviceBoardActivity : BaseActivity() , DeviceBoardFragment.OnMovePageConfirmListener {

    companion object {
        fun newIntent(context: Context) = Intent(context, DeviceBoardActivity::class.java)

    }

    private var dialogView: View? = null
    private var moveDialog: MoveViewDialog? = null
    // Shared by reference with the pager adapter, so every add or remove must be followed by
    // notifyDataSetChanged.
    private val fragments: ArrayList<DeviceBoardFragment> = java.util.ArrayList()
    // Built on first use in initViewPage, after the first fragments exist.
    private val viewpageadapter by lazy {
        DevicePageAdapter(fragments, supportFragmentManager)
    }

    private val mWorker: DeviceBoardWorker by lazy { DeviceBoardWorker(this) }

    // One dot per fragment, in page order; the list is cleared and refilled by showIndexView.
    private val imageviews: ArrayList<ImageView> = ArrayList()
    // Group records in the order of fragments; handed to the move dialog as its page choices.
    private var mGroups: ArrayList<MachineGroups> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.statusBarDarkMode(this, true)
        setContentView(R.layout.activity_device_board)
        initToolbar()
        initData()
    }

    private fun initData() {
        // The callback gives a success flag, the group list and a message; on failure only the
        // message is shown.
        mWorker.getMachineGroups {
            success, result, msg ->

            if (success) {
                initFragments(result)
            } else {
                ToastUtil.show(this, msg)
            }
        }
    }

    private fun initFragments(data: ArrayList<MachineGroups>?) {
        // A null result adds no groups and no fragments, yet the pager is still set up, so the dot
        // row is hidden.
        mGroups.addAll(data?:ArrayList())
        data?.forEach {
            val fragment = DeviceBoardFragment.newInstance(it.name, it.id, it.status)
            fragments.add(fragment)
        }
        initViewPage()
    }

    private fun initViewPage() {
        viewpager.adapter = viewpageadapter
        // Page 0 is shown first, so its dot starts selected.
        showIndexView(0)
        viewpager.addOnPageChangeListener(object : android.support.v4.view.ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // A swipe only moves the highlight; the dots are rebuilt only when pages are added or
            // removed.
            override fun onPageSelected(position: Int) {
                selectImageView(position)
            }

        })
    }

    // The dialog is made once and reused, with its page list filled at creation and refreshed
    // later on add and delete. The confirm listener is replaced on each call, so it always acts on
    // the fragment and machine of the latest request. On the same page, value2 is lowered by one
    // before moveInPageIndex, so a value2 of 3 passes 2.
    override fun onMoveDialog(deviceBoardFragment: DeviceBoardFragment, oldGroup:Int , oldId: Int, bean: MachineBean) {
        if (moveDialog == null) {
            moveDialog = MoveViewDialog(this)
            setBottomDialogNumber()
        }
        moveDialog?.setOnConfirmListener { pageIndex, value1, value2 ->
            if (pageIndex == oldGroup) {
                deviceBoardFragment.moveInPageIndex(bean, value2 - 1, true)

            } else {
                // Any other page goes through the worker; on success the source page and the
                // target page, if already made, reload.
                moveOtherPage(oldGroup, oldId, pageIndex, value2, deviceBoardFragment)
            }

        }
        moveDialog?.show()
    }

    // The fragment leaves the pager, the dots are rebuilt around the current item, and every group
    // whose id equals the given value is dropped from mGroups. The dialog's page list is then
    // refreshed.
    override fun onDeletePage(currentFragment: DeviceBoardFragment, integer: Int?) {
        fragments.remove(currentFragment)
        viewpageadapter.notifyDataSetChanged()
        showIndexView(viewpager.currentItem)
        val list = mGroups.filter { it.id != integer }
        mGroups.clear()
        mGroups.addAll(list)
        setBottomDialogNumber()
    }

    private fun moveOtherPage(oldGroup: Int, oldId: Int, value1: Int, value2: Int, deviceBoardFragment: DeviceBoardFragment) {
        // The dialog's chosen page index is sent as the target group together with value2, not
        // lowered by one as in the same-page move.
        mWorker.moveMachine(oldGroup, oldId, value1, value2) {
            success, _, msg ->
            if (success) {
                deviceBoardFragment.initData()
                fragments.find { it.id_2 == value1 && it.view != null }?.initData()
            } else {
                ToastUtil.show(this, msg)
            }

        }
    }

    /**
     * 设置底部弹窗中的数据
     */
    private fun setBottomDialogNumber() {
        moveDialog?.setNumberData(mGroups)
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        toolbar.title = "设备看板"
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add_device, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_add_device -> {
                addDeviceDialog()
            }
        }

        return super.onOptionsItemSelected(item)
    }


    private fun addDeviceDialog() {
        // dialogView is replaced each time the dialog opens; the confirm handler reads the name
        // from this newest view.
        dialogView = View.inflate(this, R.layout.layout_edit_page_name, null)
        val createDialog = AlertDialog.Builder(this).setView(dialogView).create()
        dialogView?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            createDialog.dismiss()
        }
        dialogView?.findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
            createDialog.dismiss()
            val text = dialogView?.findViewById<EditText>(R.id.et_page_name)
            addFragment(text?.editableText.toString())

        }
        createDialog.show()
    }

    private fun addFragment(title: String) {
        mWorker.addGroup(title) {
            success, result, msg ->

            if (success) {
                // If the worker returns no group, the fragment is still made with id 0 and status
                // 0, but nothing is added to mGroups.
                val fragment = DeviceBoardFragment.newInstance(result?.name, result?.id ?: 0, result?.status ?: 0)
                if (result != null)
                    mGroups.add(result)
                setBottomDialogNumber()

                fragments.add(fragment)
                viewpageadapter.notifyDataSetChanged()
                // The dots are rebuilt so the new page gets one, keeping the current page
                // highlighted.
                showIndexView(viewpager.currentItem)
            } else {
                ToastUtil.show(this, msg)
            }
        }
    }

    // With one page or none, the dot row is emptied and hidden.
    private fun showIndexView(i: Int) {
        if (fragments.size <= 1) {
            ll_postion.visibility = View.GONE
            ll_postion.removeAllViews()
            imageviews.clear()
            return
        }
        ll_postion.visibility = View.VISIBLE
        ll_postion.removeAllViews()
        imageviews.clear()
        // Each dot uses the selector drawable and a 5 dp left margin, converted to pixels for this
        // screen.
        fragments.forEach {
            val imageView = ImageView(this)
            imageView.setBackgroundResource(R.drawable.select_fragment_index)
            imageviews.add(imageView)

            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = DPUtil.dpToPx(5, this)
            ll_postion.addView(imageView, layoutParams)
        }
        selectImageView(i)
    }

    private fun selectImageView(i: Int) {
        for (index in 0 until imageviews.size) {
            // Only the dot at index i is selected; an index outside the list leaves every dot
            // unselected.
            imageviews[index].isSelected = index == i
        }
    }

    override fun onDestroy() {
        // Cancelling here stops worker callbacks from reaching this screen after it is destroyed.
        mWorker.cancel()
        super.onDestroy()
    }
}
