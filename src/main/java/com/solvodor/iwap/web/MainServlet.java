/*
 * Front servlet that hands every request to a Processor chosen by the last segment of the URI. At
 * startup it switches standard output to GBK, stores the servlet context in WebContextUtil and
 * optionally loads a log4j properties file named by LOGCONFIG. It then initializes ConfigManager
 * and a BaseProcessorFactory from XML files under the webapp's real path. Each startup step
 * catches its own failure, so later steps still run. On shutdown it stops the cache manager if one
 * exists.
 */
package com.solvodor.iwap.web;

import com.solvodor.iwap.cache.CacheService;
import com.solvodor.iwap.processor.BaseProcessorFactory;
import com.solvodor.iwap.processor.Processor;
import com.solvodor.iwap.processor.ProcessorFactory;
import com.solvodor.ofpiwap.common.config.ConfigManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * MainServlet 主要处理所有的请求, 将请求发导到相应的ActionProcessor .
 */
public class MainServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private final Log logger = LogFactory.getLog(this.getClass());
	/**
	 * Built once in init and shared by all request threads. It stays null if processor.xml could
	 * not be opened, and then each getProcessor call throws inside executeProcess's try, so each
	 * request ends in 404.
	 */
	private ProcessorFactory processorFactory;

	@Override
	public void destroy() {
		// The cache manager may not exist, so shutdown is called only when the getter returns one.
		if (CacheService.getCacheService().getCacheManager() != null) {
			CacheService.getCacheService().getCacheManager().shutdown();
		}
		super.destroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Every HTTP method, not only GET and POST, goes straight to executeProcess.
		executeProcess(request, response);
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		executeProcess(request, response);
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		executeProcess(request, response);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() throws ServletException {
		try{
			// The true flag flushes on each println, and GBK sets how the Chinese console messages
			// are encoded.
			PrintStream myout = new PrintStream(System.out,true,"GBK");
			System.setOut(myout);
		}catch (Exception e) {
			logger.error("e");
		}
		super.init();
		System.currentTimeMillis();
		
		ServletConfig config = this.getServletConfig();
		WebContextUtil.setWebContext(this.getServletContext());
		
		// Each configuration file below is opened from this directory on disk.
		String prefix = getServletContext().getRealPath("/");
		
		//从Servlet参数读取log4j的配置文件
		try{
			System.out.println("从Servlet参数读取log4j的配置文件");
			String file =  config.getInitParameter("LOGCONFIG") ;	
			if(file!=null){
				// LOGCONFIG is taken relative to the webapp root, e.g. "WEB-INF/log4j.properties".
				InputStream is = new FileInputStream(prefix+file);	
				Properties props = new Properties();
				props.load(is);
				PropertyConfigurator.configure(props);	
			}else{
				System.out.println("parameter log4jconfig is null");
			}					
		}
		catch(IOException e){
			e.printStackTrace();
		}
		
		try{
			System.out.println("初始化ConfigManager");
			InputStream is = new FileInputStream(prefix+"/WEB-INF/config/configManager.xml");
			ConfigManager configManager = ConfigManager.getConfigManager();
			// ConfigManager is a shared singleton, so the values loaded here are visible to the
			// rest of the application.
			configManager.init(is);
			is.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//初始化PROCESSOR
		try{
			System.out.println("初始化PROCESSOR");
			InputStream is = new FileInputStream(prefix+"/WEB-INF/config/processor.xml");
			this.processorFactory = new BaseProcessorFactory();
			this.processorFactory.init(is);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 根据url得到processor,并调用processor的process方法.
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	private void executeProcess(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String uri = request.getRequestURI();
		// Key example: "/app/pay/Login.do" gives "login.do", and a URI ending in "/" gives "".
		int i = uri.lastIndexOf("/");
		String processorUrlKey = uri.substring(i + 1, uri.length()).toLowerCase();
		Processor processor;
		try {
			processor = processorFactory.getProcessor(processorUrlKey);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("get processor failed", e);
			// If no processor is found, the request ends with 404.
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		try {
			processor.process(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			// The client gets 500, unless the processor had already sent its answer.
			logger.error("processor processed failed", e);
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

}
