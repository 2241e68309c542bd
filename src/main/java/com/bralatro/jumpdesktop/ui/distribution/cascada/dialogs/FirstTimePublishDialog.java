/*
 * Shows the terms of use in a scrolling read-only text with an acceptance checkbox, and keeps OK
 * disabled until the box is ticked. createContents runs the first OK check once the button bar
 * exists, and the checkbox listener runs it again on every toggle. okPressed copies the checkbox
 * state into a field, so isLicenseAccepted can still answer after the widgets are gone.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the distribution service's terms of use before the first publish.
 * OK is enabled only while the user has checked "I accept".
 */
public class FirstTimePublishDialog extends AbstractFormDialog {

    private static final String TERMS =
        "Before you publish for the first time, please read and accept the terms of use " +
        "of the distribution service.\n\n" +
        "1. Publish only applications that you own or have the right to distribute.\n" +
        "2. Published applications must not contain harmful code or unlawful content; the " +
        "service may remove any application that breaks these terms.\n" +
        "3. Recommendations and approval requests are sent by SMS and may use your account's " +
        "credits; carriers may charge the recipients.\n" +
        "4. The service stores your account details and your published applications in order " +
        "to deliver them to devices.\n" +
        "5. The service is provided \"as is\", without warranty of any kind.";
    
    /**
     * Created in createDialogArea; it must exist before updateOkButton runs.
     */
    private Button _acceptCheckbox;
    // Harvested in okPressed, since the checkbox is disposed once the dialog closes.
    private boolean _licenseAccepted;
    
    /**
     * Ctor.
     */
    public FirstTimePublishDialog(Shell parentShell) {
        super(parentShell, "Distribution Terms of Use");
    }
    
    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        
        // The superclass's dialog area is a Composite; the terms and then the checkbox are added
        // to it from top to bottom.
        Composite control = (Composite)super.createDialogArea(parent);
        
        // Read-only with a vertical scroll bar, so long terms scroll inside the fixed area instead
        // of stretching the dialog.
        Text terms = new Text(control, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
        terms.setText(TERMS);
        GridData data = new GridData(GridData.FILL_BOTH);
        // The hints give the text a preferred size of 420 by 200 pixels; FILL_BOTH lets it grow
        // when the dialog is resized.
        data.widthHint = 420;
        data.heightHint = 200;
        terms.setLayoutData(data);
        
        // Starts unchecked: nothing presets acceptance.
        _acceptCheckbox = addCheckbox(control, "&I accept these terms of use", SWT.FILL, 1);
        // Every toggle re-evaluates the OK button, so unticking the box disables OK again.
        _acceptCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> updateOkButton()));
        
        applyDialogFont(control);
        
        return control;
        
    }
    
    /**
     * @see AbstractFormDialog#createContents(Composite)
     */
    protected Control createContents(Composite parent) {
        // The OK button exists only once the superclass has built the button bar.
        Control control = super.createContents(parent);
        // Because the checkbox starts unchecked, this first call leaves OK disabled.
        updateOkButton();
        return control;
    }
    
    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
        _licenseAccepted = _acceptCheckbox.getSelection();
        super.okPressed();
    }
    
    /**
     * Enables OK only while the terms are accepted.
     */
    protected void updateOkButton() {
        // Called only after the button bar exists, so getButton finds the OK button here.
        getButton(IDialogConstants.OK_ID).setEnabled(_acceptCheckbox.getSelection());
    }
    
    /**
     * Tells whether the user accepted the terms when the dialog was closed with OK.
     * 
     * @return True if accepted, false otherwise.
     */
    public boolean isLicenseAccepted() {
        // Stays false when the dialog is cancelled, since only okPressed assigns it.
        return _licenseAccepted;
    }
    
}
