/*
 * Builds the settings screen: each control shows its current value from SettingUtils and writes
 * the user's changes straight back, so there is no separate save step. onViewCreated inflates
 * nothing itself; it runs one setup method per control, each reading the stored value first and
 * only then attaching its listener, so loading a value never writes it back. Choice dialogs map
 * the picked row position back into the durations or codes arrays, or into the camera map from
 * getCameras. The unlockCode field is the one piece of state shared between setup methods: the
 * lock checkbox reads it to decide whether locking may be turned on.
 */
package com.ixderex.accuclass.fragments;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.commons.utils.MessageBox;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

public class SettingsFragment extends MainActivity.FragmentBase {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    private MaterialEditText unlockCode;
    /**
     * Durations in seconds offered in the message-duration dialog; the row position picked indexes
     * straight into this array, so its order is the order shown.
     */
    private double[] durations = { 0.5, 1, 1.5, 2, 2.5, 3, 4, 5, 6, 7, 8, 9, 10 };
    /**
     * Barcode formats listed in the valid-codes dialog, in row order; a checked row position is
     * turned back into a format by indexing this array.
     */
    private BarcodeFormat[] codes = { BarcodeFormat.QRCODE, BarcodeFormat.CODE39, BarcodeFormat.CODE93, BarcodeFormat.CODE128, BarcodeFormat.EAN8, BarcodeFormat.EAN13, BarcodeFormat.UPCE, BarcodeFormat.ISBN10, BarcodeFormat.UPCA, BarcodeFormat.ISBN13, BarcodeFormat.I25, BarcodeFormat.DATABAR, BarcodeFormat.DATABAR_EXP, BarcodeFormat.CODABAR, BarcodeFormat.PDF417 };

    @Override
    public String title() {
        return getString(R.string.settings_action);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    /**
     * setupSignInStationUnlockCode runs after setupLockSignInStation, but the lock listener only
     * reads unlockCode when the user toggles the box, by which time the field has been assigned.
     */
    @Override
    protected void onViewCreated(View view) {
        setupDeviceName(view);

        setupCameraType(view);
        setupValidCodes(view);
        setupNoSleeping(view);
        setupEnterManually(view);
        setupAcceptUnknownCards(view);
        setupAutoClassSelection(view);
        setupAutoInOutSelection(view);
        setupPlaySound(view);
        setupConfirmationDuration(view);
        setupLockSignInStation(view);
        setupSignInStationUnlockCode(view);
    }

    /**
     * Opens a multi-choice dialog with one row per entry in codes, pre-checked when that format is
     * in the saved list; OK replaces the saved list with exactly the checked rows, and the neutral
     * button saves every format instead.
     */
    private void setupValidCodes(View view) {
        view.findViewById(R.id.valid_codes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = NiceMessage.build(getContext());

                String[] codesArray = new String[codes.length];
                boolean[] checked = new boolean[codes.length];
                List<BarcodeFormat> validCodes = SettingUtils.getValidCodes();
                for (int i = 0; i < codesArray.length; i++) {
                    codesArray[i] = codes[i].getName();
                    checked[i] = validCodes.contains(codes[i]);
                }

                // Mirrors each tap into the dialog's ListView so that getCheckedItemPositions,
                // read when OK is pressed, reflects the user's final choices.
                dialogBuilder.setMultiChoiceItems(codesArray, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int pos, boolean b) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        ListView list = dialog.getListView();
                        list.setItemChecked(pos, b);
                    }
                })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int pos) {
                                AlertDialog dialog = (AlertDialog) dialogInterface;
                                ListView list = dialog.getListView();

                                // The sparse array can hold positions whose value is false
                                // (checked, then unchecked), so each entry is kept only when its
                                // value is true; for example, checking rows 0 and 3 and then
                                // unchecking 3 gives keys {0, 3} with values {true, false}, which
                                // saves only QRCODE.
                                SparseBooleanArray array = list.getCheckedItemPositions();
                                List<BarcodeFormat> validCodes = new ArrayList<>();
                                for (int i = 0; i < array.size(); i++) {
                                    if (array.get(array.keyAt(i)))
                                        validCodes.add(codes[array.keyAt(i)]);
                                }

                                SettingUtils.setValidCodes(validCodes);
                            }
                        })
                        .setNeutralButton(R.string.all_formats, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Saves the library's ALL_FORMATS list rather than the rows of
                                // codes, so the stored list can hold formats this dialog does not
                                // show.
                                SettingUtils.setValidCodes(BarcodeFormat.ALL_FORMATS);
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Shows the stored duration followed by "s" and lets the user pick a new one from durations.
     * String.valueOf on a double always gives a decimal point, so 1 shows as "1.0s" and 2.5 as
     * "2.5s".
     */
    private void setupConfirmationDuration(View view) {
        View messageDuration = view.findViewById(R.id.message_duration);
        final TextView messageDurationText = view.findViewById(R.id.message_duration_text);

        double duration = SettingUtils.getMessageDuration();
        messageDurationText.setText(String.valueOf(duration).concat("s"));

        messageDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = NiceMessage.build(getContext());

                String[] durationsArray = new String[durations.length];
                double duration = SettingUtils.getMessageDuration();
                // Stays -1, meaning no row is preselected, when the stored duration is not exactly
                // equal to any entry; the match uses plain double equality.
                int checkedPos = -1;
                for (int i = 0; i < durationsArray.length; i++) {
                    durationsArray[i] = String.valueOf(durations[i]).concat("s");
                    if (durations[i] == duration)
                        checkedPos = i;
                }
                dialogBuilder.setSingleChoiceItems(durationsArray, checkedPos, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int pos) {
                                AlertDialog dialog = (AlertDialog) dialogInterface;
                                ListView list = dialog.getListView();
                                // The checked row indexes durations directly; for example, row 2
                                // gives 1.5, which is saved and shown as "1.5s".
                                double newDuration = durations[list.getCheckedItemPosition()];

                                SettingUtils.setMessageDuration(newDuration);
                                messageDurationText.setText(String.valueOf(newDuration).concat("s"));
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Unchecking always saves false. Checking saves true only when the unlock code field is
     * non-empty; otherwise the box is unchecked again and a snackbar asks for a code.
     */
    private void setupLockSignInStation(View view) {
        AppCompatCheckBox checkbox = view.findViewById(R.id.lock_sign_in_station);
        checkbox.setChecked(SettingUtils.isLockSignInStation());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    SettingUtils.setLockSignInStation(false);
                    return;
                }

                if (TextUtils.isEmpty(unlockCode.getText())) {
                    // This setChecked call fires the same listener again with false, which stores
                    // false and returns through the first branch.
                    compoundButton.setChecked(false);
                    DefaultSnackbar.alert(getView(), R.string.enter_code).show();
                    return;
                }

                SettingUtils.setLockSignInStation(true);
            }
        });
    }

    /**
     * Loads the stored unlock code and saves every edit as it happens; the text is set before the
     * watcher is attached, so the initial load is not written back.
     */
    private void setupSignInStationUnlockCode(View view) {
        unlockCode = view.findViewById(R.id.sign_in_lock_code);
        unlockCode.setText(SettingUtils.getSignInStationUnlockCode());
        unlockCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saves the full text after each change, so an emptied field stores an empty
                // string.
                SettingUtils.setSignInStationUnlockCode(editable.toString());
            }
        });
    }

    /**
     * Like the other checkbox setups, the stored state is applied before the listener is attached,
     * so only user toggles are saved.
     */
    private void setupPlaySound(View view) {
        AppCompatCheckBox checkbox = view.findViewById(R.id.play_sound);
        checkbox.setChecked(SettingUtils.isPlayingSound());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtils.setPlaySound(b);
            }
        });
    }

    private void setupEnterManually(View view) {
        AppCompatCheckBox checkbox = view.findViewById(R.id.enter_manually);
        checkbox.setChecked(SettingUtils.isEnterManuallyEnabled());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtils.setEnterManuallyEnabled(b);
            }
        });
    }

    private void setupNoSleeping(View view) {
        AppCompatCheckBox checkbox = view.findViewById(R.id.no_sleeping);
        checkbox.setChecked(SettingUtils.isNoSleepingEnabled());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtils.setNoSleepingEnabled(b);
            }
        });
    }

    /**
     * Shows the label for the stored camera type and lets the user pick from the facings
     * getCameras found. When the stored type is not a key in the map, get returns null and the
     * label is left without text.
     */
    private void setupCameraType(View view) {
        View cameraType = view.findViewById(R.id.camera_type);
        final TextView cameraTypeText = view.findViewById(R.id.camera_type_text);

        final LinkedHashMap<Integer, String> cameras = getCameras();
        cameraTypeText.setText(cameras.get(SettingUtils.getCameraType()));

        cameraType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels follow the map's insertion order. The picked position gives the key,
                // which looks up the label and is the stored camera type.
                String[] options = cameras.values().toArray(new String[cameras.size()]);
                MessageBox.createSingleSelectionDialog(getContext(), options, R.string.camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int pos) {
                        // The keys are copied into a list in insertion order, which matches the
                        // order of options; for example, with only a rear camera the map is {0:
                        // "Rear"}, so position 0 gives type 0.
                        int type = new ArrayList<>(cameras.keySet()).get(pos);
                        cameraTypeText.setText(cameras.get(type));
                        SettingUtils.setCameraType(type);
                    }
                }).show();
            }
        });
    }

    private void setupUseCamera(View view) {

    }

    private void setupAcceptUnknownCards(View view) {
        AppCompatCheckBox checkbox = view.findViewById(R.id.unknown_cards);
        checkbox.setChecked(SettingUtils.isAcceptUnknownCards());

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtils.setAcceptUnknownCards(b);
            }
        });
    }

    private void setupAutoClassSelection(View view) {
        AppCompatCheckBox checkbox = view.findViewById(R.id.auto_class_selection);
        checkbox.setChecked(SettingUtils.isAutoClassSelection());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtils.setAutoClassSelection(b);
            }
        });
    }

    private void setupAutoInOutSelection(View view) {
        AppCompatCheckBox checkbox = view.findViewById(R.id.auto_in_out_selection);
        checkbox.setChecked(SettingUtils.isAutoInOutSelection());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtils.setAutoInOutSelection(b);
            }
        });
    }

    private void setupAutoScan(View view) {

    }

    /**
     * Loads the stored device name and saves every edit as it happens; as with the unlock code,
     * the watcher is attached after the initial setText.
     */
    private void setupDeviceName(View view) {
        MaterialEditText deviceName = view.findViewById(R.id.device_name);
        deviceName.setText(SettingUtils.getDeviceName());
        deviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                SettingUtils.setDeviceName(editable.toString());
            }
        });
    }

    /**
     * Maps a facing to a label, with key 0 for rear and key 1 for front, rather than using the
     * hardware camera index. Several cameras with the same facing collapse into one entry, and
     * insertion order follows the first camera seen with each facing; for example, camera 0 front
     * and camera 1 back give {1: "Front", 0: "Rear"}, so Front is listed first. With no cameras
     * the map is empty.
     */
    private LinkedHashMap<Integer, String> getCameras() {
        LinkedHashMap<Integer, String> cameras = new LinkedHashMap<>();

        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameras.put(0, "Rear");
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameras.put(1, "Front");
            }
        }
        return cameras;
    }
}
