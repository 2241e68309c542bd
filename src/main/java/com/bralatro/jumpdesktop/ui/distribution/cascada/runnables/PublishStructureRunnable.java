/*
 * Publishes a bundle in three ordered steps: it zips the bundle using locations from the
 * preference store, transfers the archive, then asks the service to activate the builds. Each step
 * needs the one before it. Cancellation is checked between steps, so a cancel after the transfer
 * leaves the archive uploaded but nothing activated. After run, getBuildLocation reports where the
 * archive went and getPublishResults holds the service's answer.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.runnables;

import com.bralatro.distribution.model.Bundle;
import com.bralatro.distribution.model.PublishResults;
import com.bralatro.distribution.service.CascadaIntegrationService;
import com.bralatro.distribution.zip.CascadaZipGenerator;
import com.bralatro.jumpdesktop.ui.distribution.cascada.preferences.DistributionPreferenceConstants;
import com.bralatro.jumpdesktop.ui.distribution.cascada.transfer.TransferHandler;
import com.bralatro.jumpdesktop.ui.distribution.cascada.transfer.TransferHandlerFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;

public class PublishStructureRunnable implements IRunnableWithProgress {
	private CascadaIntegrationService _service;
	private Bundle _bundle;
	private IPreferenceStore _preferences;
	/**
	 * Set by transferBuilds; null when no transfer handler is built from the preferences or when
	 * run stops before the transfer.
	 */
	private String _buildLocation;
	private PublishResults _publishResults;

	public PublishStructureRunnable(CascadaIntegrationService service, Bundle bundle, IPreferenceStore distPrefs) {
		_service = service;
		_bundle = bundle;
		_preferences = distPrefs;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Publishing application...", IProgressMonitor.UNKNOWN);
		try {
			// A null service skips every step and leaves both results null.
			if (_service == null) {
				return;
			}
			// The preference store is read without a null check, so a null store ends the run with
			// an InvocationTargetException.
			final String publishUrl = _preferences.getString(DistributionPreferenceConstants.P_PUBLISH_URL);
			final String publishTarget = _preferences.getString(DistributionPreferenceConstants.P_PUBLISH_TARGET);
			final String zipLocation = _preferences.getString(DistributionPreferenceConstants.P_ZIP_LOCATION);
			final String webDomain = _preferences.getString(DistributionPreferenceConstants.P_WEB_DOMAIN);
			monitor.subTask("Creating archive...");
			File zipFile = CascadaZipGenerator.generateArchive(_bundle, zipLocation, publishUrl);
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
			monitor.subTask("Transferring builds...");
			transferBuilds(zipFile);
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
			monitor.subTask("Activating builds...");
			// No cancel check follows because activation is the last step.
			_publishResults = _service.publishBundle(_bundle, publishUrl, publishTarget, webDomain);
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

	public String getBuildLocation() {
		return _buildLocation;
	}

	public PublishResults getPublishResults() {
		return _publishResults;
	}

	public CascadaIntegrationService getCascadaIntegrationService() {
		return _service;
	}

	protected void transferBuilds(File zipFile) throws IOException {
		TransferHandler transferHandler = TransferHandlerFactory.constructTransferHandler(_preferences);
		// When the factory returns no handler, no transfer happens and the location is null.
		_buildLocation = transferHandler == null ? null : transferHandler.transferArchive(zipFile);
	}

}
