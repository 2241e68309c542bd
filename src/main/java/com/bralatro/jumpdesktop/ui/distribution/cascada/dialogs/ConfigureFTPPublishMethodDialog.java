/*
 * Builds a two-column form for an FTP server's host, username, password and directory, and loads
 * and saves those values through the inherited property/value map, keyed by the FTP preference
 * constants. The base dialog first calls createDialogArea, then populate to copy map values into
 * the fields, then enables OK from isValid. Each field reports edits back to the base class, so OK
 * is rechecked on every change. Pressing OK calls harvest, which copies the field text back into
 * the map before the dialog closes.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs;

import com.bralatro.jumpdesktop.ui.distribution.cascada.preferences.DistributionPreferenceConstants;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Allows the user to configure the properties for the FTP publish method.
 */
public class ConfigureFTPPublishMethodDialog extends AbstractConfigurePublishMethodDialog {

    /**
     * These are assigned in createDialogArea; populate, harvest and isValid read them, which works
     * because the base class only calls those after the dialog area exists.
     */
    private Text _hostField;
    private Text _usernameField;
    private Text _passwordField;
    private Text _directoryField;

    /**
     * Ctor.
     */
    public ConfigureFTPPublishMethodDialog(Shell parentShell) {
        // The base class shows this title in configureShell.
        super(parentShell, "Configure FTP Publish Method");
    }
    
    /**
     * @see Dialog#createDialogArea(Composite)
     */
    protected Control createDialogArea(Composite parent) {
        
        Composite control = (Composite)super.createDialogArea(parent);
        // Two columns, because each addTextField puts its label in the first column and the text
        // in the second.
        control.setLayout(new GridLayout(2, false));
        
        addLabel(control, "Enter the details of your FTP server. Your " +
                          "builds will be published directly to this location:",
                 SWT.FILL, 3);
        
        // The "&" marks the mnemonic, focus goes to this field, and input is capped at 1024
        // characters.
        _hostField = addTextField(control, "&Host:", true, 1024,
                                  SWT.SINGLE | SWT.BORDER,
                                  true);
        ((GridData)_hostField.getLayoutData()).widthHint = 256;
        // With the dialog registered as listener, every edit runs updateOkButton, and that
        // includes the setText calls made by populate.
        _hostField.addModifyListener(this);
        
        _usernameField = addTextField(control, "&Username:", false, 1024,
                                      SWT.SINGLE | SWT.BORDER,
                                      true);
        ((GridData)_usernameField.getLayoutData()).widthHint = 256;
        _usernameField.addModifyListener(this);
        
        // SWT.PASSWORD masks what is typed; the value is still read with getText like the other
        // fields.
        _passwordField = addTextField(control, "&Password:", false, 1024,
                                      SWT.SINGLE | SWT.BORDER | SWT.PASSWORD,
                                      true);
        ((GridData)_passwordField.getLayoutData()).widthHint = 256;
        _passwordField.addModifyListener(this);
        
        _directoryField = addTextField(control, "&Directory:", false, 1024,
                                       SWT.SINGLE | SWT.BORDER,
                                       true);
        ((GridData)_directoryField.getLayoutData()).widthHint = 256;
        _directoryField.addModifyListener(this);
        
        addLabel(control, "Note: If this is a shared FTP site, you should provide a " +
                          "unique Directory value.\nFurther, your FTP site/directory " +
                          "must map to your Publish URL preference.",
                          SWT.FILL, 3);
        
        applyDialogFont(control);
        
        return control;
        
    }
    
    /**
     * @see AbstractConfigurePublishMethodDialog#isValid()
     */
    protected boolean isValid() {
        
        // Directory is not checked, so host "ftp", username "u" and an empty directory pass. A
        // password of "   " counts as blank and fails.
        String host = _hostField.getText();
        String username = _usernameField.getText();
        String password = _passwordField.getText();
        
        if (!StringUtils.isBlank(host) &&
            !StringUtils.isBlank(username) &&
            !StringUtils.isBlank(password)) {
            return true;
        }
        
        return false;
        
    }
    
    /**
     * @see AbstractConfigurePublishMethodDialog#populate()
     */
    protected void populate() {
        // A key missing from the map leaves its field as created, empty for these text fields.
        setFieldValue(DistributionPreferenceConstants.P_FTP_HOST, _hostField);
        setFieldValue(DistributionPreferenceConstants.P_FTP_USERNAME, _usernameField);
        setFieldValue(DistributionPreferenceConstants.P_FTP_PASSWORD, _passwordField);
        setFieldValue(DistributionPreferenceConstants.P_FTP_DIRECTORY, _directoryField);
    }
    
    /**
     * @see AbstractConfigurePublishMethodDialog#harvest()
     */
    protected void harvest() {
        // Every field is written, even an empty one, replacing any earlier entry for that key;
        // callers read the result through harvest(Map).
        getFieldValue(DistributionPreferenceConstants.P_FTP_HOST, _hostField);
        getFieldValue(DistributionPreferenceConstants.P_FTP_USERNAME, _usernameField);
        getFieldValue(DistributionPreferenceConstants.P_FTP_PASSWORD, _passwordField);
        getFieldValue(DistributionPreferenceConstants.P_FTP_DIRECTORY, _directoryField);
    }
    
}
