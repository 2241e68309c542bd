/*
 * Fetches account details for one web domain from the integration service under a progress monitor
 * and keeps them for getResult once run returns. Cancellation is only checked after the service
 * call, so a cancelled run has still made the request and stored its result before
 * InterruptedException is thrown.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.runnables;

import com.bralatro.distribution.model.AccountDetailsResults;
import com.bralatro.distribution.service.CascadaIntegrationService;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class GetAccountDetailsRunnable implements IRunnableWithProgress {
	private CascadaIntegrationService _service;
	private String _webDomain;
	private AccountDetailsResults _result;

	public GetAccountDetailsRunnable(CascadaIntegrationService service, String webDomain) {
		_service = service;
		_webDomain = webDomain;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Fetching account details...", IProgressMonitor.UNKNOWN);
		try {
			// A null service returns quietly and leaves getResult null.
			if (_service == null) {
				return;
			}
			_result = _service.getAccountDetails(_webDomain);
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		}
		catch (InterruptedException e) {
			throw e;
		}
		catch (Throwable t) {
			// Any service error reaches the caller as the cause of an InvocationTargetException.
			throw new InvocationTargetException(t);
		}
		finally {
			monitor.done();
		}
	}

	public AccountDetailsResults getResult() {
		return _result;
	}

}
