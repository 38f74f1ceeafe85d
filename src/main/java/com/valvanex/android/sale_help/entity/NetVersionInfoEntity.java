package com.valvanex.android.sale_help.entity;

import java.io.Serializable;

/**
 * The latest version of the app on fir.im, as JsonTest reads it.
 */
public class NetVersionInfoEntity implements Serializable {
	/**
	 * Fixed, so serialized copies stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String version;
	private String changelog;
	private String updated_at;
	private String versionShort;
	/**
	 * The answer in FirUtilTest carries build as a string, such as "2", yet it is held here as an
	 * int.
	 */
	private int build;
	/**
	 * installUrl and install_url are separate fields, and only installUrl has a getter, so it is
	 * the one callers can read.
	 */
	private String installUrl;
	private String install_url;
	private String direct_install_url;
	private String update_url;
	private BinaryEntity binary;

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getChangelog() {
		return changelog;
	}

	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public void setVersionShort(String versionShort) {
		this.versionShort = versionShort;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public String getInstallUrl() {
		return installUrl;
	}

	public void setInstallUrl(String installUrl) {
		this.installUrl = installUrl;
	}

	public void setInstall_url(String install_url) {
		this.install_url = install_url;
	}

	public void setDirect_install_url(String direct_install_url) {
		this.direct_install_url = direct_install_url;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}

	public void setBinary(BinaryEntity binary) {
		this.binary = binary;
	}
}
