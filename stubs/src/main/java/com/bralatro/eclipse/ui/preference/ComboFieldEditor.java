/*
 * Stand-in for the maker's Eclipse UI library, which no package registry serves: a field editor
 * that keeps a string preference chosen from a read-only combo of accepted values.
 */
package com.bralatro.eclipse.ui.preference;

import java.util.Arrays;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ComboFieldEditor extends FieldEditor {

    private String[] _accepted;
    private Combo _combo;

    public ComboFieldEditor(String name, String labelText, String[] accepted, Composite parent) {
        _accepted = accepted;
        init(name, labelText);
        createControl(parent);
    }

    /**
     * Fills the label, then the combo spanning numColumns columns.
     */
    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        getLabelControl(parent);
        _combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        _combo.setItems(_accepted);
        _combo.setFont(parent.getFont());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = numColumns;
        _combo.setLayoutData(gd);
    }

    @Override
    protected void adjustForNumColumns(int numColumns) {
        ((GridData) _combo.getLayoutData()).horizontalSpan = numColumns - 1;
    }

    @Override
    public int getNumberOfControls() {
        return 2;
    }

    public Combo getComboControl() {
        return _combo;
    }

    public String getStringValue() {
        return _combo.getText();
    }

    @Override
    protected void doLoad() {
        select(getPreferenceStore().getString(getPreferenceName()));
    }

    @Override
    protected void doLoadDefault() {
        select(getPreferenceStore().getDefaultString(getPreferenceName()));
    }

    @Override
    protected void doStore() {
        getPreferenceStore().setValue(getPreferenceName(), getStringValue());
    }

    // Selects the accepted value, or nothing for a value that is not accepted.
    private void select(String value) {
        _combo.select(Arrays.asList(_accepted).indexOf(value));
    }

}
