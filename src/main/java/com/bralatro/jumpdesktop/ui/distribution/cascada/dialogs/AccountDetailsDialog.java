package com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs;

import com.bralatro.jump.user.core.security.JumpUserPermissionsManager.JumpUserPermission;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows account details.
 */
public class AccountDetailsDialog extends AbstractFormDialog {

    private String _publisherName;
    /**
     * Negative means not set; the field then shows "Unknown".
     */
    private long _publisherId = -1;
    /**
     * Negative means not set; the field then shows "Unknown", while 0 shows "0".
     */
    private int _credits = -1;
    private String _webApiKey;
    
    private Text _webKeyField;
    private Text _publisherIdField;
    private Text _publisherNameField;
    private Text _creditsField;
    
    /**
     * Ctor.
     */
    public AccountDetailsDialog(Shell parentShell) {
        super(parentShell);
    }
    
    /**
     * @see Window#configureShell(Shell)
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Sets a fixed title after the superclass. This dialog uses the constructor without a
        // title, so _title stays null.
        shell.setText("Account Details");
    }
    
    /**
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button; by default, there would also be a Cancel button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
    
    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        
        Composite control = (Composite)super.createDialogArea(parent);
        
        // Each group is built only with its permission. Otherwise its fields stay null, and the
        // update methods skip null fields.
        if (userCanRecommend()) {
            
            Group distributionGroup = new Group(control, SWT.NONE);
            distributionGroup.setLayout(new GridLayout(2, false));
            distributionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            distributionGroup.setText("Distribution");
            
            // Read-only (not editable). The enabled flag repeats the permission check this branch
            // already passed.
            _webKeyField = addTextField(distributionGroup, "Web Service API Key:",
                                        false, Text.LIMIT,
                                        SWT.SINGLE, false,
                                        userCanRecommend());
            
            // Explain what the key is for.
            addLabel(distributionGroup,
                     "Note: This key is used by the Javascript Web API to add \"Send this to my phone\"\n" +
                     "functionality to your Web site or mobile application.",
                     SWT.FILL, 2);
            
        }
        
        if (userCanSeeAccount()) {
            
            Group accountGroup = new Group(control, SWT.NONE);
            accountGroup.setLayout(new GridLayout(2, false));
            accountGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            accountGroup.setText("Account");
            
            // Account fields use the six-argument overload, so they are enabled but read-only.
            _publisherNameField = addTextField(accountGroup, "Publisher Name:",
                                               false, Text.LIMIT, SWT.SINGLE, false);
            _publisherIdField = addTextField(accountGroup, "Publisher Id:",
                                             false, Text.LIMIT, SWT.SINGLE, false);
            _creditsField = addTextField(accountGroup, "Remaining Credits:",
                                         false, Text.LIMIT, SWT.SINGLE, false);
            
        }
        
        // Applied once every widget exists, so all of them get the dialog font.
        applyDialogFont(control);
        
        // Fields are filled only here. Setters called after the dialog area exists change the
        // stored values but not the displayed text.
        populate();
        
        return control;
        
    }
    
    /**
     * Determines if the user can view the Web Key details or not.
     * 
     * @return True if user can recommend, false otherwise.
     */
    protected boolean userCanRecommend() {
        return JumpUserUIPermissionsManager.userHasPermission(JumpUserPermission.USER_PERMISSION_PERFORM_CASCADA_RECOMMEND);
    }
    
    /**
     * Determines if the user can view the Account details or not.
     * 
     * @return True if user can see account, false otherwise.
     */
    protected boolean userCanSeeAccount() {
        return JumpUserUIPermissionsManager.userHasPermission(JumpUserPermission.USER_PERMISSION_VIEW_CASCADA_USER);
    }
    
    /**
     * Sets the number of remaining credits.
     * 
     * @param credits The number of remaining credits.
     */
    public void setCredits(int credits) {
        _credits = credits;
    }
    
    /**
     * Sets the name of the publisher.
     * 
     * @param publisherName The name of the publisher.
     */
    public void setPublisherName(String publisherName) {
        _publisherName = publisherName;
    }
    
    /**
     * Sets the publisher's ID.
     * 
     * @param publisherId The publisher's ID.
     */
    public void setPublisherId(long publisherId) {
        _publisherId = publisherId;
    }
    
    /**
     * Sets the web API key.
     * 
     * @param webApiKey The web API key.
     */
    public void setWebApiKey(String webApiKey) {
        _webApiKey = webApiKey;
    }
    
    /**
     * Populates all the dialog fields. This should be invoked when the
     * dialog is created.
     */
    protected void populate() {
        updateWebKeyField(_webApiKey);
        updatePublisherNameField(_publisherName);
        updatePublisherIdField(_publisherId);
        updateCreditsField(_credits);
    }
    
    /**
     * Updates the Web Key field.
     * 
     * @param webKey The Web Key.
     */
    protected void updateWebKeyField(String webKey) {
        if (_webKeyField != null) {
            // A null key shows "n/a" rather than "Unknown".
            _webKeyField.setText((webKey == null) ? "n/a" : webKey);
        }
    }
    
    /**
     * Updates the Credits field.
     * 
     * @param credits The number of credits.
     */
    protected void updateCreditsField(int credits) {
        if (_creditsField != null) {
            // Any negative count, such as the -1 default, shows "Unknown".
            _creditsField.setText((credits < 0) ? "Unknown" : String.valueOf(credits));
        }
    }
    
    /**
     * Updates the Publisher Id field.
     * 
     * @param publisherId The publish id.
     */
    protected void updatePublisherIdField(long publisherId) {
        if (_publisherIdField != null) {
            // Any negative id, such as the -1 default, shows "Unknown".
            _publisherIdField.setText((publisherId < 0) ? "Unknown" : String.valueOf(publisherId));
        }
    }
    
    /**
     * Updates the Publisher Name field.
     * 
     * @param publisherName The name of the publisher.
     */
    protected void updatePublisherNameField(String publisherName) {
        if (_publisherNameField != null) {
            // A null name shows "Unknown".
            _publisherNameField.setText((publisherName == null) ? "Unknown" : publisherName);
        }
    }
    
}
