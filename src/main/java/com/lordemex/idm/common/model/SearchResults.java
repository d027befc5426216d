package com.lordemex.idm.common.model;

import java.util.List;

/**
 * One page of a search; the items are read as BaseDTO.
 */
public class SearchResults {

	private List<BaseDTO> items;

	public List<BaseDTO> getItems() {
		return items;
	}

	public void setItems(List<BaseDTO> items) {
		this.items = items;
	}
}
