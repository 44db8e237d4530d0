/*
 * Shows the tasks for one procedure as two pager pages: a product list and a machine list, both
 * started with the procedure id from the launching intent. The product list reports each selected
 * product through onSelectProduct, which replaces the shared id and passes it to the machine list,
 * so later search and scan launches use the latest selection. The machine filter is active only
 * while the machine page is showing, and its selections are remapped to other codes before they
 * reach the machine list. The more popup exists only after the product list reports its share
 * status, which decides whether the assign-work entry is shown.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.ncbase.utils.StatusBarUtil
import com.jaltero.ncui.adapters.SimpleFragmentAdapter
import com.jaltero.ncui.popup.NCPopupMenu
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.view.MachineFilterView
import kotlinx.android.synthetic.main.pd_procedure_tasks_new_activity.*

@Route(path = "/procedure/productionListActivity")
class ProcedureTasksActivityNew : BaseActivity(), ProcedureProductsListFragmentNew.ISelectProduct {
    // Called by the product list fragment. Overwriting mProcedureId here means the search and scan
    // intents built later carry the selected product id, not the id the activity was opened with.
    override fun onSelectProduct(production: Long) {
        mProcedureId = production
        mMachinesFragment.setProductionId(production)
    }

    internal lateinit var mProductsFragment: ProcedureProductsListFragmentNew
    private lateinit var mMachinesFragment: ProcedureMachineListFragment
    // Holds the intent's procedureId, or 0 when that extra is absent, until a product is selected.
    internal var mProcedureId : Long = 0
    // Stays null until the product list reports its share status, so the more action does nothing
    // before then.
    var mPopupMenu : NCPopupMenu? = null
    // Built lazily, the first time initView sets its listener.
    private val mMachineFilterView : MachineFilterView by lazy { MachineFilterView(this) }
    // The more menu opens under its own toolbar button (the toolbar until the menu is laid out).
    private val anchorView: View get() = findViewById(R.id.action_more) ?: tbProcedureTaskList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.statusBarDarkMode(this, true)
        setContentView(R.layout.pd_procedure_tasks_new_activity)
        initView()
    }

    private fun initView() {
        setSupportActionBar(tbProcedureTaskList)
        tvTitle.text = "工序任务"
        tbProcedureTaskList.setNavigationOnClickListener {
            finish()
        }

        mProcedureId = intent.getLongExtra("procedureId", 0L)

        mProductsFragment = ProcedureProductsListFragmentNew.newInstance(mProcedureId)
        mMachinesFragment = ProcedureMachineListFragment.newInstance(mProcedureId)

        // The list order fixes the page indexes: 0 is products and 1 is machines. onPageSelected
        // and both menu handlers switch on these indexes, and the tab titles come from
        // procedure_task_tab in the same order.
        val fragments = mutableListOf<Fragment>(mProductsFragment, mMachinesFragment)
        vpTaskPage.adapter = SimpleFragmentAdapter(supportFragmentManager, fragments, resources.getStringArray(R.array.procedure_task_tab).asList())
        tabLayout.setViewPager(vpTaskPage)

        // The pager opens on page 0, and onPageSelected does not fire for that first page, so the
        // filter has to start disabled here.
        rlMachineFilter.isEnabled = false
        vpTaskPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        ivMachineFilter.visibility = View.GONE
                        rlMachineFilter.isEnabled = false
                    }
                    1 -> {
                        ivMachineFilter.visibility = View.VISIBLE
                        rlMachineFilter.isEnabled = true
                    }
                }
            }
        })

        // Map filter view selections to machine status codes; unknown selections are skipped
        mMachineFilterView.setOnMultiSelectedListener {
            // Selections map one to one: 3→4, 4→0, 0→2, 1→1, 2→3. For example, selecting [0, 3]
            // sends [2, 4], and an empty selection sends an empty list.
            val result = mutableListOf<Int>()
            it.forEach {
                when (it) {
                    3 -> { result.add(4) }
                    4 -> { result.add(0) }
                    0 -> { result.add(2) }
                    1 -> { result.add(1) }
                    2 -> { result.add(3) }
                }
            }
            mMachinesFragment.filter(result)
        }
        rlMachineFilter.setOnClickListener {
            mMachineFilterView.show(tbProcedureTaskList)
        }

        // The popup is rebuilt with the current procedure id each time the fragment delivers a
        // share status.
        mProductsFragment.setOnLoadShareStatus { initMorePop(mProcedureId, it) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.pd_procedure_task_menu_new, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_search) {
            when (vpTaskPage.currentItem) {
                0 -> startActivityForResult(SearchProductionActivity.newIntent(this, mProcedureId, mProductsFragment.getShareAssigneeStatus()), SEARCH_REQUEST)
                1 ->  startActivity(SearchProcedureMachineActivity.newIntent(this, mProcedureId))
            }
        } else if (item?.itemId == R.id.action_more) {
            // The window is dimmed only when a popup exists to show. The popup's dismiss listener
            // sets the alpha back to 1.0.
            if (mPopupMenu != null) alphaWindow(0.5f)
            mPopupMenu?.show()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initMorePop(procedureId: Long, canShare: Int) {
        mPopupMenu = NCPopupMenu(this, tbProcedureTaskList, Gravity.END)
        mPopupMenu = NCPopupMenu(this, anchorView, Gravity.END)
        mPopupMenu?.inflateMenu(R.menu.menu_procedure_tasks)
        // The assign entry is visible only when canShare is exactly 1.
        mPopupMenu?.findItemById(R.id.assignWork)?.isVisible =  canShare == 1
        mPopupMenu?.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.assignWork -> {
                    // The fragment's current filter state is passed on, so the assign screen
                    // starts from the same start, status and range as the list.
                    mProductsFragment.getFilterParams { start, range, status, keyword ->
                        startActivityForResult(AssignWorkerActivity.newIntent(this, procedureId, start, status, range, 0), REFRESH_REQEUST)
                    }
                }
                R.id.batchWork -> {
                    mProductsFragment.getFilterParams { start, range, status, keyword ->
                        var pStart = 0L
                        var pEnd = 0L
                        // A null range or a null end gives 0. If a conversion throws, the value
                        // assigned before the exception is kept and the other stays 0.
                        try {
                            pStart = range?.first?.toLong() ?: 0
                            pEnd = range?.second?.toLong() ?: 0
                        } catch (e: Exception) {
                        }
                        startActivityForResult(BatchWorkActivity.newIntent(this, procedureId, "", start, status, pStart, pEnd, keyword, 0), REFRESH_REQEUST)
                    }
                }

                R.id.sacn -> {
                    when (vpTaskPage.currentItem) {
                        // Opens the same screens as the search action, but the product search also
                        // gets true as its last argument.
                        0 -> startActivityForResult(SearchProductionActivity.newIntent(this, mProcedureId, mProductsFragment.getShareAssigneeStatus(), true), SEARCH_REQUEST)
                        1 ->  startActivity(SearchProcedureMachineActivity.newIntent(this, mProcedureId))
                    }
                }
            }
        }
        mPopupMenu?.setOnDismissListener {
            alphaWindow(1.0f)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results count only when they are OK and carry data. Any other result for the
        // share-assign request makes the product list's worker reload its attributes.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                SEARCH_REQUEST -> {
                    data.getStringExtra("query")
                }
            }
        } else {
            if (requestCode == ShARE_ASSIGN_REQEUST) {
                mProductsFragment.mWorker.loadAttributes()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The title extra is written here but not read in this activity, and from is not put into
         * the intent.
         */
        fun newIntent(context: Context, procedureId: Long?, title: String?, from: Int = 0): Intent {
            val intent = Intent(context, ProcedureTasksActivityNew::class.java)
            intent.putExtra("procedureId", procedureId)
            intent.putExtra("title", title)
            return intent
        }

        /**
         * Request codes that onActivityResult uses to tell apart the screens started above.
         */
        const val REFRESH_REQEUST = 0
        const val SEARCH_REQUEST = 1
        const val ShARE_ASSIGN_REQEUST = 2
    }
}
