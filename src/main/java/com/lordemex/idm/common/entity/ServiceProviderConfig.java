/*
 * Describes the server's configuration as two Supported objects, one for filter and one for sort,
 * each wrapping a single boolean.
 */
package com.lordemex.idm.common.entity;

/**
 * The SCIM server's configuration.
 */
public class ServiceProviderConfig {

	private Supported filter;
	private Supported sort;

	public Supported getFilter() {
		return filter;
	}

	public void setFilter(Supported filter) {
		this.filter = filter;
	}

	public Supported getSort() {
		return sort;
	}

	public void setSort(Supported sort) {
		this.sort = sort;
	}

	/**
	 * Whether the server supports a feature.
	 */
	public static class Supported {

		/**
		 * Starts false, and a filter or sort that was never set is null rather than a Supported
		 * holding false.
		 */
		private boolean supported;

		public boolean isSupported() {
			return supported;
		}

		public void setSupported(boolean supported) {
			this.supported = supported;
		}
	}
}
