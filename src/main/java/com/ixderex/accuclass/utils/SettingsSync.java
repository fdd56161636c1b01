/*
 * Fetches two named settings and then the class list settings in order, and returns null; an
 * exception thrown by the first request skips the second.
 */
package com.ixderex.accuclass.utils;

import com.ixderex.accuclass.services.ClassListSettings;
import com.ixderex.accuclass.services.SettingGet;

public class SettingsSync implements Synchronizing<Void> {

	@Override
	public Void execute() throws Exception {
		new SettingGet("AttendanceStatuses", "SendDiagnostics").execute();
		new ClassListSettings().execute();
		return null;
	}

}
