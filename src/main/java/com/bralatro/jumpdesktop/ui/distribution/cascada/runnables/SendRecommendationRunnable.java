/*
 * Asks the integration service to send a recommendation of one application from a sender's phone
 * number to a recipient's, and keeps the answer for getResults. The recipient number is
 * concatenated into the task name, so a null number shows there as the text null.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.runnables;

import com.bralatro.distribution.model.RecommendationResults;
import com.bralatro.distribution.service.CascadaIntegrationService;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SendRecommendationRunnable implements IRunnableWithProgress {
	private CascadaIntegrationService _service;
	private String _applicationId;
	private String _senderPhoneNumber;
	private String _recipientPhoneNumber;
	private RecommendationResults _results;


	public SendRecommendationRunnable(CascadaIntegrationService service, String senderPhoneNumber, String recipientPhoneNumber, String applicationId) {
		_service = service;
		_senderPhoneNumber = senderPhoneNumber;
		_recipientPhoneNumber = recipientPhoneNumber;
		_applicationId = applicationId;
	}

	public RecommendationResults getResults() {
		return _results;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Sending recommendation to " + _recipientPhoneNumber + "...", IProgressMonitor.UNKNOWN);
		try {
			// A null service returns at once and leaves getResults null.
			if (_service == null) {
				return;
			}
			_results = _service.sendRecommendation(_applicationId, _senderPhoneNumber, _recipientPhoneNumber);
			// Checked only after sendRecommendation returns, so a cancelled run has already sent
			// the recommendation and stored its result.
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		}
		catch (InterruptedException e) {
			throw e;
		}
		catch (Throwable t) {
			// Service errors reach the caller wrapped, while InterruptedException alone passes
			// through as a cancel.
			throw new InvocationTargetException(t);
		}
		finally {
			monitor.done();
		}
	}

}
