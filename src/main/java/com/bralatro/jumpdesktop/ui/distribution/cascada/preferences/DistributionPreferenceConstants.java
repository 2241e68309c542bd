/*
 * String keys under which the distribution settings are kept in the plugin's preference store. The
 * preference page and the default initializer look values up by these exact keys, so renaming one
 * loses any value already stored under the old key.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.preferences;

/**
 * Constants used for Preferences.
 */
public class DistributionPreferenceConstants {

	public static final String P_NOT_FIRST_TIME_USE = "notFirstTimeUsePreference";
	public static final String P_PUBLISH_URL = "publishUrlPreference";
	public static final String P_PUBLISH_TARGET = "publishTargetPreference";
	public static final String P_PUBLISH_METHOD = "publishMethodPreference";
	public static final String P_WEB_DOMAIN = "webDomainPreference";
	/**
	 * The zip location key and the FTP keys below are not bound to field editors. The preference
	 * page keeps them in a working map and reads and writes them itself.
	 */
	public static final String P_ZIP_LOCATION = "zipLocationPreference";
	public static final String P_FTP_HOST = "ftpHostPreference";
	public static final String P_FTP_USERNAME = "ftpUsernamePreference";
	public static final String P_FTP_PASSWORD = "ftpPasswordPreference";
	public static final String P_FTP_DIRECTORY = "ftpDirectoryPreference";
	public static final String P_FTP_REMOTE_VERIFICATION = "ftpRemoteVerificationPreference";
	public static final String P_MOBILE_PHONE_NUMBER = "mobilePhoneNumberPreference";
	public static final String P_REPORT_PORTAL_URL = "reportPortalUrlPreference";

}
