/*
 * Opens error dialogs titled with the plug-in's name. The plain form shows just a message. The
 * other form adds the cause's text as expandable detail and can also write the cause to the log.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.util;

import com.bralatro.jumpdesktop.ui.distribution.cascada.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows messages to the user.
 */
public class MessageUtils {

    /**
     * Shows an error dialog.
     * 
     * @param shell The parent shell.
     * @param message The message.
     */
    public static void showError(Shell shell, String message) {
        MessageDialog.openError(shell, Activator.getDefault().getName(), message);
    }

    /**
     * Shows an error dialog with the cause of an error as its detail.
     * 
     * @param shell The parent shell.
     * @param message The message.
     * @param t The error; an InvocationTargetException is unwrapped to its cause.
     * @param log True to write the error to the plug-in's log as well.
     */
    public static void showError(Shell shell, String message, Throwable t, boolean log) {
        Throwable cause = t;
        // Progress dialogs wrap the runnable's exception in InvocationTargetException; unwrapping
        // shows the real cause, and a wrapper with no cause is kept as is.
        if (cause instanceof InvocationTargetException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        if (log) {
            // The unwrapped cause is logged, not the wrapper.
            Activator.getDefault().logError(message, cause);
        }
        // When an exception has no message, toString gives at least its class name, so the detail
        // is never null.
        String detail = (cause.getMessage() == null) ? cause.toString() : cause.getMessage();
        IStatus status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, detail, cause);
        ErrorDialog.openError(shell, Activator.getDefault().getName(), message, status);
    }

}
