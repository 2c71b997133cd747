/*
 * Serializable record of one upload's progress: the file name, start time, total and uploaded byte
 * counts and upload time, changed through setters and cleared by resetStatus.
 */
package com.solvodor.iwap.web.upload;

import java.io.Serializable;

/**
 * 文件上传进度，由MultiPartRequestListener放入会话的_RequestStatus
 */
public class MultiPartRequestStatus implements Serializable {

	/**
	 * Serialization version id; if it changes, stored instances serialized with the old value stop
	 * deserializing.
	 */
	private static final long serialVersionUID = 1L;

	private String fileName;

	private long beginTime;

	private long totalSize;

	private long uploadSize;

	private long uploadTime;

	/**
	 * Returns every field to its initial value (a null name and zero counters), so one object can
	 * be reused for the next upload.
	 */
	public void resetStatus() {
		fileName = null;
		beginTime = 0;
		totalSize = 0;
		uploadSize = 0;
		uploadTime = 0;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getUploadSize() {
		return uploadSize;
	}

	public void setUploadSize(long uploadSize) {
		this.uploadSize = uploadSize;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}
}
