/*
 * Serializable holder for the fsize text that JsonTest reads from a version record's nested binary
 * object.
 */
package com.valvanex.android.sale_help.entity;

import java.io.Serializable;

public class BinaryEntity implements Serializable {
	private static final long serialVersionUID = -316201071930356518L;
	
	private String fsize;

	public String getFsize() {
		return fsize;
	}

	public void setFsize(String fsize) {
		this.fsize = fsize;
	}

}
