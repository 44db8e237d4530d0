/*
 * Hosts the three-tab home screen and sends scanned codes to the screen they name. A ViewPager
 * holds the task, menu and "my" fragments, while the bottom navigation switches between them and
 * each page restyles the toolbar. On every resume the activity calls two endpoints and shows or
 * hides a dot badge on the first and third navigation items. Codes come either from the hardware
 * scanner helper, which is resumed and paused with the activity, or from the camera scan screen
 * through onActivityResult. Both paths end in decodeProductCode.
 */
package com.jaltero

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.minovia.ncversion.lib.NCVersion
import com.jaltero.activity.ZXingActivity
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.helper.AuthUserHelper
import com.jaltero.modules.comm.adapters.CommFragmentPagerAdapter
import com.jaltero.modules.index.IndexMenuFragment
import com.jaltero.modules.index.IndexMyFragment
import com.jaltero.modules.index.IndexTaskFragment
import com.jaltero.modules.index.api.apiService
import com.jaltero.modules.index.entitties.IndexTaskEntity
import com.jaltero.modules.inventory.InventoryHostActivity
import com.jaltero.modules.inventory.InventoryLocationDetailActivity
import com.jaltero.modules.inventory.MaterialPrepareOutFragment
import com.jaltero.modules.productiontask.ScanProductionOrderDetailActivity
import com.jaltero.ncbase.PDAHelper.CillicoHelper
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.utils.AnalyticsUtil
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import com.jaltero.util.StatusBarUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity :BaseActivity(){

    // Created at the end of onCreate, which always runs before onResume and onPause touch it.
    private  lateinit var mPDAHelper: CillicoHelper
    private var mScanMenuItem: MenuItem? = null
    // Hardware scanner results take the same decoding path as codes returned from the camera scan
    // screen.
    private val pdaResultListener = object :CillicoHelper.OnScanResultListener{
        override fun onScanResult(content: String) {
            decodeProductCode(content)
        }
    }
    private  val mAdapter: CommFragmentPagerAdapter by lazy { CommFragmentPagerAdapter(supportFragmentManager) }
    // Collects every request subscription made in checkNotification until onDestroy clears them,
    // so a result arriving after destruction does not touch the badges.
    private  val mDisposables = CompositeDisposable()
    private val mTaskFragment: IndexTaskFragment = IndexTaskFragment()
    private val mMenuFragment: IndexMenuFragment = IndexMenuFragment()
    private val mMyFragment: IndexMyFragment = IndexMyFragment()
    // Dot badges are plain ImageViews injected into the navigation item views, not part of the
    // menu resource.
    private val mTaskBadge: ImageView by lazy { ImageView(this) }
    private val mMyBadge: ImageView by lazy { ImageView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.statusBarDarkMode(this , true)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = AuthUserHelper.getAuthUser(this).companyName
        }
        NCVersion.defaultUpdate(this)
        mAdapter.setFragments(mTaskFragment, mMenuFragment, mMyFragment)
        viewPager.adapter = mAdapter
        viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            // Only the third page (position 2) gets a white title and scan icon and shows
            // icMyHead. The null-safe call covers the time before onCreateOptionsMenu has set
            // mScanMenuItem.
            override fun onPageSelected(position: Int) {

                when(position){
                    0 ->{
                        toolbar.setTitleTextColor(Color.BLACK)
                        mScanMenuItem?.setIcon(R.mipmap.icon_black_scan)
                        icMyHead.visibility = View.GONE
                    }
                    1 ->{
                        toolbar.setTitleTextColor(Color.BLACK)
                        mScanMenuItem?.setIcon(R.mipmap.icon_black_scan)
                        icMyHead.visibility = View.GONE
                    }
                    2 ->{
                        toolbar.setTitleTextColor(Color.WHITE)
                        mScanMenuItem?.setIcon(R.mipmap.ic_white_scan)
                        icMyHead.visibility = View.VISIBLE
                    }
                }
            }
        })
        // Every branch returns true, so the tapped item is always shown as selected, even one that
        // does not change the page.
        navigation.setOnNavigationItemSelectedListener {
            when(it.itemId){
                R.id.navigation_task -> {
                    viewPager.setCurrentItem(0)
                    true
                }
                R.id.navigation_menu -> {
                    viewPager.setCurrentItem(1)
                    true
                }
                R.id.navigation_my -> {
                    viewPager.setCurrentItem(2)
                    true
                }
                else -> true
            }
        }
        initBadge()
        AnalyticsUtil.appEnterEvent(this)
        // Registers the listener that forwards each scan result to decodeProductCode.
        mPDAHelper = CillicoHelper(this , pdaResultListener)
    }

    override fun onResume() {
        super.onResume()
        mPDAHelper.onResume()
        // Runs on every resume, so badges reflect the server state each time the user returns to
        // this screen.
        checkNotification()
    }
    override fun onPause() {
        super.onPause()
        mPDAHelper.onPause()
    }
    override fun onDestroy() {
        mDisposables.clear()
        super.onDestroy()
    }


    // Both badges start hidden, and only checkNotification makes them visible.
    private fun initBadge(){
        mTaskBadge.apply {
            setImageResource(R.mipmap.ic_notify)
            visibility = View.GONE
        }
        mMyBadge.apply {
            setImageResource(R.mipmap.ic_notify)
            visibility = View.GONE
        }
        addBadge(0 , mTaskBadge)
        addBadge(2 , mMyBadge)
    }

    // Reaches into the navigation view's internal children: the first child is expected to be the
    // menu view, and its child at pos is the item view. If either cast fails, the safe calls mean
    // the badge is not attached and nothing is thrown.
    private fun addBadge(pos: Int, badge: View){
        val menuView: BottomNavigationMenuView? = navigation.getChildAt(0) as? BottomNavigationMenuView

        val itemView: BottomNavigationItemView? = menuView?.getChildAt(pos) as? BottomNavigationItemView

        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER_HORIZONTAL
        // The margins push the dot up and to the right of the item's centred icon.
        lp.topMargin = resources.getDimension(R.dimen.margin_4).toInt()
        lp.leftMargin = resources.getDimension(R.dimen.margin_12).toInt()
        itemView?.addView(badge, lp)
    }

    private fun checkNotification(){
        ApiManager.getApiService(this).indexTasks()
                .compose(RxSchedulers.io_main())
                .subscribe(object: ResultObserver<List<IndexTaskEntity>>(){
                    override fun onSuccess(result: List<IndexTaskEntity>?) {
                        // The badge shows if any task has a quantity above zero. For example,
                        // quantities [0, 3] give true, while a null result or all-null quantities
                        // give false.
                        val isTaskNotification: Boolean =  result?.any {
                            (it.quantity?.toDouble() ?: 0.0) > 0
                        }?:false
                        mTaskBadge.visibility =  if(isTaskNotification) View.VISIBLE else View.GONE
                    }

                    override fun onFailed(code: Int, msg: String) {
                        mTaskBadge.visibility = View.GONE
                    }

                    override fun onSubscribe(d: Disposable) {
                        mDisposables.add(d)
                    }

                })
        apiService().remindMessage()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Int>(){
                    override fun onSuccess(result: Int?) {
                        // A null count is treated as 0. The badge shows for counts of 1 or more
                        // and hides otherwise, including on failure.
                        mMyBadge.visibility = if((result?:0) > 0) View.VISIBLE else View.GONE
                    }

                    override fun onFailed(code: Int, msg: String) {
                        mMyBadge.visibility = View.GONE
                    }

                    override fun onSubscribe(d: Disposable) {
                        mDisposables.add(d)
                    }

                })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main_new, menu)
        // Keeps the item so onPageSelected can swap its icon between the black and white versions.
        mScanMenuItem = menu?.findItem(R.id.mainScan)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.mainScan -> {
                // The scan screen's result returns through onActivityResult and is matched by
                // QRCODE_REQUEST.
                startActivityForResult(Intent(this, ZXingActivity::class.java), QRCODE_REQUEST)
                return true
            }
            else ->  return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans or results for other requests are ignored.
        if(requestCode == QRCODE_REQUEST && resultCode == Activity.RESULT_OK){
            decodeProductCode(data?.getStringExtra("content"))
        }
    }

    // Codes starting with "SP" open a location detail screen. "TASK|PM" codes open the inventory
    // host, and other codes with more than five fields open a production order detail. Anything
    // else either returns silently or shows a toast.
    private fun decodeProductCode(content: String?){
        if(content.isNullOrBlank()) return
        // The prefix test runs on the whole string, so "SP|42" splits to ["SP", "42"] and opens
        // the location detail with id 42. A second field that is not an integer stops here with no
        // message.
        if(content.startsWith("SP")){
            val sps = content?.split("|")
            if ((sps?.size ?: 0) < 2) return
            val inventoryId = sps?.get(1)?.trim()?.toIntOrNull() ?: return
            InventoryLocationDetailActivity.startInventoryLocationDetail(this, inventoryId)
        }else{
            // Trailing empty fields are dropped, so "TASK|PM|" becomes ["TASK", "PM"] and counts
            // as the two-field form.
            val sps = content?.split("\\|".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            // The inventory host is opened with argument 3 in each form. "TASK|PM|1" opens it with
            // newArguments(1, ""), and "TASK|PM|1|X" passes "X" as the second argument.
            if((sps?.size?:0) >= 2 && sps?.get(0)=="TASK" && sps[1]=="PM"){
                if(sps.size == 2){
                    InventoryHostActivity.startInventoryHostActivity(this, 3)
                    return
                }
                else if(sps.size == 3){
                    if(sps.get(2) == "1"){
                        InventoryHostActivity.startInventoryHostActivity(this, 3, MaterialPrepareOutFragment.newArguments(1, ""))
                        return
                    }
                }else if(sps.size == 4){
                    if(sps.get(2) == "1"){
                        InventoryHostActivity.startInventoryHostActivity(this, 3, MaterialPrepareOutFragment.newArguments(1, sps[3]))
                        return
                    }
                }
            }

            // A TASK|PM code whose third field is not "1" falls through to here. With at most five
            // fields it reaches the toast below.
            var previewType = ""
            var productTaskId = ""

            // Takes the third and sixth fields. For example, "A|B|T|C|D|77" gives previewType "T"
            // and productTaskId "77".
            if((sps?.size?:0)>5){
                val apiType = Integer.valueOf("1")
                if(apiType == 1){
                    previewType = sps?.get(2)?:""
                    productTaskId = sps?.get(5)?:""
                }
                startActivity(ScanProductionOrderDetailActivity.newIntent(this, productTaskId , previewType))
            }else{
                // The toast states that the product code holds no production order information.
                showToast(this, "该产品二维码不包含生产单信息")
            }
        }
    }

    companion object {
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // If a MainActivity is already in the task, the activities above it are finished and
            // that instance is brought to the front.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
        /**
         * Request code shared by the scan launch and the check in onActivityResult.
         */
        const val QRCODE_REQUEST = 0x0
    }
}
