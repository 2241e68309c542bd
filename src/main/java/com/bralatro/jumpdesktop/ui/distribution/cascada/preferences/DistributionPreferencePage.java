/*
 * Preference page that edits the publish URL, publish method, phone number and web domain through
 * field editors bound to the plugin store. The zip and FTP settings are kept in a separate working
 * map instead. Initialization fills that map from the store, the Configure button beside the
 * method combo edits it in a dialog, Restore Defaults refills it from the defaults, and it is
 * written back only after super.performOk succeeds. An Account Details button, created only for
 * users who have the view permission, fetches account data on a background thread and shows it in
 * a dialog. init must run before that button is used, because it supplies the workbench window.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.preferences;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.distribution.service.CascadaIntegrationService;
import com.bralatro.eclipse.ui.preference.ComboFieldEditor;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.user.core.security.JumpUserPermissionsManager.JumpUserPermission;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.ui.distribution.cascada.Activator;
import com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs.AbstractConfigurePublishMethodDialog;
import com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs.AccountDetailsDialog;
import com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs.ConfigurePublishMethodDialogFactory;
import com.bralatro.jumpdesktop.ui.distribution.cascada.runnables.GetAccountDetailsRunnable;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.MessageUtils;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.PublishMethod;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog.
 * 
 * It allows the user to configure distribution preferences.
 * 
 */
public class DistributionPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	private IWorkbench _workbench;
	private StringFieldEditor _publishUrlField;
	private StringFieldEditor _webDomainField;
	private ComboFieldEditor _publishMethodField;
	private Composite _publishMethodComposite;
	/**
	 * Working copy of the zip and FTP settings, keyed by preference name. Edits stay here until
	 * performOk, so closing the page without OK leaves the store unchanged.
	 */
	private Map<String, String> _publishMethodConfig;
	
	
	public DistributionPreferencePage() {
		// GRID lays out all field editors in one shared grid. Its column count follows the largest
		// getNumberOfControls, which is 3 because of PublishMethodFieldEditor.
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		_publishMethodConfig = new HashMap<String, String>();
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// Context help is attached to the parent after the superclass has built the page contents.
		Control c = super.createContents(parent);
		ContextHelpManager.setContextHelp(parent, this);
		return c;
	}


	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	public void createFieldEditors() {
		_publishUrlField = new StringFieldEditor(DistributionPreferenceConstants.P_PUBLISH_URL,
				"Publish &URL:", getFieldEditorParent());
		addField(_publishUrlField);
		
		_publishMethodField = new PublishMethodFieldEditor(DistributionPreferenceConstants.P_PUBLISH_METHOD,
				"Publish &method:",
				PublishMethod.valuesAsStrings(),
				getFieldEditorParent());
		addField(_publishMethodField);
		
		StringFieldEditor phoneNumberField = new StringFieldEditor(DistributionPreferenceConstants.P_MOBILE_PHONE_NUMBER,
				"Mobile &phone number:", getFieldEditorParent());
		addField(phoneNumberField);
		
		_webDomainField = new StringFieldEditor(DistributionPreferenceConstants.P_WEB_DOMAIN,
				"&Web domain:", getFieldEditorParent());
		addField(_webDomainField);
		// The note spans all three grid columns so that it fills its own row beneath the web
		// domain field.
		Composite noteComposite = createNoteComposite(getFieldEditorParent().getFont(),
				getFieldEditorParent(),
				"Note:",
				"Web domain is only used to generate a web api key.");
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		noteComposite.setLayoutData(gd);
		
		// Without this permission the button is never created, so showAccountDetails cannot be
		// reached from this page.
		if (JumpUserUIPermissionsManager.userHasPermission(JumpUserPermission.USER_PERMISSION_VIEW_CASCADA_USER)) {
			Button accountButton = new Button(getFieldEditorParent(), SWT.PUSH);
			accountButton.setText("&Account Details...");
			accountButton.addSelectionListener(new AccountDetailsListener());
		}
	}

	
	@Override
	public void init(IWorkbench workbench) {
		_workbench = workbench;
	}


	protected void showAccountDetails() {
		// Uses the unsaved text currently in the web domain field. The service comes from
		// getCascadaIntegrationService, which returns null when the lookup throws.
		GetAccountDetailsRunnable run = new GetAccountDetailsRunnable(getCascadaIntegrationService(),
				_webDomainField.getStringValue());
		
		try {
			// Forked and not cancelable. The call blocks until the runnable finishes, so the
			// result is ready once it returns.
			_workbench.getActiveWorkbenchWindow().run(true, false, run);
			AccountDetailsDialog dialog = new AccountDetailsDialog(getShell());
			
			// When there is no result, the dialog still opens, with none of its values set.
			if (run.getResult() != null) {
				dialog.setWebApiKey(run.getResult().getWebApiKey());
				dialog.setCredits(run.getResult().getCredits());
				dialog.setPublisherId(run.getResult().getPublisherId());
				dialog.setPublisherName(run.getResult().getPublisherName());
			}

			dialog.open();
			
		} catch (InterruptedException e) {
			// do nothing
		} catch (InvocationTargetException e) {
			MessageUtils.showError(getShell(),
					"Could not get account details. Note that account details are not available until you publish at least one application.",
					e, true);
		}
	}


	protected void configurePublishMethod() {
		// The factory picks a dialog from the combo's current text, which may not be saved yet. A
		// null result means that method has no configuration dialog.
		AbstractConfigurePublishMethodDialog dialog = ConfigurePublishMethodDialogFactory.construct(getFieldEditorParent().getShell(),
				_publishMethodField.getStringValue());

		if (dialog != null) {
			// The dialog is filled from the map before it opens. harvest runs only on OK, so the
			// map is handed back for update only when the user confirms.
			dialog.configure(_publishMethodConfig);				
			if (dialog.open() == Window.OK) {
				dialog.harvest(_publishMethodConfig);
			}
		} else {
			MessageUtils.showError(getShell(), "The chosen publish method cannot be configured.");
		}
	}

	
	@Override
	protected void initialize() {
		// The superclass loads the field editors first. Resetting then clears the map and seeds it
		// with defaults, and each load below replaces an entry with the store's current value.
		super.initialize();
		
		resetPublishMethodConfig();

		loadPublishMethodConfig(DistributionPreferenceConstants.P_ZIP_LOCATION);

		loadPublishMethodConfig(DistributionPreferenceConstants.P_FTP_HOST);
		loadPublishMethodConfig(DistributionPreferenceConstants.P_FTP_USERNAME);
		loadPublishMethodConfig(DistributionPreferenceConstants.P_FTP_PASSWORD);
		loadPublishMethodConfig(DistributionPreferenceConstants.P_FTP_DIRECTORY);
		loadPublishMethodConfig(DistributionPreferenceConstants.P_FTP_REMOTE_VERIFICATION);

	}


	@Override
	protected void performDefaults() {
		// Resets the working map only in memory. The store is changed later, and only by
		// performOk.
		super.performDefaults();
		
		resetPublishMethodConfig();
	}
	

	@Override
	public boolean performOk() {
		// If the superclass rejects the page, for example because a field editor is invalid, the
		// map is not saved.
		if (!super.performOk())
			return false;

		// Values are trimmed before saving. For example, " /upload " is stored as "/upload", and a
		// key missing from the map is stored as "".
		savePublishMethodConfig(DistributionPreferenceConstants.P_ZIP_LOCATION);

		savePublishMethodConfig(DistributionPreferenceConstants.P_FTP_HOST);
		savePublishMethodConfig(DistributionPreferenceConstants.P_FTP_USERNAME);
		savePublishMethodConfig(DistributionPreferenceConstants.P_FTP_PASSWORD);
		savePublishMethodConfig(DistributionPreferenceConstants.P_FTP_DIRECTORY);
		savePublishMethodConfig(DistributionPreferenceConstants.P_FTP_REMOTE_VERIFICATION);
		
		return true;
	}


	protected void loadPublishMethodConfigDefault(String configPreferenceName) {	
		// Returns the initializer's default, or "" for keys that have none, such as the FTP host.
		_publishMethodConfig.put(configPreferenceName, getPreferenceStore().getDefaultString(configPreferenceName));
	}
	

	protected void loadPublishMethodConfig(String configPreferenceName) {	
		_publishMethodConfig.put(configPreferenceName, getPreferenceStore().getString(configPreferenceName));
	}
	
	
	protected void savePublishMethodConfig(String configPreferenceName) {
		getPreferenceStore().setValue(configPreferenceName, StringUtils.trimToEmpty(
				_publishMethodConfig.get(configPreferenceName)));
	}


	protected void resetPublishMethodConfig() {
		_publishMethodConfig.clear();

		loadPublishMethodConfigDefault(DistributionPreferenceConstants.P_ZIP_LOCATION);
		
		loadPublishMethodConfigDefault(DistributionPreferenceConstants.P_FTP_HOST);
		loadPublishMethodConfigDefault(DistributionPreferenceConstants.P_FTP_USERNAME);
		loadPublishMethodConfigDefault(DistributionPreferenceConstants.P_FTP_PASSWORD);
		loadPublishMethodConfigDefault(DistributionPreferenceConstants.P_FTP_DIRECTORY);
		loadPublishMethodConfigDefault(DistributionPreferenceConstants.P_FTP_REMOTE_VERIFICATION);
	}
	
	
	protected CascadaIntegrationService getCascadaIntegrationService() {
		try {
			// Looks the service up by name. Any Throwable is logged and turned into null, so
			// callers must cope with a missing service.
			return (CascadaIntegrationService) ServicePreferencePlugin.getServiceProxy("CascadaIntegrationService",
					CascadaIntegrationService.class);
		} catch(Throwable t) {
			Activator.getDefault().logError("Could not acquire distribution service.", t);
			return null;
		}
	}
	
	
	/**
	 * Opens the account details flow when the Account Details button is pressed.
	 */
	private class AccountDetailsListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			showAccountDetails();
		}
	}


	/**
	 * Field editor for the publish method field
	 */
	private class PublishMethodFieldEditor extends ComboFieldEditor {
		
		/**
		 * Nulled when the button is disposed, so that getChangeControl builds a new one if the
		 * controls are created again.
		 */
		private Button _changeButton;

		/**
		 * Creates the publish method field editor.
		 * 
		 * @param name the name of the preference this field editor works on
		 * @param labelText the label text of the field editor
		 * @param accepted the publish method names offered in the combo
		 * @param parent the parent of the field editor's controls
		 */
		public PublishMethodFieldEditor(String name, String labelText, String[] accepted, Composite parent) {
			super(name, labelText, accepted, parent);
		}

		
		@Override
		protected void doFillIntoGrid(Composite parent, int numColumns) {
			// The superclass is given two fewer columns, so the Configure button gets its own cell
			// after the combo. With 3 grid columns the superclass is asked to fill 1.
			super.doFillIntoGrid(parent, numColumns - 2);
			
			_changeButton = getChangeControl(parent);
			GridData gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			// The button is at least the standard button width in dialog units, or wider if its text
			// needs more room.
			int widthHint = convertHorizontalDLUsToPixels(_changeButton, IDialogConstants.BUTTON_WIDTH);
			// For example, if the dialog-unit width converts to 75 pixels but the text needs 90,
			// the hint is 90.
			gd.widthHint = Math.max(widthHint,
					_changeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
			_changeButton.setLayoutData(gd);
				
		}

		
		@Override
		protected void adjustForNumColumns(int numColumns) {
		    ((GridData) getComboControl().getLayoutData()).horizontalSpan
		        = numColumns - 2;						
		}		
		
		
		@Override
		public int getNumberOfControls() {
			// Reports three controls, so the page grid reserves room for the Configure button
			// beside the superclass's controls.
			return 3;
		}
		
		
		protected void changePressed() {
			configurePublishMethod();
		}
		
		
		/**
		 * Returns this field editor's change control
		 */
		protected Button getChangeControl(Composite parent) {
			// The button is created once. Later calls only check that it belongs to the given
			// parent, which throws if it does not.
			if (_changeButton == null) {
				_changeButton = new Button(parent, SWT.PUSH);
				_changeButton.setText("&Configure...");
				_changeButton.setFont(parent.getFont());
				_changeButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						changePressed();
					}
				});
				_changeButton.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent event) {
						_changeButton = null;
					}
				});
			} else {
				checkParent(_changeButton, parent);
			}
			return _changeButton;
		}

	}
	
}
