package com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs;

import com.bralatro.jump.common.ui.help.ContextHelpManager;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A custom dialog which has out of the box support for context-sensitive
 * help.
 */
public class AbstractFormDialog extends TrayDialog {

    // The dialog's title.
    protected String _title;
    
    public AbstractFormDialog(Shell parentShell) {
        super(parentShell);
        // RESIZE is added to the inherited style so every form dialog can be resized.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    public AbstractFormDialog(Shell parentShell, String title) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        // A null title leaves the shell text to configureShell overrides.
        _title = title;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // With no title, the shell keeps whatever text it already has.
        if (_title != null) {
            shell.setText(_title);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        Control c = super.createContents(parent);
        // Help is registered on the whole content control, so it must follow the superclass
        // building it.
        ContextHelpManager.setContextHelp(c, this);
        return c;
    }
    
    /**
     * Adds a label to the specified parent composite.
     * 
     * @param parent The parent composite.
     * @param text The text to display.
     * @param align The horizontal alignment (one of the GridData.XXX enumerated
     *        values).
     * @param colSpan The number of columns to span.
     * @return The created label.
     */
    protected Label addLabel(Composite parent, String text, int align, int colSpan) {
        Label label = new Label(parent, SWT.LEFT);
        label.setText(text);
        GridData data = new GridData();
        // Expects an SWT/GridData alignment constant, e.g. SWT.FILL as the callers pass.
        data.horizontalAlignment = align;
        data.horizontalSpan = colSpan;
        label.setLayoutData(data);
        // Uses the parent's font so the label matches the surrounding dialog font.
        label.setFont(parent.getFont());
        return label;
    }
    
    /**
     * Adds a checkbox to the specified parent composite.
     * 
     * @param parent The parent composite.
     * @param text The text to display.
     * @param align The horizontal alignment (one of the GridData.XXX enumerated
     *        values).
     * @param colSpan The number of columns to span.
     * @return The created checkbox.
     */
    protected Button addCheckbox(Composite parent, String text, int align, int colSpan) {
        Button check = new Button(parent, SWT.LEFT | SWT.CHECK);
        check.setText(text);
        GridData data = new GridData();
        data.horizontalAlignment = align;
        data.horizontalSpan = colSpan;
        check.setLayoutData(data);
        check.setFont(parent.getFont());
        return check;
    }
    
    /**
     * Adds a text field to the specified parent composite.
     * 
     * @param parent The parent composite.
     * @param label The text label, or null.
     * @param focus True if the field should be given focus, false otherwise.
     * @param limit The number of characters allowed in the field.
     * @param style The SWT style desired.
     * @param editable True if the field is editable, false for read-only
     *        otherwise.
     * @return The created text.
     */
    protected Text addTextField(Composite parent, String label, 
                                boolean focus, int limit, int style,
                                boolean editable) {
        // Same as the full overload with the field and label enabled.
        return addTextField(parent, label, focus, limit, style, editable, true);
    }
    
    /**
     * Adds a text field to the specified parent composite.
     * 
     * @param parent The parent composite.
     * @param label The text label, or null.
     * @param focus True if the field should be given focus, false otherwise.
     * @param limit The number of characters allowed in the field.
     * @param style The SWT style desired.
     * @param editable True if the field is editable, false for read-only
     *        otherwise.
     * @param enabled True if the field and its label are enabled, false
     *        otherwise.
     * @return The created text.
     */
    protected Text addTextField(Composite parent, String label,
                                boolean focus, int limit, int style,
                                boolean editable,
                                boolean enabled) {
        // With a label the field takes two cells, label then text, so a two-column GridLayout puts
        // one pair on each row.
        if (label != null) {
            Label l = addLabel(parent, label,
                               SWT.FILL, 1);
            l.setEnabled(enabled);
        }
        Text field = new Text(parent, style);
        field.setTextLimit(limit);
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        // A small default width; grabExcessHorizontalSpace lets the field stretch, and subclasses
        // may raise the hint.
        data.widthHint = 64;
        field.setLayoutData(data);
        if (focus) {
            // Focus is requested at creation, so only one field per dialog should pass true.
            field.setFocus();
        }
        field.setEditable(editable);
        // The same enabled state applies to the label above, keeping the pair consistent.
        field.setEnabled(enabled);
        return field;
    }

    /**
     * The dialog's title.
     * 
     * @return The title
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Sets the dialog's title.
     * 
     * @param title The title.
     */
    public void setTitle(String title) {
        _title = title;
    }
    
}
