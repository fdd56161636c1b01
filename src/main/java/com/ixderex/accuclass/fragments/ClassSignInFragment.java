/*
 * Scans a class QR code through the camera base class and sends it as a sign-in or sign-out swipe.
 * The base delivers decoded text to onHandleResult, which passes it to handleResult to run a
 * SwipeSaveByQR request. While the request runs, a progress indicator is shown. A valid code opens
 * a dialog naming the class and the swipe direction, and an invalid one opens an error alert; both
 * dialogs get button listeners that call resumeCamera. A failed request hides the progress and
 * calls resumeCamera directly, with no message.
 */
package com.ixderex.accuclass.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.services.SwipeSaveByQR;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.utils.ProgressUtils;

/**
 * Fragment to allow class sign in via QR code scanning
 */
public class ClassSignInFragment extends CameraFragment
{

    /**
     * Returns new instance of the fragment
     */
    public static ClassSignInFragment newInstance()
    {
        // The fragment takes no arguments, so the bundle stays empty.
        Bundle bundle = new Bundle();

        ClassSignInFragment fragment = new ClassSignInFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public View onCreateOverlay(LayoutInflater inflater, ViewGroup container)
    {
        View view = inflater.inflate(R.layout.class_sign_in_overlay, container, false);
        ButterKnife.bind(this, view);

        return view;
    }


    @Override
    protected void onViewCreated(View view)
    {
        // The flash button passes itself to flashClicked, so the base class can update that same
        // button.
        ImageButton flashButton = view.findViewById(R.id.flash);
        flashButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                flashClicked((ImageButton) v);
            }
        });
    }


    /**
     * Handles the resulting QR code
     *
     * @param code a String containing QR code's content
     */
    public void handleResult(String code)
    {
        // Each decoded code starts its own request, and the result arrives in
        // SwipeSaveByQRCallback.
        new Requester<>(new SwipeSaveByQR(code), new SwipeSaveByQRCallback()).execute();
    }


    @Override
    public void onHandleResult(String result)
    {
        handleResult(result);
    }


    @Override
    public void onClick(View v)
    {

    }


    /**
     * Shows alert that sign in was successful
     */
    private void showSuccessAlert(SwipeSaveByQR.SwipeSaveByQRResponse response)
    {
        // The builder starts from the shared NiceMessage style with the sign-in icon; only the
        // message text depends on the response.
        AlertDialog.Builder builder = NiceMessage.build(getContext(), R.drawable.class_sign_in_alert);

        // Swipe.IN shows the signed-in message. Any other value shows the signed-out message.
        if (response.type == Swipe.IN)
        {
            builder.setMessage(getString(R.string.signed_in_to_x, response.className));
        }
        else
        {
            builder.setMessage(getString(R.string.signed_out_from_x, response.className));
        }

        // resumeCamera is called only when the user taps OK.
        AlertDialog dialog = builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                resumeCamera();
            }
        }).create();

        dialog.show();
    }


    /**
     * Shows alert that used code has been expired
     */
    private void showCodeExpiredAlert()
    {
        // The error dialog's listener calls resumeCamera, the same as the success dialog.
        NiceMessage.error(getContext(), R.string.invalid_class_code, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                resumeCamera();
            }
        });
    }


    /**
     * Swipe save by QR request callback
     */
    private final class SwipeSaveByQRCallback implements Requester.RequestListener<SwipeSaveByQR.SwipeSaveByQRResponse>
    {
        @Override
        public void onRequestStart()
        {
            ProgressUtils.show(getContext(), R.string.signing, false);
        }


        @Override
        public void onRequestFinish(SwipeSaveByQR.SwipeSaveByQRResponse response)
        {
            // Progress is hidden before the isAdded check, so it is cleared even when the result
            // is dropped.
            ProgressUtils.hide();

            // A screen left while the request ran has no context to show the outcome in.
            if (!isAdded())
            {
                return;
            }

            // A false isValidQR means the server rejected the code, and the expired-code alert is
            // shown.
            if (!response.isValidQR)
            {
                showCodeExpiredAlert();
            }
            else
            {
                showSuccessAlert(response);
            }
        }


        @Override
        public void onRequestFailed(String message)
        {
            ProgressUtils.hide();
            // No message is shown on failure; the camera is resumed right away.
            resumeCamera();
        }
    }

}
