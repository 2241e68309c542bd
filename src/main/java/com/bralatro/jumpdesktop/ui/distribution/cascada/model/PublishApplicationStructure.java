/*
 * Holds the data for one publish action: a bundle, the set of builds that could be published and
 * the ordered list of builds chosen from them. The setters store references as given, and only
 * hasApplication and getSelectedBuildsAsArray add null handling.
 */
package com.bralatro.jumpdesktop.ui.distribution.cascada.model;

import com.bralatro.distribution.model.Build;
import com.bralatro.distribution.model.Bundle;

import java.util.List;
import java.util.Set;

public class PublishApplicationStructure {
	private Bundle _bundle;
	private Set<Build> _availableBuilds;
	private List<Build> _selectedBuilds;

	
	public Bundle getBundle() {
		return _bundle;
	}

	public void setBundle(Bundle bundle) {
		this._bundle = bundle;
	}
	
	/**
	 * True only when a bundle is set and its first application is non-null.
	 */
	public boolean hasApplication() {
		if (_bundle == null || _bundle.getFirstApplication() == null)
			return false;

		return true;
		
	}
	
	public Set<Build> getAvailableBuilds() {
		return _availableBuilds;
	}

	public void setAvailableBuilds(Set<Build> availableBuilds) {
		this._availableBuilds = availableBuilds;
	}

	public List<Build> getSelectedBuilds() {
		return _selectedBuilds;
	}

	/**
	 * Returns an empty array when no list has been set, so callers such as viewers can use the
	 * result without a null check.
	 */
	public Object[] getSelectedBuildsAsArray() {
		return _selectedBuilds == null ? new Object[0] : _selectedBuilds.toArray();
	}

	public void setSelectedBuilds(List<Build> selectedBuilds) {
		this._selectedBuilds = selectedBuilds;
	}

}
