/*
 * Before a transaction runs, tags logging with a fresh sequence number and copies request
 * parameters into the data transfer bus. Parameters come from the upload wrapper, a JSON body or
 * form fields, and each value also goes into the log4j MDC under its key.
 */
package com.solvodor.iwap.core;

import com.alibaba.fastjson.JSONObject;
import com.solvodor.iwap.processor.ProcessContext;
import com.solvodor.iwap.processor.ProcessorInterceptor;
import com.solvodor.iwap.web.upload.Document;
import com.solvodor.iwap.web.upload.UploadConfig;
import com.solvodor.ofpiwap.common.exception.BizException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * 记录日志拦截器，记录Request一些内容，方便日志打印 
 */
public class LogInterceptor implements ProcessorInterceptor {
	private static Logger log = Logger.getLogger(LogInterceptor.class);

	public void preHandle(ProcessContext context) throws Exception {
		// 1. 交易流水号放入DTB中,放入MDC中
		String uuid = UUID.randomUUID().toString();
		// The same random UUID goes to the MDC for log lines and into the result context data
		// under txSeqNo.
		MDC.put("txSeqNo", uuid);
		context.getDataTransferBus().getResultContext().addData("txSeqNo", uuid);

		// 2. 将交易参数转换为统一的map
		convertProcessContext(context);
	}

	public void postHandle(ProcessContext context) throws Exception {
	}
	
	private void convertProcessContext(ProcessContext context){
		Map param = new HashMap();
		try {
			// 1. 获取参数
			if (context.getRequestWrapper() != null) {
				log.info("上传报文带附件:" + JSONObject.toJSONString(param));
				// 1.1 带附件的请求,从请求包装类中获取参数
				param = context.getRequestWrapper().getParameters();
				Iterator it = param.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					MDC.put(key, param.get(key));
					context.getDataTransferBus().addElement(key,
							param.get(key));
					if (param.get(key) instanceof Map)
						iteratorMap((Map) param.get(key), context);
				}
				// 1.2 文件处理
				this.parseDocument(context, param);

				context.getDTBHelper().setFormRequest(true);
			} else {
				// 带字符集等参数的JSON内容类型同样按JSON读取整个报文体
				if (String.valueOf(context.getRequest().getHeader("content-type"))
						.toLowerCase().startsWith("application/json")) {
					BufferedReader reader = context.getRequest().getReader();
					StringBuilder body = new StringBuilder();
					// The body is read to the end and lines are rejoined with newlines; the parsed
					// top-level value is cast to a Map, so a body that is not a JSON object fails
					// the cast.
					for (String line; (line = reader.readLine()) != null;)
						body.append(line).append('\n');
					String postData = body.toString();
					log.info("上传报文:" + postData);
					param = (Map) JSONObject.parse(postData);

					Iterator it = param.keySet().iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						context
								.getDataTransferBus().addElement(key,
										param.get(key));
						MDC.put(key, param.get(key));
						if (param.get(key) instanceof Map)
							iteratorMap((Map) param.get(key), context);
					}
				} else {
					Enumeration<String> pnms = context.getRequest()
							.getParameterNames();
					log.info("表单提交报文:"
							+ JSONObject.toJSONString(
									context.getRequest().getParameterMap()));
					while (pnms.hasMoreElements()) {
						String p = pnms.nextElement();
						MDC.put(p, context.getRequestParameter(p));
						context
								.getDataTransferBus().addElement(p,
										context.getRequestParameter(p));
					}
					context.getDTBHelper().setFormRequest(true);
				}
			}
		} catch (IOException e) {
			// Only IOException is wrapped, as BizException ERR99998; other exceptions pass through
			// unchanged.
			log.error("参数转换错误",e);
			throw new BizException("ERR99998", "参数转换错误",e);
		}
		
	}
	/**
	 * Stores under files a list of paths, one per uploaded document, built from
	 * UploadConfig.tempPath, the platform separator and the file name with extension.
	 */
	private void parseDocument(ProcessContext context, Map param) {
		// 1. 获取上传的文件
		Map documents = context.getRequestWrapper().getDocuments();
		// 1.1 收集各文件在临时目录下的路径
		Iterator it = documents.keySet().iterator();
		List list = new ArrayList();
		while (it.hasNext()) {
			String key = (String) it.next();
			Document doc = context.getDocument(key);
			String fileNm = UploadConfig.tempPath + File.separator
					+ doc.getFileNameWithExtension();
			list.add(fileNm);
		}
		context.getDataTransferBus().addElement("files", list);
	}

	/**
	 * 迭代解析Map属性
	 * @param map
	 * @param context
	 */
	private void iteratorMap(Map map, ProcessContext context) {
		// Recursively adds every entry of a nested map to the bus under its own key with no parent
		// prefix, so {"a":{"b":1}} yields elements a and b.
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			context.getDataTransferBus().addElement(key,
					map.get(key));
			MDC.put(key, map.get(key));
			if (map.get(key) instanceof Map) {
				Map child = (Map) map.get(key);
				iteratorMap(child, context);
			}
		}
	}

}
