package com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract class that provides common functionality for edit dialogs whose
 * sole purpose is to edit the properties for a type of publish method.
 */
public abstract class AbstractConfigurePublishMethodDialog extends AbstractFormDialog implements ModifyListener {

    // Property/value map.
    protected Map<String, String> _config = new HashMap<String, String>();
    
    /**
     * Ctor.
     */
    public AbstractConfigurePublishMethodDialog(Shell parentShell, String title) {
        super(parentShell, title);
    }
    
    /* (non-Javadoc)
     * @see com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs.AbstractFormDialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        // The superclass builds the dialog area and the buttons first. populate fills those fields
        // and updateOkButton needs the OK button, so both must come after it.
        Control control = super.createContents(parent);
        populate();
        updateOkButton();
        return control;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
        // Harvest runs before the superclass closes the dialog, while the fields still hold the
        // user's input.
        harvest();
        super.okPressed();
    }
    
    /**
     * Populates all of the dialog fields. Subclasses must
     * implement this. The property/value map will already be
     * set at the time this is invoked.
     */
    protected abstract void populate();
    
    /**
     * Harvests all of the dialog fields into the property/value map.
     * Subclasses must implement this.
     */
    protected abstract void harvest();
    
    /**
     * Determines if the dialog is in a valid state or not, which decides
     * whether the OK button is enabled.
     * 
     * @return True if dialog is valid, false otherwise.
     */
    protected abstract boolean isValid();
    
    /**
     * @see ModifyListener#modifyText(ModifyEvent)
     */
    public void modifyText(ModifyEvent e) {
        updateOkButton();
    }
    
    /**
     * Ensures that the dialog's OK button is in a state that reflects
     * whether the dialog is in a valid state or not.
     */
    protected void updateOkButton() {
        // Also called from modifyText while populate sets field text; the OK button already exists
        // by then.
        getButton(Window.OK).setEnabled(isValid());
    }
    
    /**
     * Sets a field's value from the property/value map.
     * 
     * @param propertyName The name of the property.
     * @param field The field into which to set the value.
     */
    protected void setFieldValue(String propertyName, Text field) {
        String value = _config.get(propertyName);
        // A property missing from the map leaves the field's current text as it is.
        if (value != null) { field.setText(value); }
    }
    
    /**
     * Sets a field's value from the property/value map.
     * 
     * @param propertyName The name of the property.
     * @param field The field into which to set the value.
     */
    protected void setFieldValue(String propertyName, Button field) {
        String value = _config.get(propertyName);
        // Boolean.valueOf gives false for anything but "true" in any letter case.
        if (value != null) { field.setSelection(Boolean.valueOf(value)); }
    }
    
    /**
     * Stores a field's value into the property/value map.
     * 
     * @param propertyName The name of the property.
     * @param field The field from which to get the value.
     */
    protected void getFieldValue(String propertyName, Text field) {
        // Stores the text even when it is empty, overwriting any earlier value.
        _config.put(propertyName, field.getText());
    }
    
    /**
     * Stores a field's value into the property/value map.
     * 
     * @param propertyName The name of the property.
     * @param field The field from which to get the value.
     */
    protected void getFieldValue(String propertyName, Button field) {
        _config.put(propertyName, String.valueOf(field.getSelection()));
    }
    
    /**
     * Configures the dialog with property/value pairs.
     * 
     * @param publishMethodConfig The configuration.
     */
    public void configure(Map<String, String> publishMethodConfig) {
        if (publishMethodConfig == null) { return; }
        // Merges into the existing entries rather than replacing them; a null map is ignored.
        _config.putAll(publishMethodConfig);
    }
    
    /**
     * Harvests the configuration from the dialog.
     * 
     * @param publishMethodConfig The configuration. If this is null,
     *        then nothing can be harvested.
     */
    public void harvest(Map<String, String> publishMethodConfig) {
        if (publishMethodConfig == null) { return; }
        // Copies every entry into the caller's map, overwriting values for the same keys.
        publishMethodConfig.putAll(_config);
    }
    
}
