package com.bralatro.jumpdesktop.ui.distribution.cascada.actions;

import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.distribution.service.CascadaIntegrationService;
import com.bralatro.jump.common.ui.utils.JumpCommonUIPluginUtils;
import com.bralatro.jump.user.core.security.JumpUserPermissionsManager.JumpUserPermission;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.ui.distribution.cascada.Activator;
import com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs.FirstTimePublishDialog;
import com.bralatro.jumpdesktop.ui.distribution.cascada.dialogs.PublishApplicationResultsDialog;
import com.bralatro.jumpdesktop.ui.distribution.cascada.preferences.DistributionPreferenceConstants;
import com.bralatro.jumpdesktop.ui.distribution.cascada.runnables.BuildStructureRunnable;
import com.bralatro.jumpdesktop.ui.distribution.cascada.runnables.PublishStructureRunnable;
import com.bralatro.jumpdesktop.ui.distribution.cascada.transfer.TransferHandler;
import com.bralatro.jumpdesktop.ui.distribution.cascada.transfer.TransferHandlerFactory;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.MessageUtils;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.PublishMethod;
import com.bralatro.jumpdesktop.ui.distribution.cascada.wizards.PublishApplicationWizard;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The action that publishes a Jump application.
 */
public class PublishApplicationAction implements IWorkbenchWindowActionDelegate,
                                                  IObjectActionDelegate,
                                                  IViewActionDelegate {
    
    /**
     * Set by either init overload; every dialog and error message below uses this window's shell.
     */
    protected IWorkbenchWindow _window;
    /**
     * Latest selection, used as the starting point for finding the application.
     */
    protected ISelection _selection;
    
    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        
        // Each guard shows its own message or dialog before returning false, so run just stops.
        // Permission and preferences are checked before the first-time dialog, so a user who fails
        // either never sees the license prompt.
        if (!userCanPublish()) {
            return;
        }
        
        if (!preferencesValid()) {
            return;
        }
        
        if (!showFirstTimeDialogIfNecessary()) {
            return;
        }
        
        // Returns null on cancel or failure, after the matching dialog has already been shown.
        BuildStructureRunnable results = examineFilesystem();
        if (results == null) {
            // Error/cancel message should have already been displayed; bail.
            return;
        }
        
        PublishApplicationWizard wizard = new PublishApplicationWizard(results);
        WizardDialog wizardDialog = new WizardDialog(null, wizard);
        // Cancel or closing the wizard ends the action without publishing.
        if (wizardDialog.open() != Window.OK) {
            return;
        }
        
        publishApplication(wizard);
        
    }
    
    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        _selection = selection;
    }
    
    /**
     * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        _window = window;
    }
    
    /**
     * @see IViewActionDelegate#init(IViewPart)
     */
    public void init(IViewPart view) {
        // A view contribution reaches its window through the view site, so both entry points leave
        // _window set.
        _window = view.getViewSite().getWorkbenchWindow();
    }
    
    /**
     * @see IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    }
    
    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // A context-menu contribution gets no init call, so its window comes from the part.
        _window = targetPart.getSite().getWorkbenchWindow();
    }
    
    /**
     * Examines the bundle structure on the filesystem using the user's current
     * workspace selection as a starting point. The results of the examination
     * are returned in a runnable so that the examination process does not
     * block the UI. A return value of null means that the application couldn't
     * be found and/or that the user canceled the operation. In either case,
     * the appropriate error or cancel dialog would have been shown.
     * 
     * @return The results or null.
     */
    protected BuildStructureRunnable examineFilesystem() {
        
        BuildStructureRunnable run = new BuildStructureRunnable(getStartingResource());
        try {
            // Forked so the examination runs off the UI thread; not cancelable, so the user cannot
            // stop it from the progress display.
            _window.run(true, false, run);
            // A bundle with no applications is treated the same as finding no bundle.
            if (run.getBundle() == null || !run.getBundle().hasApplications()) {
                MessageUtils.showError(_window.getShell(),
                                       "Could not find an application from the " +
                                       "current workspace selection.\n\nPlease " +
                                       "select an application, reference or " +
                                       "target then try again.");
                return null;
            }
            return run;
            
        } catch (InterruptedException e) {
            // Interruption returns null without showing a message.
            return null;
            
        } catch (InvocationTargetException e) {
            MessageUtils.showError(_window.getShell(),
                                   "Could not find application from current " +
                                   "workspace selection.", e, true);
            return null;
        }
        
    }
    
    /**
     * Determines if the preferences are valid or not.
     * 
     * @return True if valid, false otherwise.
     */
    protected boolean preferencesValid() {
        
        IPreferenceStore distPrefs = Activator.getDefault().getPreferenceStore();
        String publishUrl = distPrefs.getString(DistributionPreferenceConstants.P_PUBLISH_URL);
        // An unset preference reads as an empty string, so both null and empty count as not set.
        if (publishUrl == null || publishUrl.length() == 0) {
            showInvalidPreferencesDialog("you have not set the Publish url in your Distribution preferences.");
            return false;
            
        } else {
            
            try {
                // The URL is built only to check its syntax; any failure, including an unknown
                // protocol, reports the preference as invalid.
                new URL(publishUrl);
            } catch (Throwable t) {
                showInvalidPreferencesDialog("the Publish url in your Distribution preferences is invalid.");
                return false;
            }
            
        }
        
        // A null handler is reported the same way as one that is not properly configured.
        TransferHandler handler = TransferHandlerFactory.constructTransferHandler(distPrefs);
        if (handler == null || handler.isProperlyConfigured() == false) {
            showInvalidPreferencesDialog("the configuration for the '" + getPublishMethod() +
                                         "' publish method is invalid.");
            return false;
        }
        
        return true;
    }

    /**
     * Shows an "Invalid preferences" dialog.
     * 
     * @param reason The reason why the dialog should be shown.
     */
    protected void showInvalidPreferencesDialog(String reason) {
        
        MessageUtils.showError(_window.getShell(),
                               "Could not publish application because " +
                               reason + " Check your preferences and try again.");
        
    }
    
    /**
     * Publishes the application using the parameters from the given
     * Publish Application Wizard.
     * 
     * @param wizard The wizard from which to obtain the parameters
     *        necessary to publish the application.
     */
    protected void publishApplication(PublishApplicationWizard wizard) {
        
        try {
            IPreferenceStore distPrefs = Activator.getDefault().getPreferenceStore();
            PublishStructureRunnable run = new PublishStructureRunnable(getCascadaIntegrationService(), wizard.getBundle(), distPrefs);

            ProgressMonitorDialog dlg = new ProgressMonitorDialog(_window.getShell());
            // Forked and cancelable; cancelling raises InterruptedException, which skips the
            // results dialog.
            dlg.run(true, true, run);
            
            // Reached only when the publish runnable finished without an exception.
            PublishApplicationResultsDialog resultsDialog = new PublishApplicationResultsDialog(_window.getShell());
            resultsDialog.setSenderPhoneNumber(getUsersPhoneNumber());
            resultsDialog.setPublishMethod(getPublishMethod());
            resultsDialog.setBuildLocation(run.getBuildLocation());
            resultsDialog.setPublishResults(run.getPublishResults());
            resultsDialog.setApplication(wizard.getApplication());
            // Reuses the service held by the runnable instead of acquiring it again.
            resultsDialog.setCascadaIntegrationService(run.getCascadaIntegrationService());
            resultsDialog.open();
        
        } catch (InterruptedException e) {
            // User canceled request. Handled by the dialog.
        } catch (InvocationTargetException e) {
            MessageUtils.showError(_window.getShell(), "Could not publish " +
                                   "application using the " + getPublishMethod() +
                                   " method.", e, true);
        }
        
    }
    
    /**
     * Gets the user's phone number.
     * 
     * @return The phone number.
     */
    protected String getUsersPhoneNumber() {
        IPreferenceStore distPrefs = Activator.getDefault().getPreferenceStore();
        return distPrefs.getString(DistributionPreferenceConstants.P_MOBILE_PHONE_NUMBER);
    }
    
    /**
     * Gets the publish method being used.
     * 
     * @return The publish method being used.
     */
    protected PublishMethod getPublishMethod() {
        IPreferenceStore distPrefs = Activator.getDefault().getPreferenceStore();
        return PublishMethod.findByString(distPrefs.getString(DistributionPreferenceConstants.P_PUBLISH_METHOD));
    }
    
    /**
     * Gets the resource to use to examine for reference, target and application
     * specifications, based on the user's current selection and window.
     * 
     * @return The starting resource.
     */
    protected IResource getStartingResource() {
        return JumpCommonUIPluginUtils.getActiveResource(_selection, _window);
    }
    
    /**
     * Determines if the user's role allows him to publish or not.
     * 
     * @return True if the user can publish, false otherwise.
     */
    protected boolean userCanPublish() {
        if (!JumpUserUIPermissionsManager.userHasPermission(JumpUserPermission.USER_PERMISSION_PERFORM_CASCADA_PUBLISH)) {
            MessageUtils.showError(_window.getShell(),
                                   "Sorry, but you don't " +
                                   "have permission to publish your application.");
            return false;
        }
        return true;
    }
    
    /**
     * Shows the application "First Time Launch" dialog if needed. A preference
     * flag records whether the user has already accepted the dialog.
     * <p>
     * A return of true means that the user doesn't need to see the First Time
     * dialog, or it signifies that the user has now viewed and accepted the
     * dialog. A return of false means that the user viewed the dialog,
     * but did not accept it.
     * 
     * @return True if the program should proceed, false otherwise.
     */
    protected boolean showFirstTimeDialogIfNecessary() {
        
        IPreferenceStore distPrefs = Activator.getDefault().getPreferenceStore();
        // The flag reads false until it has been stored, so the first publish shows the dialog.
        boolean notFirstTime = distPrefs.getBoolean(DistributionPreferenceConstants.P_NOT_FIRST_TIME_USE);
        
        if (notFirstTime) {
            return true;
        }
        
        FirstTimePublishDialog dialog = new FirstTimePublishDialog(_window.getShell());
        // The flag is stored only when the user presses OK and accepts the license; any other
        // outcome brings the dialog back on the next publish.
        if (dialog.open() == Dialog.OK && dialog.isLicenseAccepted()) {
            distPrefs.setValue(DistributionPreferenceConstants.P_NOT_FIRST_TIME_USE, true);
            return true;
        }
        
        return false;
    }
    
    /**
     * Gets a handle to the remote CascadaIntegrationService service.
     * 
     * @return A handle to the remote service. Can be null if any
     *         problems occurred.
     */
    protected CascadaIntegrationService getCascadaIntegrationService() {
        
        try {
            // The service is looked up by the interface's simple name,
            // "CascadaIntegrationService".
            return (CascadaIntegrationService)ServicePreferencePlugin.getServiceProxy(CascadaIntegrationService.class.getSimpleName(),
                                                                                      CascadaIntegrationService.class);
            
        } catch (Throwable t) {
            // Not much we can do, just log the error.
            Activator.getDefault().logError("Could not acquire distribution service.",
                                            t);
            // Any Throwable, including errors, is logged and turned into null, so callers must
            // handle a null service.
            return null;
        }
        
    }
    
}
