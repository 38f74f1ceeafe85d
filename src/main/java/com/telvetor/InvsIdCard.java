package com.telvetor;

import java.io.Serializable;

/** An ID card as the reader reads it: the text fields and the 1024-byte photo (wlt). */
public class InvsIdCard implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String sex;
	public String nation;
	public String birth;
	public String address;
	public String idNo;
	public String police;
	public String start;
	public String end;
	/**
	 * Every card starts with 1024 bytes here, so wlt is never null and is serialized with the
	 * text.
	 */
	public byte[] wlt = new byte[1024];
}
