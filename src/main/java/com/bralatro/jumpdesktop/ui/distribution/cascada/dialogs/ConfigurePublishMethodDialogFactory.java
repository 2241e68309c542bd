/*
 * Maps a publish method's string form to the dialog that edits its settings. Only FTP has such a
 * dialog, so Manual, unknown or null strings all give null, and callers must check for it.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs;

import com.bralatro.jumpdesktop.ui.distribution.cascada.util.PublishMethod;

import org.eclipse.swt.widgets.Shell;

/**
 * Constructs the dialog that configures a publish method.
 */
public class ConfigurePublishMethodDialogFactory {

    /**
     * Constructs a configure dialog.
     * 
     * @param parentShell The parent shell.
     * @param publishMethod The publish method's string form.
     * @return The dialog, or null for a method with nothing to configure.
     */
    public static AbstractConfigurePublishMethodDialog construct(Shell parentShell, String publishMethod) {
        // findByString returns null for an unrecognized string, which falls through to the null
        // return.
        if (PublishMethod.findByString(publishMethod) == PublishMethod.FTP) {
            return new ConfigureFTPPublishMethodDialog(parentShell);
        }
        return null;
    }

}
