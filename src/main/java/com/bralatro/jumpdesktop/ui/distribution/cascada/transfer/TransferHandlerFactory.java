/*
 * Reads the publish method from the distribution preferences and builds the matching handler from
 * that method's settings. Manual uses the zip location; FTP uses host, user name, password,
 * directory and the remote verification flag.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.transfer;

import com.bralatro.jumpdesktop.ui.distribution.cascada.preferences.DistributionPreferenceConstants;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.PublishMethod;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Constructs the transfer handler of the publish method in the preferences.
 */
public class TransferHandlerFactory {

    /**
     * Constructs a transfer handler.
     * 
     * @param distPrefs The distribution preferences.
     * @return The handler of the preferred publish method, or null for an unknown method.
     */
    public static TransferHandler constructTransferHandler(IPreferenceStore distPrefs) {
        // An absent or unrecognized method string makes findByString return null, so neither
        // branch matches and the factory returns null.
        PublishMethod method = PublishMethod.findByString(distPrefs.getString(DistributionPreferenceConstants.P_PUBLISH_METHOD));
        if (method == PublishMethod.MANUAL) {
            return new ManualTransferHandler(distPrefs.getString(DistributionPreferenceConstants.P_ZIP_LOCATION));
        }
        if (method == PublishMethod.FTP) {
            return new FTPTransferHandler(distPrefs.getString(DistributionPreferenceConstants.P_FTP_HOST),
                                          distPrefs.getString(DistributionPreferenceConstants.P_FTP_USERNAME),
                                          distPrefs.getString(DistributionPreferenceConstants.P_FTP_PASSWORD),
                                          distPrefs.getString(DistributionPreferenceConstants.P_FTP_DIRECTORY),
                                          distPrefs.getBoolean(DistributionPreferenceConstants.P_FTP_REMOTE_VERIFICATION));
        }
        // Callers must check for null before calling isProperlyConfigured.
        return null;
    }

}
