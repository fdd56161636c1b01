package com.ixderex.accuclass.camera;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * State of a camera scanning screen: where the scan workflow stands, the last barcode found and
 * whether the camera is live. Values are set on the main thread.
 */
public class WorkflowModel extends ViewModel {

    /**
     * Steps of the scan workflow. The camera screen keeps the preview running while DETECTING or
     * CONFIRMING and freezes it on SEARCHING, DETECTED and SEARCHED.
     */
    public enum WorkflowState {
        NOT_STARTED,
        DETECTING,
        CONFIRMING,
        SEARCHING,
        DETECTED,
        SEARCHED
    }

    private final MutableLiveData<WorkflowState> workflowState = new MutableLiveData<>();
    private final MutableLiveData<Barcode> detectedBarcode = new MutableLiveData<>();

    private boolean cameraLive;

    public MutableLiveData<WorkflowState> getWorkflowState() {
        return workflowState;
    }

    public MutableLiveData<Barcode> getDetectedBarcode() {
        return detectedBarcode;
    }

    public void setWorkflowState(WorkflowState state) {
        workflowState.setValue(state);
    }

    public void markCameraLive() {
        cameraLive = true;
    }

    public void markCameraFrozen() {
        cameraLive = false;
    }

    public boolean isCameraLive() {
        return cameraLive;
    }
}
