/*
 * Runs a barcode scan screen that uses either the camera or a hardware scanner as input, and
 * places a view supplied by a subclass inside a shared scan layout. getContentView inflates the
 * layout and wires the toolbar, the camera open/close buttons and the resume panel. It also routes
 * scan-gun reads into onDecodeResult, and binds the Bluetooth scanner service when Bluetooth is on
 * and a scanner is stored for the signed-in user. onResume picks the input mode and starts the
 * camera only when neither scanner is usable. onPause stops the camera only in camera mode.
 * mServiceBound makes sure the scanner service is unbound at most once, either from the back
 * dialog or from onDestroy.
 */
package com.jaltero

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.bluetooth.BluetoothAdapter
import android.graphics.Color
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bim.io.ATConnectThread
import com.bim.io.IBlueServiceIsRuning
import com.bimsdk.bluetooth.BluetoothConnect
import com.google.zxing.client.android.CaptureActivity
import com.jakewharton.rxbinding2.view.RxView
import com.minovia.materials.R as MaterialsR
import com.jaltero.newcorepro.R
import com.jaltero.helper.AuthUserHelper
import com.jaltero.helper.ScanGunHelper
import com.jaltero.ncbase.PDAHelper.CillicoHelper
import com.jaltero.preferences.BtPreferences
import com.jaltero.util.DataFormatUtil
import com.jaltero.util.LogUtil
import com.jaltero.widgets.LoadingDialog

import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

/**
 * Subclasses supply only onCreateMainView; everything else about input selection and scanner
 * lifecycle is handled here.
 */
abstract class CameraScanActivity : CaptureActivity() {

    protected var mContentView: View? = null
    protected var mRequestDisposables = CompositeDisposable()
    /**
     * True while the camera is the active input; it changes only through switchInput and tells
     * onPause whether stop() is needed.
     */
    private var mCameraMode: Boolean = true
    protected var mScanGunHelper = ScanGunHelper()
    private val pdaHelper by lazy { CillicoHelper(this) }

    internal var count: Int = 1

    /**
     * Set right after BindService and cleared after UnBindService, so onDestroy skips the unbind
     * when the back dialog already did it.
     */
    private var mServiceBound: Boolean = false

    override fun onResume() {
        super.onResume()
        // A connected scan gun takes priority. Without one, the camera is used unless Bluetooth is
        // on and the scanner link has reported success.
        if (!mScanGunHelper.checkInputDevice(this)) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // A null adapter, as on a device without Bluetooth, fails the != true test and so
            // falls back to the camera.
            if (bluetoothAdapter?.isEnabled != true || !ATConnectThread.CONNECT_BLUETOOTH_SUCCESS) {
                switchInput(true)
                start()
                // The framing rectangle top is set after start(), matching what the open button
                // does.
                cameraManager.setFramingRectTop(resources.getDimension(MaterialsR.dimen.camera_frame_top).toInt())
            } else {
                switchInput(false)
            }
        } else {
            switchInput(false)
        }
        // Monitoring runs in every mode so that plugging in a scan gun later can switch away from
        // the camera through onDeviceAdd.
        mScanGunHelper.startMonitor(this)
        pdaHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Outside camera mode the camera was either never started or already stopped by the close
        // button or onDeviceAdd.
        if (mCameraMode)
            stop()
        mScanGunHelper.stopMonitor(this)
        pdaHelper.onPause()
    }

    /**
     * Shows "+number" in tip_text, then scales it to 1.8x and fades it to transparent over 500 ms.
     * Alpha and scale are reset first so a repeated call restarts the effect from full size
     * instead of from a faded state.
     */
    protected fun showTips(number: Double) {
        mContentView!!.findViewById<TextView>(R.id.tip_text).visibility = View.VISIBLE
        mContentView!!.findViewById<TextView>(R.id.tip_text).text = "+" + DataFormatUtil.formatNumber(number)
        mContentView!!.findViewById<TextView>(R.id.tip_text).alpha = 1f
        mContentView!!.findViewById<TextView>(R.id.tip_text).scaleX = 1f
        mContentView!!.findViewById<TextView>(R.id.tip_text).scaleY = 1f

        var aX = ObjectAnimator.ofFloat(mContentView!!.findViewById<TextView>(R.id.tip_text), "scaleX", 1.8f)
        var aY = ObjectAnimator.ofFloat(mContentView!!.findViewById<TextView>(R.id.tip_text), "scaleY", 1.8f)
        var aF = ObjectAnimator.ofFloat(mContentView!!.findViewById<TextView>(R.id.tip_text), "alpha", 0.0f)
        var animatorSet: AnimatorSet = AnimatorSet()
        animatorSet.playTogether(aX, aY, aF)
        animatorSet.setDuration(500)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Hiding the view at the end stops the invisible badge from taking up layout space.
            override fun onAnimationEnd(animation: Animator) {
                mContentView!!.findViewById<TextView>(R.id.tip_text).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        animatorSet.start()
    }

    /**
     * Scan-gun reads also arrive here, with an empty meta. The black background and the visible
     * start_qr panel mark that a result was taken until the user taps to resume.
     */
    override fun onDecodeResult(content: String?, meta: String?) {
        super.onDecodeResult(content, meta)
        mContentView!!.setBackgroundColor(Color.BLACK)
        mContentView!!.findViewById<LinearLayout>(R.id.start_qr).visibility = View.VISIBLE
    }

    override fun getContentView(): View? {

        mContentView = layoutInflater.inflate(R.layout.view_scan, null)

        setSupportActionBar(mContentView!!.findViewById<Toolbar>(R.id.toolbar))
        mContentView!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        // throttleFirst drops taps within one second of the previous one. A tap makes the
        // background transparent again and restarts the preview with no delay.
        RxView.clicks(mContentView!!.findViewById<LinearLayout>(R.id.start_qr)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v ->
            mContentView!!.setBackgroundColor(Color.TRANSPARENT)
            restartPreviewAfterDelay(0)
            mContentView!!.findViewById<LinearLayout>(R.id.start_qr).visibility = View.GONE
        }

        // The resume panel stays hidden until the first decode result.
        mContentView!!.findViewById<LinearLayout>(R.id.start_qr).visibility = View.GONE

        // Switches to non-camera input and stops the camera, then swaps which of the two buttons
        // is visible.
        RxView.clicks(mContentView!!.findViewById<Button>(R.id.close_scan_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v ->
            mContentView!!.findViewById<Button>(R.id.close_scan_btn).visibility = View.GONE
            mContentView!!.findViewById<Button>(R.id.open_scan_btn).visibility = View.VISIBLE
            switchInput(false)
            stop()
        }

        // Reverses the close button and applies the same framing top as onResume.
        RxView.clicks(mContentView!!.findViewById<Button>(R.id.open_scan_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v ->
            mContentView!!.findViewById<Button>(R.id.close_scan_btn).visibility = View.VISIBLE
            mContentView!!.findViewById<Button>(R.id.open_scan_btn).visibility = View.GONE
            switchInput(true)
            start()
            cameraManager.setFramingRectTop(resources.getDimension(MaterialsR.dimen.camera_frame_top).toInt())
        }

        mScanGunHelper.setOnScanSuccessListener(object : ScanGunHelper.OnScanSuccessListener {
            override fun onScanSuccess(barcode: String?) {
                onDecodeResult(barcode, "")
            }

        })

        mScanGunHelper.setOnMonitorListener(object : ScanGunHelper.OnScanGunMonitorListener {
            // Adding a scan gun stops the camera. Removing it only logs, so the camera returns
            // only through the open button or the next onResume.
            override fun onDeviceAdd() {
                switchInput(false)
                stop()
                LogUtil.debug("ScanTest", "onDeviceAdd")
            }

            override fun onDeviceRemove() {
                LogUtil.debug("ScanTest", "onDeviceRemove")
            }

        })
        val authUser = AuthUserHelper.getAuthUser(this)
        // The !! throws if no user is signed in.
        val bindBarscanDeviceInfo = BtPreferences.getBindBarscanDeviceInfo(this, authUser!!.id)
        val dialog = LoadingDialog(this@CameraScanActivity)
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // The loading dialog and service binding happen only when Bluetooth is on and a scanner is
        // stored for this user.
        if (bluetoothAdapter?.isEnabled == true && null != bindBarscanDeviceInfo) {
            dialog.show(getString(R.string.initial_bt))
            // Starts the bound scanner connection once the service reports its state
            BluetoothConnect
                    .SetIBlueServiceIsRuning(object : IBlueServiceIsRuning {
                        // Starts the connection only if the service is not already running. Either
                        // way, the dialog closes three seconds after this callback.
                        override fun BlueServiceIsRuning(isRuning: Boolean) {
                            if (!isRuning)
                                BluetoothConnect.Start(baseContext, bindBarscanDeviceInfo)
                            android.os.Handler(Looper.getMainLooper()).postDelayed({
                                dialog.dismiss()
                            }, 3000)
                        }

                    })
            BluetoothConnect.BindService(this)
            mServiceBound = true
        }

        // A null view from the subclass leaves content_layout empty.
        val contentView = onCreateMainView()
        if (null != contentView) {
            mContentView!!.findViewById<FrameLayout>(R.id.content_layout).addView(contentView)
        }

        return mContentView
    }

    /**
     * Asks for confirmation first. Yes stops and unbinds the scanner service under the same
     * Bluetooth and stored-device test used for binding, then finishes; No only closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this@CameraScanActivity)
                .setMessage(R.string.giveup_scan_toast)
                .setPositiveButton(R.string.yes, { dialog, _ ->
                    dialog.dismiss()
                    val authUser = AuthUserHelper.getAuthUser(baseContext)
                    val bindBarscanDeviceInfo = BtPreferences.getBindBarscanDeviceInfo(baseContext, authUser!!.id)
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    if (bluetoothAdapter?.isEnabled == true && null != bindBarscanDeviceInfo) {
                        BluetoothConnect.Stop(baseContext)
                        BluetoothConnect.UnBindService(baseContext)
                        // If Bluetooth was turned off after binding, this branch is skipped and
                        // onDestroy still unbinds because the flag stays true.
                        mServiceBound = false
                    }
                    finish()
                }).setNegativeButton(R.string.no, { dialog, _ -> dialog.dismiss() }).show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Every key press reaches the scan-gun helper before normal handling, which is how a
        // keyboard-style scanner delivers its barcode.
        mScanGunHelper.onKeyEvent(event)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only toggles the mode flag and the scan overlay and close button. Callers start or stop the
     * camera themselves, and mContentView must already be inflated.
     */
    protected fun switchInput(cameraMode: Boolean) {
        this.mCameraMode = cameraMode
        if (cameraMode) {
            mContentView!!.findViewById<View>(R.id.scan_hold).visibility = View.VISIBLE
            mContentView!!.findViewById<Button>(R.id.close_scan_btn).visibility = View.VISIBLE
        } else {
            mContentView!!.findViewById<View>(R.id.scan_hold).visibility = View.GONE
            mContentView!!.findViewById<Button>(R.id.close_scan_btn).visibility = View.GONE
        }
    }

    /**
     * Clears pending requests and releases a still-bound scanner service before the activity is
     * torn down.
     */
    override fun onDestroy() {
        mRequestDisposables.clear()
        if (mServiceBound) {
            BluetoothConnect.UnBindService(baseContext)
            mServiceBound = false
        }
        super.onDestroy()
    }

    /**
     * Return null to show only the scan layout.
     */
    protected abstract fun onCreateMainView(): View?

}
