/*
 * Lets a student start class sign-in by opening the scanner fragment, but only once the camera
 * permission is granted. execute stores the navigation and calls startScanning. Without the
 * permission, the action registers itself with the activity as the permissions waiter and requests
 * CAMERA. The callback clears the waiter and retries startScanning only when the first result is
 * granted, so a denial ends the flow with no message.
 */
package com.ixderex.accuclass.navigation;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.ClassSignInFragment;
import com.ixderex.accuclass.session.UserSession;

public class ClassSignInAction extends AttendanceTrackingModule.AttendanceTrackingAction
        implements MainActivity.OnRequestPermissionsResult {

    /**
     * Kept from execute so the permission callback, which arrives later without a navigation
     * argument, can still reach the activity.
     */
    private MainActivity.Navigation navigation;

    public ClassSignInAction() {
        super(R.string.class_sign_in_action, R.drawable.class_sign_in_action);
    }

    @Override
    public boolean isVisible() {
        return UserSession.getDefault().getLoggedUser().isStudent();
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        this.navigation = navigation;
        startScanning();
    }

    private void startScanning() {
        if (ContextCompat.checkSelfPermission(navigation.getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Ask for permission
            navigation.getActivity().setWaiterForPermissionsResult(ClassSignInAction.this);
            ActivityCompat.requestPermissions(navigation.getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
            return;
        }
        // Push the scanner fragment
        navigation.push(ClassSignInFragment.newInstance());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        navigation.getActivity().setWaiterForPermissionsResult(null);
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Grant, start scanning
            startScanning();
        }
    }

}
