/*
 * Shows a server message in an information or error dialog titled with the plug-in's name. SWT
 * dialogs must be opened on the display thread, so this work is packaged as a Runnable for that
 * thread.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.runnables;

import com.bralatro.jumpdesktop.ui.distribution.cascada.Activator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class DisplayServerMessageRunnable implements Runnable {
	private Shell _shell;
	private String _preamble;
	private String _message;
	private boolean _error;

	public DisplayServerMessageRunnable(Shell shell, String preamble, String message, boolean error) {
		_shell = shell;
		_preamble = preamble;
		_message = message;
		_error = error;
	}

	@Override
	public void run() {
		// A null preamble shows the message alone; otherwise a blank line separates the preamble
		// from the message.
		String text = (_preamble == null) ? _message : _preamble + "\n\n" + _message;
		if (!_error) {
			MessageDialog.openInformation(_shell, Activator.getDefault().getName(), text);
		}
		else {
			MessageDialog.openError(_shell, Activator.getDefault().getName(), text);
		}
	}

}
