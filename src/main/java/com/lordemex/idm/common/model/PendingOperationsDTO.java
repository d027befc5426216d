package com.lordemex.idm.common.model;

import com.lordemex.idm.common.util.RACDataTypeEnum;

/**
 * An operation that waits for an application; the data type names the type of its data.
 */
public class PendingOperationsDTO extends BaseDTO {

	private RACDataTypeEnum dataType;
	private Object data;

	public RACDataTypeEnum getDataType() {
		return dataType;
	}

	public void setDataType(RACDataTypeEnum dataType) {
		this.dataType = dataType;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
