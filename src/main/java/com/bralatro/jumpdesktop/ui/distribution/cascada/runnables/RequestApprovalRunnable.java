/*
 * Sends an SMS approval request for a single application to the integration service, using the
 * publish target from the preferences, and keeps the service's answer for getResults. Cancellation
 * is checked only after the request returns, so a cancelled run has already asked for approval.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.runnables;

import com.bralatro.distribution.model.ServiceResults;
import com.bralatro.distribution.service.CascadaIntegrationService;
import com.bralatro.jumpdesktop.ui.distribution.cascada.preferences.DistributionPreferenceConstants;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;

public class RequestApprovalRunnable implements IRunnableWithProgress {
	private CascadaIntegrationService _service;
	private String _applicationId;
	private IPreferenceStore _preferences;
	private ServiceResults _results;

	public RequestApprovalRunnable(CascadaIntegrationService service, String applicationId, IPreferenceStore distPrefs) {
		_service = service;
		_applicationId = applicationId;
		_preferences = distPrefs;
	}

	public ServiceResults getResults() {
		return _results;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Requesting SMS approval...", IProgressMonitor.UNKNOWN);
		try {
			// A null service returns at once and leaves getResults null.
			if (_service == null) {
				return;
			}
			// A null preference store is allowed here and simply passes a null target to the
			// service.
			final String publishTarget = _preferences == null ? null : _preferences.getString(DistributionPreferenceConstants.P_PUBLISH_TARGET);
			// The service takes a set of ids, so the one id is wrapped. A null id still goes in as
			// a single null element.
			Set<String> appIds = new HashSet<String>();
			appIds.add(_applicationId);
			_results = _service.requestSMSApproval(appIds, publishTarget);
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		}
		catch (InterruptedException e) {
			throw e;
		}
		catch (Throwable t) {
			throw new InvocationTargetException(t);
		}
		finally {
			monitor.done();
		}
	}

}
