package com.lordemex.idm.common.model;

/**
 * Figures of an application's resource synchronization.
 */
public class SyncProgressDTO {

	private int totalResources;

	public int getTotalResources() {
		return totalResources;
	}

	public void setTotalResources(int totalResources) {
		this.totalResources = totalResources;
	}
}
