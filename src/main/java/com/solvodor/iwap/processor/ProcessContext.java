/*
 * Bundles one HTTP request and its response with the data bus and a helper bound to that bus.
 * Request parameters and uploaded documents are read from the raw request, or from a multipart
 * wrapper when the body is multipart. The constructor parses a multipart body eagerly, and
 * afterwards every parameter read goes to the wrapper whenever one exists. setDataTransferBus must
 * run before getDTBHelper, which returns null until then.
 */
package com.solvodor.iwap.processor;

import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.iwap.databus.DataTransferBus;
import com.solvodor.iwap.web.upload.Document;
import com.solvodor.iwap.web.upload.MultiPartRequestWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 一次请求的处理上下文：请求、响应、数据总线及其辅助类，带附件的请求另有包装类
 */
public class ProcessContext {

	private HttpServletRequest request;

	private HttpServletResponse response;

	private DataTransferBus dataTransferBus;

	private DTBHelper dtbHelper;

	private MultiPartRequestWrapper requestWrapper;

	public ProcessContext(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.request = request;
		this.response = response;
		// A multipart body is consumed here, once, so later parameter reads must use the wrapper;
		// any exception from parsing propagates out of the constructor.
		if (ServletFileUpload.isMultipartContent(request)) {
			requestWrapper = new MultiPartRequestWrapper(request);
		}
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public HttpSession getSession() {
		return request.getSession();
	}

	public DataTransferBus getDataTransferBus() {
		return dataTransferBus;
	}

	public void setDataTransferBus(DataTransferBus dataTransferBus) {
		this.dataTransferBus = dataTransferBus;
		// Rebuilds the helper on every call, so it always wraps the current bus.
		this.dtbHelper = new DTBHelper(dataTransferBus);
	}

	public DTBHelper getDTBHelper() {
		return dtbHelper;
	}

	public MultiPartRequestWrapper getRequestWrapper() {
		return requestWrapper;
	}

	public String getRequestParameter(String name) {
		if (requestWrapper != null) {
			return requestWrapper.getParameters().get(name);
		}
		return request.getParameter(name);
	}

	public String[] getRequestParameters(String name) {
		if (requestWrapper != null) {
			String value = requestWrapper.getParameters().get(name);
			// The wrapper keeps one value per name, so a multipart request gives a one-element
			// array at most, or null when the name is absent.
			return value == null ? null : new String[] { value };
		}
		return request.getParameterValues(name);
	}

	public Document getDocument(String name) {
		// Null for requests that are not multipart and for names with no uploaded file.
		return requestWrapper == null ? null : requestWrapper.getDocuments().get(name);
	}
}
