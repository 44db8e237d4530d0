/*
 * Shows material preparation outbound tasks in one list that switches between a normal mode (bills
 * with child records) and a polymerized mode (rows grouped across tasks). Search text, filter
 * choices, scans and pull-to-refresh update billNumber, itemCode and procedureIds. In normal mode
 * these feed InventoryTaskWorker.getTaskList, and in polymerized mode
 * MaterialPreparationWorker.getPolymerizationTaskList; results arrive through the callback objects
 * bound in initView. Warehouse and batch choices come back from other activities and are written
 * into adapter rows in onActivityResult. An outbound goes through a confirmation dialog and then a
 * worker call, and a success reloads page 0 of the current mode.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.activity.ZXingActivity
import com.jaltero.activity.task.BillDetailActivity
import com.jaltero.bean.Warehouse
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.adapters.MaterailPolyBillAdapter
import com.jaltero.modules.inventory.adapters.MaterailReturnBillAdapter
import com.jaltero.modules.inventory.adapters.MaterialPreparationOutAdapter
import com.jaltero.modules.inventory.adapters.PolymerizationMaterialPreparationOutAdapter
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.PolyTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.interfaces.MaterialPrepareOptListener
import com.jaltero.modules.inventory.view.StockTaskBillDialog
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.modules.inventory.view.StockTaskHeaderSearchView
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.modules.inventory.workers.MaterialPreparationWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.ncui.utils.showToast
import com.jaltero.util.DataFormatUtil
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.widgets.popupmenu.PopupMenu
import com.jaltero.newcorepro.R

import java.io.Serializable
import java.math.BigDecimal

/**
 * Open class whose setTaskType, setWipType, showButton, loadInfoList and isWip are overridable
 * hooks, so the same screen can serve other task kinds.
 */
open class MaterialPrepareOutFragment : StockTaskFragment(), MaterialPrepareOptListener, StockTaskHeaderSearchView.OnSearchQueryListener {
	companion object {
		const val MATERIAL_CODE = "material_code"
		/**
		 * Request code for the scanner activity, kept apart from the literal codes 2, 3 and 4
		 * handled in onActivityResult.
		 */
		const val STOCK_QR_SEARCH_REQUEST = 5
		const val PREPARE_TYPE = "prepare_type"
		const val TYPE_NORMAL = 0
		const val TYPE_POLYMERIZE = 1
		
		fun newInstance() = MaterialPrepareOutFragment()
		
		/**
		 * Any non-null arguments bundle makes initData start in polymerized mode with
		 * MATERIAL_CODE as the first itemCode; PREPARE_TYPE is stored but not read in this class.
		 */
		fun newArguments(prepareType: Int, materialCode: String): Bundle =
			Bundle().apply {
				putInt(PREPARE_TYPE, prepareType)
				putString(MATERIAL_CODE, materialCode)
			}
	}
	
	/**
	 * Decides which adapter is shown, which worker call loads pages and which dataList the
	 * index-based callbacks read; the mode buttons and initData change it.
	 */
	private var currentDataType: Int = TYPE_NORMAL
	lateinit var normalAdapter: MaterialPreparationOutAdapter
	private   lateinit var billAdapter: MaterailReturnBillAdapter
	private   lateinit var polyBillAdapter: MaterailPolyBillAdapter
	internal lateinit var polymerizedAdapter: PolymerizationMaterialPreparationOutAdapter
	private lateinit var mSearchView: StockTaskHeaderSearchView
	private var popupMenu: PopupMenu? = null
	
	/**
	 * Runs after a successful outbound to reload page 0 of whichever mode is showing; a false
	 * argument does nothing.
	 */
	private val purchaseIntoSuccessCallback: (Boolean) -> Unit = { success ->
		if (success) {
			if (currentDataType == TYPE_NORMAL)
				loadInfoList()
			else
				materialPreparationWorker.getPolymerizationTaskList(0, billNumber, procedureIds, itemCode)
		}
	}
	
	/**
	 * Lazy creation uses activity!!, so the first access throws if the fragment is not attached.
	 */
	protected val worker by lazy { InventoryTaskWorker(activity!!) }
	internal val materialPreparationWorker by lazy {  MaterialPreparationWorker(activity!!) }
	/**
	 * Rebuilds proIds from the ids of the selected attribute items and stores them as a JSON
	 * array, for example ids 3 and 7 become "[3,7]". It reloads only in normal mode, but the new
	 * procedureIds also apply to the next polymerized load.
	 */
	private var mFilterViewConfirmCallBack: ((category: String?, categoryItem: StockTaskFilterItemBean?, attrItems: ArrayList<StockTaskFilterItemBean>?) -> Unit)? = { _, _, idItems ->
		proIds = mutableListOf()
		idItems?.forEach {
			proIds!!.add(it.id!!)
		}
		procedureIds = Gson().toJson(proIds, object : TypeToken<MutableList<Long>>() {}.type)
		showProgressDialog()
		if (currentDataType == TYPE_NORMAL)
			loadInfoList()
	}
	
	/**
	 * The raw id list goes to batchStorage, while the JSON form in procedureIds goes to the list
	 * queries.
	 */
	protected var proIds: MutableList<Long>? = null
	/**
	 * billNumber filters the normal list and itemCode filters the polymerized list; onQuery writes
	 * one or the other depending on the mode.
	 */
	var billNumber = ""
	var procedureIds = ""
	var itemCode = ""
	/**
	 * Sent with every getTaskList call; subclasses change it in setTaskType, and the value "1"
	 * makes initEvent skip wiring the mode buttons.
	 */
	protected var taskType = "MATERIAL_REQUIREMENT"
	
	init {
		// Tab count set at construction; initView passes the same 3 to initDotView.
		this.tabNumber = 3
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_purchse_in, container, false)
	}
	
	/**
	 * setTaskType must run first because initEvent checks taskType. initView must run before
	 * initData because initData triggers loads whose results need the bound callbacks and
	 * adapters.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		setTaskType()
		initView()
		initEvent()
		initData()
	}
	
	/**
	 * Both callback objects hold this fragment, so worker results can update its adapters.
	 */
	private val callback: (status: Boolean,
	                       msg: String?,
	                       dataType: Int,
	                       taskLists: MutableList<CustomTaskBean<Record>>,
	                       inventoryMap: LinkedHashMap<String, UnitMapBean>,
	                       materialType: Int) -> Unit = MaterialPrepareOutCallback(this)
	
	private val polymerizeCallback: (status: Boolean,
	                                 msg: String?,
	                                 dataType: Int,
	                                 taskLists: MutableList<PolyTaskBean>,
	                                 totalPages: Int) -> Unit = MaterialPrepareOutPolymerizeCallback(this)

	private fun initView() {
		// Binding happens before any list request, because initData starts the first loads right
		// after this method.
		materialPreparationWorker.bind(callback, polymerizeCallback)
		worker.bindMaterail(callback)
		normalAdapter = MaterialPreparationOutAdapter(activity!!)
		setWipType()
		normalAdapter.setOnPurchaseInAdapterActionListener(this)
		billAdapter = MaterailReturnBillAdapter(context!!, SystemConfigHelper.useInventoryBatch)
		polyBillAdapter = MaterailPolyBillAdapter(context!!)
		// The polymerized adapter gets the batch-outbound button and the select-all checkbox, so
		// it can drive them from the row selection.
		polymerizedAdapter = PolymerizationMaterialPreparationOutAdapter(context!!, requireView().findViewById(R.id.btBatchStock), requireView().findViewById(R.id.cbSelectAll))
		polymerizedAdapter.setOnPurchaseInAdapterActionListener(this)
		// The header container is passed only for layout parameters (attachToRoot is false), and
		// the view is then added as the list footer.
		layoutInflater.inflate(R.layout.inventory_footer_view, requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).getHeaderContainer(), false)
			.also {
				requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).addFooterView(it)
			}
		requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).adapter = normalAdapter
		requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).showfab(false)
		// The search view is built inside the list's header container, so it scrolls with the
		// list.
		mSearchView =
			StockTaskHeaderSearchView(context, requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).getHeaderContainer())
		mSearchView.setCallBack(this)
		initDotView(3)
		showButton()
	}
	
	/**
	 * Normal mode by default; subclasses that override isWip can set the adapter's wipType to
	 * match.
	 */
	open fun setWipType() {
		normalAdapter.wipType = false
	}
	
	open fun showButton() {
		requireView().findViewById<CheckBox>(R.id.cbSelectAll).visibility = View.VISIBLE
		requireView().findViewById<TextView>(R.id.tvSelectAll).visibility = View.VISIBLE
		requireView().findViewById<Button>(R.id.btShowProduction).text = "聚合"
		requireView().findViewById<Button>(R.id.btNoproduction).text = "取消聚合"
		requireView().findViewById<Button>(R.id.btBatchStock).text = "批量出库"
	}
	
	private fun initEvent() {
		// For taskType "1", no button or select-all listeners are set, so the callOnClick in
		// initData does nothing and the screen stays in normal mode.
		if (taskType == "1"){
			return
		}
		// Switches to polymerized mode. It swaps the adapter, requests page 0 filtered by
		// itemCode, and turns the search box into a product search with QR scan. The host activity
		// must implement FilterEnabledCallback, or the cast throws.
		requireView().findViewById<Button>(R.id.btShowProduction)?.setOnClickListener {
			requireView().findViewById<LoadingPage>(R.id.loading_view).startProgress()
			currentDataType = TYPE_POLYMERIZE
			requireView().findViewById<Button>(R.id.btShowProduction).visibility = View.GONE
			requireView().findViewById<LinearLayout>(R.id.noProductionContainer).visibility = View.VISIBLE
			requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).adapter = polymerizedAdapter
			requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).beginRefreshing()
			materialPreparationWorker.getPolymerizationTaskList(0, billNumber, procedureIds, itemCode)
			mSearchView.sethintText("搜索产品")
			mSearchView.setQueryText(itemCode)
			mSearchView.showQRScan()
			mSearchView.isSearchProduction = true
			(activity as FilterEnabledCallback).onFilterEnable(false)
			// The new list replaces the old rows, so the select-all box is cleared to match.
			requireView().findViewById<CheckBox>(R.id.cbSelectAll).isChecked=false
		}
		// Switches back to normal mode and clears itemCode, so the normal list is loaded without a
		// product filter and the search box shows billNumber again.
		requireView().findViewById<Button>(R.id.btNoproduction).setOnClickListener {
			requireView().findViewById<LoadingPage>(R.id.loading_view).startProgress()
			currentDataType = TYPE_NORMAL
			requireView().findViewById<Button>(R.id.btShowProduction).visibility = View.VISIBLE
			requireView().findViewById<LinearLayout>(R.id.noProductionContainer).visibility = View.GONE
			requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).adapter = normalAdapter
			requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).beginRefreshing()
			itemCode = ""
			worker.getTaskList(0, "", "", billNumber, procedureIds,taskType)
			mSearchView.sethintText("搜索单号")
			mSearchView.setQueryText(billNumber)
			mSearchView.isSearchProduction = false
			(activity as FilterEnabledCallback).onFilterEnable(true)
		}
		// Sets every row of the current polymerized list to the checkbox state; the batch dialog
		// later takes only the checked rows.
		requireView().findViewById<CheckBox>(R.id.cbSelectAll).setOnClickListener{
			if(requireView().findViewById<CheckBox>(R.id.cbSelectAll).isChecked)
			polymerizedAdapter.dataList.forEach { it.isChecked = true }
			else polymerizedAdapter.dataList.forEach { it.isChecked = false }
			polymerizedAdapter.notifyDataSetChanged()
			
		}
	}
	
	/**
	 * The presence of arguments picks the starting mode: polymerized through a simulated button
	 * click, otherwise normal.
	 */
	fun initData() {
		if (arguments != null) {
			itemCode = arguments?.getString(MATERIAL_CODE) ?: ""
			//页面初始化默认选中聚合
			requireView().findViewById<Button>(R.id.btShowProduction).callOnClick()
		} else {
			currentDataType = TYPE_NORMAL
		}
		// Paging requests use the page number supplied by RefreshRecyclerView and go to the worker
		// that matches the current mode.
		requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)
			.setOnRefresh { refreshUi() }
			.setOnLoadData { page ->
				if (currentDataType == TYPE_NORMAL)
				worker.getTaskList(page, itemCode, "", billNumber, procedureIds,taskType)
			else
				materialPreparationWorker.getPolymerizationTaskList(page, billNumber, procedureIds, itemCode)
			}
		// Issued in both cases, so a polymerized start also sends one normal-list request.
		loadInfoList()
	}
	
	override fun onToolbarMenuClick(bar: Toolbar) {
		super.onToolbarMenuClick(bar)
		popupMenu?.showEnd(bar)
	}
	
	/**
	 * Opens the warehouse picker with request code 4. Polymerized rows pass only the task index;
	 * normal rows also pass the child index, item and quantity, which come back to branch 4 of
	 * onActivityResult.
	 */
	override fun onSelectWarehouse(index: Int?, childIndex: Int?, qualifiedQuantity: BigDecimal?,  itemId: String?, isPolymerize: Boolean) {
		Intent(activity, SelectWarehouseActivity::class.java).apply {
			putExtra("taskIndex", index)
			if (!isPolymerize){
				putExtra("taskType", 10)
				putExtra("rootItemId", itemId)
				putExtra("childIndex", childIndex as Serializable?)
				putExtra("quantity", qualifiedQuantity as Serializable?)
			}
		}.also {
			startActivityForResult(it, 4)
		}
	}
	
	/**
	 * Request code 3; the chosen batch is written back to the child row in onActivityResult.
	 */
	override fun onSelectBatch(index: Int?, childIndex: Int?, itemId: String?, warehouseId: Long?, warhouseBinId: Long?) {
		SelectBatchActivity.newIntent(context!!, null, null, index, childIndex, null, itemId, warehouseId, true, null).also {
			startActivityForResult(it, 3)
		}
	}
	
	override fun onOutBtnClick(groupIndex: Int?, taskLists: List<CustomTaskBean<Record>>?) {
		showBillDialog(groupIndex)
	}
	
	/**
	 * The bill id comes from the normal row's task bill or from the polymerized row's polyTask id.
	 * It stays null when the index is out of range, and the detail screen still opens.
	 */
	override fun onTipClick(groupIndex: Int?) {
		val billId = if(currentDataType == TYPE_NORMAL){
			if(normalAdapter.dataList.size > (groupIndex?:0))
				normalAdapter.dataList[groupIndex!!].task?.bill?.id
			else null
		}else{
			if(polymerizedAdapter.dataList.size > (groupIndex?:0))
				polymerizedAdapter.dataList[groupIndex!!].polyTask?.id
			else null
		}
		Intent(activity, BillDetailActivity::class.java).apply {
			putExtra("billId",billId)
		}.also {
			startActivity(it)
		}
	}
	
	/**
	 * Polymerized rows keep a per-warehouse cache in inventoryNumbers, so a cached value is shown
	 * without a worker call. For example, polyTask quantity 10 against cached 8 compares above 0,
	 * so the text turns red and gets the shortage note. Normal rows always call the worker.
	 */
	override fun fetchInventory(rootItemId: String?, warehouseId: Long?, index: Int?, childIndex: Int?, textView: TextView, warehouseBinId: Long?, recordId: Long?, itemId: String?) {
		if (rootItemId != null && warehouseId != null) {
			if(currentDataType == TYPE_POLYMERIZE
				&& index != null
				&& polymerizedAdapter.dataList.size > index){
				if(polymerizedAdapter.dataList[index].inventoryNumbers[warehouseId] != null){
					val inventoryNumber = polymerizedAdapter.dataList[index].inventoryNumbers[warehouseId]!!
					val shortageText = if(DataFormatUtil.compareBigDecimal(polymerizedAdapter.dataList[index].polyTask?.quantity, inventoryNumber) > 0 ){
						textView.setTextColor(Color.RED)
						"库存数量不足"
					}else {
						textView.setTextColor(Color.parseColor("#999999"))
						""
					}
					textView.text = "${DataFormatUtil.formatDecimal(inventoryNumber, SystemConfigHelper.lengthOfQuantity)}${polymerizedAdapter.dataList[index].polyTask?.item?.unit} $shortageText"
					return
				}
			}
			// The reply is asynchronous, so the indexes are checked again against the lists as
			// they are when the callback runs.
			worker.fetchInventory(rootItemId, warehouseId, warehouseBinId,{ success, message, info ->
				if (success && info != null) {
					var shortageText = ""
					if(currentDataType == TYPE_NORMAL){
						if (index != null && childIndex != null
							&& normalAdapter.dataList.size > index
							&& normalAdapter.dataList[index].childsList.size > childIndex) {
							// A null quantity is cached as zero, but the text shown is formatted
							// from the raw value in info.
							normalAdapter.dataList[index].childsList[childIndex].inventoryNumbers[warehouseId] = info.qualified_quantity  ?:  BigDecimal.ZERO
								if (DataFormatUtil.compareBigDecimal(normalAdapter.dataList[index].childsList[childIndex].qualifiedQuantity,
										info.qualified_quantity) >0) {
									shortageText = "库存数量不足"
									textView.setTextColor(Color.RED)
								} else {
									textView.setTextColor(Color.parseColor("#999999"))
								}
							textView.text ="${DataFormatUtil.formatDecimal(info.qualified_quantity, SystemConfigHelper.lengthOfQuantity)}${normalAdapter.dataList[index].childsList[childIndex].soreData?.item?.unit} $shortageText"
						}
					}else {
						if ( index != null && polymerizedAdapter.dataList.size > index){
							polymerizedAdapter.dataList[index].inventoryNumbers[warehouseId] = info.qualified_quantity?:BigDecimal.ZERO
							if (DataFormatUtil.compareBigDecimal(polymerizedAdapter.dataList[index].polyTask?.quantity, info.qualified_quantity) >0) {
								shortageText = "库存数量不足"
								textView.setTextColor(Color.RED)
							} else {
								textView.setTextColor(Color.parseColor("#999999"))
							}
							textView.text ="${DataFormatUtil.formatDecimal(info.qualified_quantity, SystemConfigHelper.lengthOfQuantity)}${polymerizedAdapter.dataList[index].polyTask?.item?.unit} $shortageText"
						}
					}
				} else {
					// On failure, the worker's message goes into the row's text view and is also
					// shown as a toast.
					textView.text = message
					context!!.showToast(message)
				}
			}, recordId, itemId)
		}
	}
	
	/**
	 * An empty selection only shows a toast and sends no request; the dialog lets an empty list
	 * reach this point.
	 */
	private fun batchOut(warehouse: String, list: List<PolyTaskBean>) {
		if (list.isEmpty()) {
			Toast.makeText(context!!, getString(R.string.product_not_changed), Toast.LENGTH_SHORT).show()
			return
		}
		showProgressDialog()
		materialPreparationWorker.batchStorage(warehouse,list,billNumber,proIds) { success, msg, _ ->
			hideProgressDialog()
			if (success) {
				Toast.makeText(context!!, "出库成功", Toast.LENGTH_SHORT).show()
				purchaseIntoSuccessCallback(true)
			} else {
				Toast.makeText(context!!, msg.toString(), Toast.LENGTH_SHORT).show()
			}
		}
	}

	/**
	 * An out-of-range or null position does nothing, without a message; isWip() lets subclasses
	 * change how the worker posts the outbound.
	 */
	private fun materialPreparationOut(position : Int?, warehouse: String) {
		if((position != null && normalAdapter.dataList.size > position ) )  {
			val taskBean  = normalAdapter.dataList[position]
			showProgressDialog()
			materialPreparationWorker.materialPreparationOut(isWip(),taskBean,warehouse) { status, msg, _ ->
				hideProgressDialog()
				if (status) {
					Toast.makeText(context!!, "出库成功", Toast.LENGTH_SHORT).show()
					purchaseIntoSuccessCallback(true)
				} else {
					Toast.makeText(context!!, msg, Toast.LENGTH_SHORT).show()
				}
			}
		}
	}
	
	/**
	 * In normal mode, only children with qualifiedQuantity above 0 are listed, and a null quantity
	 * counts as 0; for example, children with 5, 0 and null keep only the first. The copy into a
	 * new CustomTaskBean leaves the adapter row's own child list unchanged.
	 */
	private fun showBillDialog(indexs:Int?) {
		if (currentDataType == TYPE_NORMAL) {
			if(indexs != null && normalAdapter.dataList.size > indexs){
					val taskBean = normalAdapter.dataList[indexs]
					val underReviewQty = taskBean.childsList.filter { (it.qualifiedQuantity?.toDouble()?: 0.0) > 0 }
					if(underReviewQty.isEmpty()){
						ToastUtil.show(context, "产品不能为空")
						return
					}
					val task = CustomTaskBean<Record>().apply {
						this.task = taskBean.task
						childsList = underReviewQty.toMutableList()
					}
					billAdapter.setData(task)
					StockTaskBillDialog(context!!, billAdapter).apply {
						// The dialog returns the chosen warehouse string, which goes to
						// materialPreparationOut together with the original row index.
						setData("备料出库清单", task.childsList.size) {
							materialPreparationOut(indexs,it)
						}
					}.also {
						it.show()
					}
			}
		} else {
			// In polymerized mode, the dialog lists the checked rows and passes the same list to
			// batchOut when confirmed.
			val selectList  = polymerizedAdapter.dataList.filter { it.isChecked }
			polyBillAdapter.setData(selectList)
			StockTaskBillDialog(context!!, polyBillAdapter).apply {
				setData("备料出库清单", selectList.size) {
					batchOut(it, selectList)
				}
			}.also { it.show() }
		}
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		when (requestCode) {
			// Code 2 reloads the current mode; no code-2 request is started in this class.
			2 -> refreshUi()
			3 -> {
				if (resultCode == Activity.RESULT_OK && data != null) {
					// The -1 defaults mark missing extras, and the result is dropped unless the
					// batch and both indexes are present and in range.
					val batchItem = data.getParcelableExtra<CustomStockBatchItem>("selectItem")
					val taskIndex = data.getIntExtra("taskIndex", -1)
					val childIndex = data.getIntExtra("childIndex", -1)
					if (batchItem != null && taskIndex != -1 && childIndex != -1)
						if(normalAdapter.dataList.size > taskIndex){
							if(normalAdapter.dataList[taskIndex].childsList.size > childIndex){
								normalAdapter.dataList[taskIndex].childsList[childIndex].batchItem = batchItem
								normalAdapter.updateBatch(taskIndex, childIndex)
							}
						}
				}
			}
			4 ->{
				if (resultCode == Activity.RESULT_OK && data != null) {
					val warehouse = data.getParcelableExtra<Warehouse>("warehouse")
					val taskIndex = data.getIntExtra("groupIndex", -1)
					// The branch follows the mode at the time the result arrives, so the index is
					// applied to the list currently shown.
					if(currentDataType == TYPE_NORMAL){
						val childIndex = data.getIntExtra("childIndex", -1)
						if (taskIndex != -1 && childIndex != -1) {
							if(normalAdapter.dataList.size > taskIndex){
								if(normalAdapter.dataList[taskIndex].childsList.size > childIndex){
									normalAdapter.dataList[taskIndex].childsList[childIndex].qualifiedWarehouse = warehouse
									normalAdapter.notifyDataSetChanged()
								}
							}
						}
					}else {
						if(taskIndex != -1){
							if(polymerizedAdapter.dataList.size > taskIndex){
								polymerizedAdapter.dataList[taskIndex].qualifiedWarehouse = warehouse
								polymerizedAdapter.notifyDataSetChanged()
							}
						}
					}
					
				}
			}
			// Scan content is split on "|" and trailing empty parts are dropped. "TASK|PM|1|X"
			// switches to polymerized mode and searches X, while "TASK|PM" returns with nothing
			// done. All other content, including the three-part form, goes to decodeStockTaskCode.
			STOCK_QR_SEARCH_REQUEST -> {
				if (data != null) {
					val content = data.getStringExtra("content")
					val values = content?.split("\\|".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
					if (values != null && values.size >= 2 && values[0] == "TASK" && values[1] == "PM") {
						
						if (values.size == 2) {
							return
						} else if (values.size == 3) {
							if (values[2] == "1") {
							}
						} else if (values.size == 4 && values[2] == "1"){
							if(currentDataType == TYPE_NORMAL) {
								// Switching first makes onQuery store the code in itemCode rather
								// than billNumber.
								requireView().findViewById<Button>(R.id.btShowProduction).callOnClick()
							}
							mSearchView.setQueryText(values[3])
							onQuery(values[3])
							return
						}
					}
					val stockCode = data.getStringExtra("content")
					mSearchView.decodeStockTaskCode(stockCode)
				}
			}
		}
	}
	
	/**
	 * Shows the refresh indicator and reloads page 0 of the current mode with the current filters.
	 */
	private fun refreshUi() {
		requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).beginRefreshing()
		if (currentDataType == TYPE_NORMAL){
			loadInfoList()
		}
		else{
			materialPreparationWorker.getPolymerizationTaskList(0, billNumber, procedureIds, itemCode)
		}
	}
	
	open fun loadInfoList() {
		worker.getTaskList(0, itemCode, "", billNumber, procedureIds,taskType)
	}
	
	override fun getFilterViewConfirmCallBack(): ((category: String?, categoryItem: StockTaskFilterItemBean, attrItems: ArrayList<StockTaskFilterItemBean>?) -> Unit)? {
		return mFilterViewConfirmCallBack
	}
	
	/**
	 * The other mode's query is kept, so switching back restores its last search.
	 */
	override fun onQuery(query: String) {
		if (currentDataType == TYPE_NORMAL)
			billNumber = query
		else
			itemCode = query
		refreshUi()
	}
	
	override fun onScanSearch() {
		startActivityForResult(Intent(activity, ZXingActivity::class.java), STOCK_QR_SEARCH_REQUEST)
	}
	
	override fun onDestroy() {
		// Exceptions from unbinding are discarded so super.onDestroy always runs.
		try {
			worker.unBind()
			materialPreparationWorker.unBind()
		} catch (e: Exception) {
		}
		super.onDestroy()
	}
	
	/**
	 * Clears both queries when the view is destroyed, while proIds and procedureIds keep their
	 * last values.
	 */
	override fun onDestroyView() {
		billNumber = ""
		itemCode = ""
		super.onDestroyView()
	}
	
	/**
	 * Called first in onActivityCreated; subclasses set taskType here before initEvent reads it.
	 */
	protected open fun setTaskType(){
	}
	
	/**
	 * Passed to materialPreparationOut.
	 */
	open fun isWip(): Boolean{
		return false
	}
}
