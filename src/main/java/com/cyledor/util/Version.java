/*
 * A plain bean for an update server's reply, filled through its setters and read through its
 * getters. The error fields matter when success is false, and the version fields when it is true.
 */
package com.cyledor.util;

/**
 * The update server's answer to a check: the newer version on success, the error otherwise.
 */
public class Version {
	/**
	 * Until a setter runs, each field keeps its Java default: false, null or 0.
	 */
	private boolean success;
	private String md5;
	private String url;
	private int vc;
	private String isNecessary;
	private String updateintro;
	private String errorCode;
	private String errorInfo;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * VersionHandler uses this url as the key of the saved download progress it deletes after a
	 * checksum mismatch.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVc() {
		return vc;
	}

	public void setVc(int vc) {
		this.vc = vc;
	}

	public String getIsNecessary() {
		return isNecessary;
	}

	public void setIsNecessary(String isNecessary) {
		this.isNecessary = isNecessary;
	}

	public String getUpdateintro() {
		return updateintro;
	}

	public void setUpdateintro(String updateintro) {
		this.updateintro = updateintro;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
