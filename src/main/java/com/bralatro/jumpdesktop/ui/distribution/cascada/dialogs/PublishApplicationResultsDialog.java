/*
 * Shows what a publish produced (application name, method, build location and the service's reply)
 * and offers two actions: recommending the application by SMS and requesting SMS approval. All
 * inputs come through the setters, which must be called before the dialog opens, because
 * createDialogArea reads them once to build the widgets. The recommend group appears only with the
 * recommend permission. Both actions stay disabled unless the publish reply carries a non-empty
 * application id. Each action runs its runnable in a non-cancelable progress dialog, then shows
 * the service's reply, or an error if the runnable threw.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs;

import com.bralatro.distribution.model.Application;
import com.bralatro.distribution.model.PublishResults;
import com.bralatro.distribution.model.ServiceResults;
import com.bralatro.distribution.service.CascadaIntegrationService;
import com.bralatro.jump.user.core.security.JumpUserPermissionsManager.JumpUserPermission;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.ui.distribution.cascada.Activator;
import com.bralatro.jumpdesktop.ui.distribution.cascada.runnables.DisplayServerMessageRunnable;
import com.bralatro.jumpdesktop.ui.distribution.cascada.runnables.RequestApprovalRunnable;
import com.bralatro.jumpdesktop.ui.distribution.cascada.runnables.SendRecommendationRunnable;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.MessageUtils;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.PublishMethod;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the outcome of a publish, and lets the user recommend the
 * application or request its SMS approval.
 */
public class PublishApplicationResultsDialog extends AbstractFormDialog {

    /**
     * Shown both when the publish results are null and when an action's runnable returns no reply.
     */
    private static final String UNREACHABLE = "The distribution service could not be reached.";
    
    /**
     * Each of these is set from outside before opening; one left null shows as "Unknown" or, for
     * the service, is handed as null to the runnables.
     */
    private String _senderPhoneNumber;
    private PublishMethod _publishMethod;
    private String _buildLocation;
    private PublishResults _publishResults;
    private Application _application;
    private CascadaIntegrationService _service;
    
    // Null when the user may not recommend.
    private Text _recipientField;
    /**
     * Like the recipient field, created only with the recommend permission.
     */
    private Button _sendButton;
    /**
     * Always created, whatever the permissions; only a missing application id disables it.
     */
    private Button _requestApprovalButton;
    
    /**
     * Ctor.
     */
    public PublishApplicationResultsDialog(Shell parentShell) {
        super(parentShell, "Publish Application Results");
    }
    
    /**
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // A single button with the OK id, labelled Close, replaces the default OK and Cancel pair.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
    
    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        
        Composite control = (Composite)super.createDialogArea(parent);
        
        Group resultsGroup = new Group(control, SWT.NONE);
        // Two columns: each field's label and its text.
        resultsGroup.setLayout(new GridLayout(2, false));
        resultsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        resultsGroup.setText("Publish");
        
        // A null application or method is passed on as null, and addField shows it as "Unknown".
        addField(resultsGroup, "Application:", (_application == null) ? null : _application.getName(), SWT.SINGLE);
        addField(resultsGroup, "Publish Method:", (_publishMethod == null) ? null : _publishMethod.toString(), SWT.SINGLE);
        addField(resultsGroup, "Build Location:", _buildLocation, SWT.SINGLE);
        // The note appears only for the manual method, where the build location is the archive the
        // user still has to upload.
        if (_publishMethod == PublishMethod.MANUAL) {
            addLabel(resultsGroup,
                     "Note: This is the archive of your builds. Upload it yourself so that\n" +
                     "its builds are served at your Publish URL.",
                     SWT.FILL, 2);
        }
        // Multi-line with wrapping and a scroll bar, since the reply can run longer than one line.
        addField(resultsGroup, "Server Reply:", getPublishMessage(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        
        // Recommending and approval need the id the service gave the application.
        boolean published = getApplicationId() != null;
        
        // Without the permission the group is never built, and _recipientField and _sendButton
        // stay null. sendRecommendation is reachable only through the Send button, so it never
        // sees the null field.
        if (userCanRecommend()) {
            
            Group recommendGroup = new Group(control, SWT.NONE);
            // Three columns: the field's label, the field and the Send button, all on one row.
            recommendGroup.setLayout(new GridLayout(3, false));
            recommendGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            recommendGroup.setText("Recommend");
            
            // The last argument is the published flag, the same one that enables Send.
            _recipientField = addTextField(recommendGroup, "Recipient Phone Number:",
                                           false, 32, SWT.SINGLE | SWT.BORDER,
                                           true, published);
            ((GridData)_recipientField.getLayoutData()).widthHint = 160;
            _sendButton = addButton(recommendGroup, "&Send", published);
            _sendButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> sendRecommendation()));
            
        }
        
        // Added straight to the dialog area, below the groups, and disabled when there is no
        // application id to approve.
        _requestApprovalButton = addButton(control, "Request SMS &Approval", published);
        _requestApprovalButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> requestApproval()));
        
        applyDialogFont(control);
        
        return control;
        
    }
    
    /**
     * Adds a labelled read-only field; a null value shows "Unknown".
     */
    private void addField(Composite parent, String label, String value, int style) {
        // Text.LIMIT lets the field hold the longest text SWT allows, so long replies are not cut
        // off.
        Text field = addTextField(parent, label, false, Text.LIMIT, style, false);
        ((GridData)field.getLayoutData()).widthHint = 320;
        // Null becomes "Unknown"; an empty string is shown as empty.
        field.setText((value == null) ? "Unknown" : value);
    }
    
    /**
     * Adds a push button.
     */
    private Button addButton(Composite parent, String text, boolean enabled) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setFont(parent.getFont());
        // JFace sizes the button to at least the dialog's standard button width.
        setButtonLayoutData(button);
        button.setEnabled(enabled);
        return button;
    }
    
    /**
     * Gets the service's reply to the publish.
     * 
     * @return The reply's message.
     */
    protected String getPublishMessage() {
        // No results means the publish never got a reply from the service.
        if (_publishResults == null) {
            return UNREACHABLE;
        }
        String message = (_publishResults.getMessage() == null) ? "" : _publishResults.getMessage();
        // A null message becomes empty. A failed publish with message "Quota reached" reads
        // "Publish failed. Quota reached", and a successful one with no message shows an empty
        // reply.
        return _publishResults.isSuccessful() ? message : "Publish failed. " + message;
    }
    
    /**
     * Gets the id the service gave the published application.
     * 
     * @return The id, or null if there is none.
     */
    protected String getApplicationId() {
        String id = (_publishResults == null) ? null : _publishResults.getApplicationId();
        // An empty id is treated like a missing one, so a reply carrying "" still leaves both
        // actions disabled.
        return (id == null || id.length() == 0) ? null : id;
    }
    
    /**
     * Sends a recommendation of the application to the recipient's phone.
     */
    protected void sendRecommendation() {
        // Trimmed so that spaces typed around the number are not sent.
        String recipient = _recipientField.getText().trim();
        SendRecommendationRunnable run = new SendRecommendationRunnable(_service, _senderPhoneNumber,
                                                                        recipient, getApplicationId());
        // The reply is shown only when the runnable finished; a thrown failure has already been
        // reported by runWithProgress.
        if (runWithProgress(run, "Could not send the recommendation.")) {
            showReply("Recommendation to " + recipient + ":", run.getResults());
        }
    }
    
    /**
     * Requests SMS approval of the application.
     */
    protected void requestApproval() {
        RequestApprovalRunnable run = new RequestApprovalRunnable(_service, getApplicationId(),
                                                                  Activator.getDefault().getPreferenceStore());
        if (runWithProgress(run, "Could not request SMS approval.")) {
            showReply("SMS approval request:", run.getResults());
        }
    }
    
    /**
     * Runs a runnable in a progress dialog, reporting its failure.
     * 
     * @return True if it completed, false otherwise.
     */
    private boolean runWithProgress(IRunnableWithProgress run, String failure) {
        try {
            // fork true runs the runnable off the UI thread, and cancelable false hides the Cancel
            // button, so the progress dialog stays until the runnable returns.
            new ProgressMonitorDialog(getShell()).run(true, false, run);
            return true;
        } catch (InvocationTargetException e) {
            // MessageUtils unwraps the InvocationTargetException to the runnable's own exception
            // and, because of the true flag, logs it as well.
            MessageUtils.showError(getShell(), failure, e, true);
        } catch (InterruptedException e) {
            // Not cancelable; nothing to report.
        }
        return false;
    }
    
    /**
     * Shows the service's reply; no reply means the service was not reached.
     */
    private void showReply(String preamble, ServiceResults reply) {
        // A null reply counts as unreachable and is flagged as an error, as is any reply whose
        // isSuccessful is false.
        String message = (reply == null) ? UNREACHABLE : reply.getMessage();
        new DisplayServerMessageRunnable(getShell(), preamble, message,
                                         reply == null || !reply.isSuccessful()).run();
    }
    
    /**
     * Determines if the user can recommend the application or not.
     * 
     * @return True if user can recommend, false otherwise.
     */
    protected boolean userCanRecommend() {
        // Checked once, while the dialog area is built; a permission change afterwards neither
        // adds nor removes the group.
        return JumpUserUIPermissionsManager.userHasPermission(JumpUserPermission.USER_PERMISSION_PERFORM_CASCADA_RECOMMEND);
    }
    
    /** Sets the user's own phone number, the sender of recommendations. */
    public void setSenderPhoneNumber(String senderPhoneNumber) {
        // Passed to SendRecommendationRunnable as the sender; it is not shown in the dialog.
        _senderPhoneNumber = senderPhoneNumber;
    }
    
    /** Sets the publish method used. */
    public void setPublishMethod(PublishMethod publishMethod) {
        _publishMethod = publishMethod;
    }
    
    /** Sets where the published builds are. */
    public void setBuildLocation(String buildLocation) {
        _buildLocation = buildLocation;
    }
    
    /** Sets the service's reply to the publish, or null if it was not reached. */
    public void setPublishResults(PublishResults publishResults) {
        _publishResults = publishResults;
    }
    
    /** Sets the published application. */
    public void setApplication(Application application) {
        _application = application;
    }
    
    /** Sets the distribution service. */
    public void setCascadaIntegrationService(CascadaIntegrationService service) {
        _service = service;
    }
    
}
