/*
 * Reads and writes the app's persistent settings through StorageUtils keys, passing a fixed
 * default to most getters. Most settings are booleans. The camera type is stored as a long, the
 * message duration as a double, and the allowed barcode formats as a pipe-joined string of format
 * ids. getDeviceName derives a name and saves it the first time it is read while a user is logged
 * in.
 */
package com.ixderex.accuclass.utils;

import android.text.TextUtils;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.utils.StorageUtils;
import com.ixderex.commons.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

public class SettingUtils {

	// Setting names used to store values
	private static final String NAME_DEVICE_NAME = "Setting.DeviceName";
	private static final String NAME_AUTO_CLASS_SELECTION = "Setting.AutoClassSelection";
	/**
	 * Read by SwipeHandler: when true, unknown cards are saved as new students and known students
	 * skip the enrollment check.
	 */
	private static final String NAME_ACCEPT_UNKNOWN_CARDS  = "Setting.AcceptUnknownCards";
	/**
	 * Read by SwipeHandler: when true, the server is asked for the swipe type instead of the swipe
	 * being saved locally.
	 */
	private static final String NAME_AUTO_IN_OUT_SELECTION = "Setting.AutoInOutSelection";
	private static final String NAME_MESSAGE_DURATION = "Setting.MessageDuration";

	private static final String NAME_ENTER_MANUALLY = "Setting.EnterManually";
	private static final String NAME_PLAY_SOUND = "Setting.PlaySound";
	private static final String NAME_SIGN_IN_STATION_MODE = "Setting.LockSignInStation";
	private static final String NAME_SIGN_IN_STATION_PASS  = "Setting.SignInStationCode";
	private static final String NAME_NO_SLEEPING = "Setting.NoSleeping";
	private static final String NAME_APP_LOCKED = "Setting.AppLocked";
	private static final String NAME_AUTO_SCAN = "Setting.AutoScan";
	private static final String NAME_CAMERA_TYPE = "Setting.CameraType";
	private static final String NAME_BARCODE_CAMERA = "Setting.BarcodeCamera";
	private static final String NAME_VALID_CODES = "Setting.ValidCodes";

	// Default values
	private static final boolean VALUE_ACCEPT_UNKNOWN_CARDS = true;
	private static final boolean VALUE_AUTO_CLASS_SELECTION = true;
	private static final boolean VALUE_AUTO_IN_OUT_SELECTION = false;
	private static final boolean VALUE_BARCODE_CAMERA = true;
	private static final int VALUE_CAMERA_TYPE = 0;
	private static final boolean VALUE_AUTO_SCAN = true;

	private static final boolean VALUE_ENTER_MANUALLY = true;
	private static final boolean VALUE_PLAY_SOUND = true;
	private static final boolean VALUE_SIGN_IN_STATION_MODE = false;
	private static final boolean VALUE_NO_SLEEPING = false;
	private static final boolean VALUE_APP_LOCKED = false;

	/**
	 * Returned by getMessageDuration when nothing is stored.
	 */
	private static final double VALUE_MESSAGE_DURATION = 1.5;

	public static void setDeviceName(String deviceName) {
		// Any non-empty value stored here is what getDeviceName returns from then on.
		StorageUtils.setString(NAME_DEVICE_NAME, deviceName);
	}

	/**
	 * A stored non-empty name is returned as is. Otherwise the result is null when no user is
	 * logged in. With a logged-in user it builds "<lastName>-<first six chars of the device id>"
	 * and saves it. Example: device id "abcdef123" gives "<lastName>-abcdef". The device id must
	 * be at least six characters long.
	 */
	public static String getDeviceName() {
		String deviceName = StorageUtils.getString(NAME_DEVICE_NAME);
		if (! TextUtils.isEmpty(deviceName)) {
			return deviceName;
		}

		if ( ! UserSession.getDefault().isLogged()) {
			return null;
		}

		String lastName = UserSession.getDefault().getLoggedUser().getLastName();
		String deviceId = SystemUtils.getDeviceId(AccuClassApplication.getInstance());

		deviceName = String.format("%s-%s", lastName, deviceId.substring(0, 6));
		setDeviceName(deviceName);

		return deviceName;
	}

	public static void setAcceptUnknownCards(boolean value) {
		StorageUtils.setBoolean(NAME_ACCEPT_UNKNOWN_CARDS, value);
	}

	public static boolean isAcceptUnknownCards() {
		return StorageUtils.getBoolean(NAME_ACCEPT_UNKNOWN_CARDS, VALUE_ACCEPT_UNKNOWN_CARDS);
	}

	public static void setAutoClassSelection(boolean value) {
		StorageUtils.setBoolean(NAME_AUTO_CLASS_SELECTION, value);
	}

	public static boolean isAutoClassSelection() {
		// Read by SwipeHandler: when true, the session id is left off saved swipes and only the
		// classroom is recorded.
		return StorageUtils.getBoolean(NAME_AUTO_CLASS_SELECTION, VALUE_AUTO_CLASS_SELECTION);
	}

	public static void setAutoInOutSelection(boolean value) {
		StorageUtils.setBoolean(NAME_AUTO_IN_OUT_SELECTION, value);
	}

	public static boolean isAutoInOutSelection() {
		return StorageUtils.getBoolean(NAME_AUTO_IN_OUT_SELECTION, VALUE_AUTO_IN_OUT_SELECTION);
	}

	public static void setUseBarcodeCamera(boolean value) {
		StorageUtils.setBoolean(NAME_BARCODE_CAMERA, value);
	}

	public static boolean useBarcodeCamera() {
		return StorageUtils.getBoolean(NAME_BARCODE_CAMERA, VALUE_BARCODE_CAMERA);
	}

	public static void setCameraType(int value) {
		// Stored as a long; getCameraType narrows it back to int.
		StorageUtils.setLong(NAME_CAMERA_TYPE, value);
	}

	public static int getCameraType() {
		// The default is boxed because this StorageUtils getter takes and returns a Long.
		Long cameraType = StorageUtils.getLong(NAME_CAMERA_TYPE, Long.valueOf(VALUE_CAMERA_TYPE));
		return cameraType.intValue();
	}

	public static void setAutoScanEnabled(boolean value) {
		StorageUtils.setBoolean(NAME_AUTO_SCAN, value);
	}

	public static boolean isAutoScanEnabled() {
		return StorageUtils.getBoolean(NAME_AUTO_SCAN, VALUE_AUTO_SCAN);
	}

	public static void setNoSleepingEnabled(boolean value) {
		StorageUtils.setBoolean(NAME_NO_SLEEPING, value);
	}

	public static boolean isNoSleepingEnabled() {
		return StorageUtils.getBoolean(NAME_NO_SLEEPING, VALUE_NO_SLEEPING);
	}

	public static void setEnterManuallyEnabled(boolean value) {
		StorageUtils.setBoolean(NAME_ENTER_MANUALLY, value);
	}

	public static boolean isEnterManuallyEnabled() {
		return StorageUtils.getBoolean(NAME_ENTER_MANUALLY, VALUE_ENTER_MANUALLY);
	}

	public static void setPlaySound(boolean value) {
		StorageUtils.setBoolean(NAME_PLAY_SOUND, value);
	}

	public static boolean isPlayingSound() {
		return StorageUtils.getBoolean(NAME_PLAY_SOUND, VALUE_PLAY_SOUND);
	}

	public static void setLockSignInStation(boolean value) {
		StorageUtils.setBoolean(NAME_SIGN_IN_STATION_MODE, value);
	}

	public static boolean isLockSignInStation() {
		return StorageUtils.getBoolean(NAME_SIGN_IN_STATION_MODE, VALUE_SIGN_IN_STATION_MODE);
	}

	public static void setSignInStationUnlockCode(String value) {
		StorageUtils.setString(NAME_SIGN_IN_STATION_PASS, value);
	}

	public static String getSignInStationUnlockCode() {
		// No default is passed, so a missing key gives whatever StorageUtils returns for it.
		return StorageUtils.getString(NAME_SIGN_IN_STATION_PASS);
	}

	public static void setAppLocked(boolean value) {
		StorageUtils.setBoolean(NAME_APP_LOCKED, value);
	}

	public static boolean isAppLocked() {
		return StorageUtils.getBoolean(NAME_APP_LOCKED, VALUE_APP_LOCKED);
	}

	public static void setMessageDuration(double value) {
		StorageUtils.setDouble(NAME_MESSAGE_DURATION, value);
	}

	public static double getMessageDuration() {
		return StorageUtils.getDouble(NAME_MESSAGE_DURATION, VALUE_MESSAGE_DURATION);
	}

	/**
	 * Each format is stored by its numeric id; example: ids 1 and 2 become "1|2". An empty list
	 * stores an empty string, which getValidCodes treats as unset.
	 */
	public static void setValidCodes(List<BarcodeFormat> codes) {
		List<String> formats = new ArrayList<String>(codes.size());
		Iterator<BarcodeFormat> i = codes.iterator();
		while (i.hasNext()) {
			BarcodeFormat format = i.next();
			formats.add(String.valueOf(format.getId()));
		}
		StorageUtils.setString(NAME_VALID_CODES, TextUtils.join("|", formats));
	}

	public static List<BarcodeFormat> getValidCodes() {
		String formats = StorageUtils.getString(NAME_VALID_CODES);
		// Unset or empty falls back to QR code and Code 39.
		if (TextUtils.isEmpty(formats)) {
			return Arrays.asList(BarcodeFormat.QRCODE, BarcodeFormat.CODE39);
		}
		// split takes a regex, so the pipe is escaped; each part must be an integer id as written
		// by setValidCodes.
		String[] formatsArray = formats.split("\\|");
		List<BarcodeFormat> codes = new ArrayList<BarcodeFormat>(formatsArray.length);
		for (String formatId : formatsArray) {
			BarcodeFormat format = BarcodeFormat.getFormatById(Integer.parseInt(formatId));
			codes.add(format);
		}
		return codes;
	}
}
