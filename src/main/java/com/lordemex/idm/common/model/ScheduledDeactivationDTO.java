package com.lordemex.idm.common.model;

import java.util.Date;

/**
 * A user's deactivation scheduled for a date.
 */
public class ScheduledDeactivationDTO extends BaseDTO {

	private Date deactivationDate;

	public Date getDeactivationDate() {
		return deactivationDate;
	}

	public void setDeactivationDate(Date deactivationDate) {
		this.deactivationDate = deactivationDate;
	}
}
