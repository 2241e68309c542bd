/*
 * Scans the project of the selected workspace resource for a bundle, then works out which builds
 * of its first application can be offered and which of those match the selection. run must finish
 * before the getters are read. Each result stays null when the resource is null, when there is no
 * bundle or application, or when the first application has no builds. The setters let callers
 * replace the results afterwards.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.runnables;

import com.bralatro.distribution.bundler.Bundler;
import com.bralatro.distribution.bundler.BundlerFactory;
import com.bralatro.distribution.model.Application;
import com.bralatro.distribution.model.Build;
import com.bralatro.distribution.model.Bundle;
import com.bralatro.jumpdesktop.ui.distribution.cascada.util.ProgressMonitorAdapter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class BuildStructureRunnable implements IRunnableWithProgress {
	private IResource _resource;
	private Bundle _bundle;
	/**
	 * Kept sorted by Build's natural ordering, and builds that compare as equal are stored only
	 * once.
	 */
	private Set<Build> _availableBuilds;
	private List<Build> _selectedBuilds;

	public BuildStructureRunnable(IResource resource) {
		_resource = resource;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Examining filesystem...", IProgressMonitor.UNKNOWN);
		try {
			final Bundler bundler = BundlerFactory.constructBundler("Jump");
			// A null resource ends the run before any scan, so every result stays null.
			if (_resource == null) {
				return;
			}
			File filePath = getFile(_resource);
			// A selected file is widened to its folder so the ancestor tests below compare
			// directories. A null location leaves filePath null, and then no build is selected.
			if (filePath != null && !filePath.isDirectory()) {
				filePath = filePath.getParentFile();
			}
			File projectRoot = getFile(_resource.getProject());
			// The whole project is scanned, not just the selection, so the available builds cover
			// every build in the project.
			_bundle = bundler.createBundle(projectRoot, new ProgressMonitorAdapter(new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN)));
			// Cancellation is only noticed once createBundle has returned.
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
			if (_bundle != null && _bundle.hasApplications()) {
				Application app = _bundle.getFirstApplication();
				if (app.hasBuilds()) {
					_availableBuilds = new TreeSet<Build>();
					_selectedBuilds = new ArrayList<Build>();
					for (Build build : app.getBuilds()) {
						// Only builds that have devices and both a JAD and a JAR file are offered
						// at all.
						if (build.hasDevices() && build.hasJadAndJarFiles()) {
							_availableBuilds.add(build);
							// This is the JAD file's grandparent, e.g. /p/out for
							// /p/out/b1/app.jad.
							File targetFolder = build.getJadFile().getParentFile().getParentFile();
							// A build is selected when the selection contains its JAD file or lies
							// inside its target folder. With the JAD above, selecting /p selects
							// it by the first test, and selecting /p/out/b2 selects it by the
							// second. So any selection under a shared target folder selects every
							// build beneath that folder.
							if (isParentOf(filePath, build.getJadFile()) || isParentOf(targetFolder, filePath)) {
								_selectedBuilds.add(build);
							}
						}
					}
					return;
				}
			}
		}
		catch (InterruptedException e) {
			// Cancellation passes through unwrapped so the caller can tell it apart from a
			// failure; every other error is wrapped below.
			throw e;
		}
		catch (Throwable t) {
			throw new InvocationTargetException(t);
		}
		finally {
			monitor.done();
		}
	}

	protected File getFile(IResource resource) {
		IPath path = (resource == null) ? null : resource.getLocation();
		return (path == null) ? null : path.toFile();
	}

	/**
	 * Returns true when parent is child itself or one of its ancestors. A null child gives false,
	 * and a null parent never matches.
	 */
	protected boolean isParentOf(File parent, File child) {
		while (child != null) {
			if (child.equals(parent)) {
				return true;
			}
			child = child.getParentFile();
		}
		return false;
	}

	public Set<Build> getAvailableBuilds() {
		return _availableBuilds;
	}

	public void setAvailableBuilds(Set<Build> availableBuilds) {
		_availableBuilds = availableBuilds;
	}

	public List<Build> getSelectedBuilds() {
		return _selectedBuilds;
	}

	public void setSelectedBuilds(List<Build> selectedBuilds) {
		_selectedBuilds = selectedBuilds;
	}

	public Bundle getBundle() {
		return _bundle;
	}

	public void setBundle(Bundle bundle) {
		_bundle = bundle;
	}

}
