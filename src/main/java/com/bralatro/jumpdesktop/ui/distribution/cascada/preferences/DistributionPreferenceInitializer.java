/*
 * Registers default values in the plugin's preference store for the publish method, the target,
 * the zip folder, FTP remote verification and the report portal URL. Keys without a default here,
 * such as the FTP host, read back as an empty string until the user sets them.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.preferences;

import com.bralatro.jumpdesktop.ui.distribution.cascada.Activator;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.PublishMethod;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class DistributionPreferenceInitializer extends AbstractPreferenceInitializer {

	public DistributionPreferenceInitializer() {
		super();
	}

	@Override
	public void initializeDefaultPreferences() {
		// setDefault fills only the default layer. A value the user has stored still wins, and
		// getDefaultString on the preference page returns these values when the user restores
		// defaults.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault(DistributionPreferenceConstants.P_PUBLISH_METHOD, PublishMethod.MANUAL.toString());
		store.setDefault(DistributionPreferenceConstants.P_PUBLISH_TARGET, "production");
		store.setDefault(DistributionPreferenceConstants.P_ZIP_LOCATION, System.getProperty("user.home"));
		// Stored as a boolean default. The preference page reads it back as text through getString
		// and getDefaultString, so it arrives as "true".
		store.setDefault(DistributionPreferenceConstants.P_FTP_REMOTE_VERIFICATION, true);
		store.setDefault(DistributionPreferenceConstants.P_REPORT_PORTAL_URL, "https://reports.example/portal/");
	}

}
