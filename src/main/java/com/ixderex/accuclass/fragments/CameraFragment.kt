/*
 * Abstract fragment that runs a camera preview with barcode detection and hands each decoded raw
 * value to the subclass through onHandleResult. onCreateView inflates the layout, builds the
 * CameraSource on the graphic overlay, subscribes to the WorkflowModel's LiveData and adds any
 * overlay the subclass supplies. onResume starts the camera, installs a BarcodeProcessor and sets
 * the state to DETECTING; from then on the state observer starts or freezes the preview. The
 * model's isCameraLive flag makes repeated start or stop calls do nothing, and onPause delays the
 * stop through stopHandler.
 */
package com.ixderex.accuclass.fragments

import android.graphics.drawable.TransitionDrawable
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ixderex.accuclass.R
import com.ixderex.accuclass.activities.MainActivity
import com.ixderex.accuclass.camera.BarcodeProcessor
import com.ixderex.accuclass.camera.CameraSource
import com.ixderex.accuclass.camera.CameraSourcePreview
import com.ixderex.accuclass.camera.GraphicOverlay
import com.ixderex.accuclass.camera.WorkflowModel
import com.ixderex.accuclass.camera.WorkflowModel.WorkflowState
import com.ixderex.accuclass.utils.SettingUtils
import com.google.android.gms.common.internal.Objects
import java.io.IOException

/**
 * Subclasses must implement onClick, which receives taps on the graphic overlay, and
 * onHandleResult.
 */
abstract class CameraFragment: MainActivity.FragmentBase(), View.OnClickListener, OnHandleResult {

    /**
     * The last state the observer acted on, so repeated equal states are ignored; onResume resets
     * it to NOT_STARTED so that the DETECTING which follows counts as a change.
     */
    private var currentWorkflowState: WorkflowState? = null
    private var workflowModel: WorkflowModel? = null
    private lateinit var cameraSource: CameraSource
    private lateinit var preview: CameraSourcePreview
    private lateinit var graphicOverlay: GraphicOverlay
    private var overlayView: LinearLayout? = null
    /**
     * Shared by onPause, which posts the delayed stop, and onResume, which cancels it; it runs on
     * the main looper, so the stop happens on the UI thread.
     */
    private val stopHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflater.inflate(R.layout.camera_fragment, container, false).also {
            overlayView = it.findViewById(R.id.overlay)
            preview = it.findViewById(R.id.camera_preview)
            graphicOverlay = it.findViewById<GraphicOverlay>(R.id.camera_preview_graphic_overlay).apply {
                setOnClickListener(this@CameraFragment)
                cameraSource = CameraSource(this)
            }
            setUpWorkflowModel()
            inflateOverlay(inflater)
            return it
        }
    }

    private fun inflateOverlay(inflater: LayoutInflater) {
        onCreateOverlay(inflater, overlayView)?.apply {
            // Throws if the inflated layout has no view with the overlay id.
            overlayView!!.addView(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // A stop still pending from a pause less than a second ago would freeze this start.
        stopHandler.removeCallbacksAndMessages(null)
        startCamera()
        // Clears the live flag so that the DETECTING observer's call to startCameraPreview is not
        // skipped by its isCameraLive check.
        workflowModel?.markCameraFrozen()
        currentWorkflowState = WorkflowState.NOT_STARTED
        // The non-null assertion holds only after onCreateView has run setUpWorkflowModel.
        cameraSource.setFrameProcessor(BarcodeProcessor(graphicOverlay, workflowModel!!))
        workflowModel?.setWorkflowState(WorkflowState.DETECTING)

        // The flag is added only when the setting is on, but onPause clears it either way.
        if (SettingUtils.isNoSleepingEnabled()){
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPause() {
        super.onPause()
        // The camera stops one second after pause, on the main thread, unless the screen resumes
        // first. The keep-screen-on flag is cleared at once.
        stopHandler.postDelayed(
            { stopCamera() },
            1000
        )
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The start and resume helpers share one path, as do the stop and pause helpers; the live flag
     * turns a second call into a no-op.
     */
    protected fun startCamera() {
        startCameraPreview()
    }

    protected fun resumeCamera() {
        startCameraPreview()
    }

    protected fun stopCamera() {
        stopCameraPreview()
    }

    protected fun pauseCamera() {
        stopCameraPreview()
    }

    open fun onCreateOverlay(inflater: LayoutInflater, container: ViewGroup?): View? {
        return null
    }

    /**
     * A selected button means the torch is on, so the mode is chosen from the old state before it
     * is flipped; a drawable that is not a TransitionDrawable throws a ClassCastException.
     */
    fun flashClicked(view: ImageButton) {
        if (view.isSelected) {
            cameraSource.updateFlashMode(Camera.Parameters.FLASH_MODE_OFF)
        } else {
            cameraSource.updateFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
        }
        view.isSelected = view.isSelected.not()
        (view.drawable as TransitionDrawable).run {
            isCrossFadeEnabled = true
            reverseTransition(200)
        }
    }

    private fun startCameraPreview() {
        // Does nothing until the model exists.
        val workflowModel = workflowModel ?: return
        if (workflowModel.isCameraLive) {
            return
        }
        try {
            workflowModel.markCameraLive()
            preview.start(cameraSource)

        } catch (e: IOException) {
            // On failure the source is released and stopped.
            Log.e("TAG", "Failed to start camera preview!", e)
            cameraSource.release()
            cameraSource.stop()
        }
    }

    private fun stopCameraPreview() {
        val workflowModel = workflowModel ?: return
        if (!workflowModel.isCameraLive) {
            return
        }
        workflowModel.markCameraFrozen()
        preview.stop()
    }

    private fun setUpWorkflowModel() {
        workflowModel = ViewModelProviders.of(this).get(WorkflowModel::class.java)
        workflowModel!!.workflowState.observe(
            this,
            Observer { workflowState ->
                if (workflowState == null || Objects.equal(currentWorkflowState, workflowState)) {
                    return@Observer
                }

                currentWorkflowState = workflowState
                Log.d("TAG", "Current workflow state: " + currentWorkflowState!!.name)

                when (workflowState) {
                    WorkflowState.DETECTING -> {
                        // DETECTING and CONFIRMING keep the preview running, while SEARCHING,
                        // DETECTED and SEARCHED freeze it; any other state changes nothing.
                        startCameraPreview()
                    }
                    WorkflowState.CONFIRMING -> {
                        startCameraPreview()
                    }
                    WorkflowState.SEARCHING -> {
                        stopCameraPreview()
                    }
                    WorkflowState.DETECTED, WorkflowState.SEARCHED -> {
                        stopCameraPreview()
                    }
                    else -> {
                    }
                }
            }
        )
        // Only a non-null barcode with a non-null raw value reaches onHandleResult.
        workflowModel!!.detectedBarcode.observe(
            this,
            Observer { barcode ->
                if (barcode != null) {
                    println(barcode.rawValue)
                    barcode.rawValue?.also {
                        onHandleResult(it)
                    }
                }
            }
        )
    }
}
