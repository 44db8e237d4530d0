/*
 * Lets the user create a new address for a customer or edit an existing one. The caller builds the
 * launch intent with newIntent, and onCreate reads it: a customer id, plus an optional address
 * whose presence switches the screen into edit mode and prefills the form. The area row opens
 * AreaPickActivity for a result, and that result fills the four region id fields and the city
 * label. The spinner keeps the calling code in step with the selected position. The save menu item
 * sends the form text, region ids and calling code to the view model, which either adds or
 * modifies the address; on success the screen finishes with RESULT_OK.
 */
package com.minovia.orderprocurement.comm.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.comm.model.AddressModel
import com.minovia.orderprocurement.comm.viewmodel.AddressViewModel
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.utils.showToast

import io.reactivex.functions.Consumer

class NewAddressActivity : AppCompatActivity() {

    /**
     * Null means no customer; onCreate maps the missing-extra default of -1, or any other negative
     * value, to null.
     */
    private var mCustomerId: Long? = null
    /**
     * Request code that onActivityResult matches to recognise the area picker's reply.
     */
    private val SELECT_AREA_REQUSET = 1 // 区域

    companion object {
        /**
         * The address extra is only attached when non-null, so its absence is what makes onCreate
         * choose add mode.
         */
        fun newIntent(context: Context, customerId: Long?, address: AddressModel? = null): Intent {
            val intent = Intent(context, NewAddressActivity::class.java)
            intent.putExtra("customerId", customerId)
            if (address != null) {
                intent.putExtra("mAddress", address)
            }
            return intent
        }
    }

    /**
     * Created lazily on first use and scoped to this activity, so it is not touched before save is
     * tapped.
     */
    private val mViewModel by lazy {
        ViewModelProviders.of(this)[AddressViewModel::class.java]
    }

    /**
     * These ids are only assigned from the area picker's result, so they stay null until the user
     * picks an area.
     */
    private var mCountryId: Long? = null
    private var mProvinceId: Long? = null
    private var mCityId: Long? = null
    private var mDistrictId: Long? = null

    /**
     * The default "86" matches spinner position 0; the spinner listener and initAddress keep the
     * code and the position in step.
     */
    private var mCallingCode = "86"
    private var mAddressModel: AddressModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opt_activity_new_address)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        mCustomerId = intent.getLongExtra("customerId", -1)
        // For example, a missing extra yields -1, which becomes null here.
        if (mCustomerId!! < 0) mCustomerId = null
        val spinner = findViewById<AppCompatSpinner>(R.id.spinnerCallCode)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions 0, 1 and 2 map to "86", "49" and "00"; any other position leaves the
                // previous code unchanged.
                when (position) {
                    0 -> {
                        mCallingCode = "86"
                    }
                    1 -> {
                        mCallingCode = "49"
                    }
                    2 -> {
                        mCallingCode = "00"
                    }
                }
            }


        }
        // The parceled address decides the mode: null gives the add title, otherwise the edit
        // title and prefilled fields.
        mAddressModel = intent.getParcelableExtra("mAddress")
        if (mAddressModel == null) {
            supportActionBar?.title = "新增地址"
        } else {
            supportActionBar?.title = "编辑地址"
            initAddress(mAddressModel!!)
        }
        findViewById<RelativeLayout>(R.id.btnCityItem).setOnClickListener {
            startActivityForResult(AreaPickActivity.newIntent(this), SELECT_AREA_REQUSET)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.opt_menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == R.id.save) {
                // The dialog stays up until the response arrives; both branches dismiss it in
                // their callbacks.
                ProgressDialog.show(this)
                if (mAddressModel == null) {
                    // The add path sends the customer id, and the field text is read at the moment
                    // save is tapped.
                    mViewModel.addAddress(mCustomerId,
                            findViewById<EditText>(R.id.etAddressLabel).text.toString(),
                            findViewById<EditText>(R.id.etAddress).text.toString(),
                            findViewById<EditText>(R.id.etReceiver).text.toString(),
                            findViewById<EditText>(R.id.etMobilePhone).text.toString(),
                            mCountryId, mProvinceId, mCityId, mDistrictId, mCallingCode).subscribe(Consumer {
                        ProgressDialog.dismiss()
                        // RESULT_OK tells the launching screen the save succeeded; on failure the
                        // screen stays open and shows the server message.
                        if (it.success) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            showToast(this, it.msg)
                        }
                    }).autoDisposable(this)
                } else {
                    // The edit path identifies the record by the existing address id instead of
                    // the customer id.
                    mViewModel.modifyAddress(mAddressModel?.id,
                            findViewById<EditText>(R.id.etAddressLabel).text.toString(),
                            findViewById<EditText>(R.id.etAddress).text.toString(),
                            findViewById<EditText>(R.id.etReceiver).text.toString(),
                            findViewById<EditText>(R.id.etMobilePhone).text.toString(),
                            mCountryId, mProvinceId, mCityId, mDistrictId, mCallingCode).subscribe(Consumer {
                        ProgressDialog.dismiss()
                        if (it.success) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            showToast(this, it.msg)
                        }
                    }).autoDisposable(this)
                }
            }
        }
        // The superclass result is returned even after handling save.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            SELECT_AREA_REQUSET -> {
                // A cancelled pick keeps the earlier region ids and label.
                if (resultCode == Activity.RESULT_OK)
                    AreaPickActivity.onResult(data) { countryId, provinceId, cityId, districtId, label ->
                        mCountryId = countryId
                        mProvinceId = provinceId
                        mCityId = cityId
                        mDistrictId = districtId
                        findViewById<TextView>(R.id.tvCity).text = label
                    }
            }
        }
    }

    private fun initAddress(address: AddressModel) {
        findViewById<EditText>(R.id.etAddressLabel).setText(address.label)
        findViewById<EditText>(R.id.etAddress).setText(address.address)
        findViewById<EditText>(R.id.etReceiver).setText(address.contacts)
        findViewById<EditText>(R.id.etMobilePhone).setText(address.mobile)
        // Names are joined with no separator and null parts become empty; for example, a null
        // country with province "A", city "B" and district "C" gives "ABC".
        findViewById<TextView>(R.id.tvCity).text = address.country?.name.orEmpty() + address.province?.name.orEmpty() + address.city?.name.orEmpty() + address.district?.name.orEmpty()

        // The stored code selects the matching spinner position; any other code leaves the spinner
        // where it was.
        when (address.calling_code) {
            "86" -> findViewById<AppCompatSpinner>(R.id.spinnerCallCode).setSelection(0)
            "49" -> findViewById<AppCompatSpinner>(R.id.spinnerCallCode).setSelection(1)
            "00" -> findViewById<AppCompatSpinner>(R.id.spinnerCallCode).setSelection(2)
        }
    }
}
