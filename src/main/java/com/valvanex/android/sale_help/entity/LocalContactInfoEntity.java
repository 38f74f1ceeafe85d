/*
 * Serializable address-book entry holding five strings; the fields are public, so callers can set
 * them directly or through the setters, which only assign.
 */
package com.valvanex.android.sale_help.entity;

import java.io.Serializable;

public class LocalContactInfoEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps entries serialized earlier readable as long as the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = -8816882389340911472L;

	// 通讯录Item需要保存的数据结构
	public String Name; // 姓名
	public String PY; // 全拼
	public String Number; // 手机号
	public String FisrtSpell; // 首字母
	public String ID; // 联系人ID

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPY() {
		return PY;
	}

	public void setPY(String pY) {
		PY = pY;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

	public String getFisrtSpell() {
		return FisrtSpell;
	}

	public void setFisrtSpell(String fisrtSpell) {
		FisrtSpell = fisrtSpell;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

}
