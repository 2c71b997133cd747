/*
 * Prepares shared state when the web application starts. It stores the servlet context in
 * WebContextUtil, configures log4j from the properties resource named by the LOGCONFIG context
 * parameter when present, and initializes the ConfigManager singleton from
 * /WEB-INF/config/configManager.xml. Resources are read through the servlet context rather than
 * file paths. Each step catches its own failure, so the next still runs.
 */
package com.solvodor.iwap.web;

import com.solvodor.ofpiwap.common.config.ConfigManager;

import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class WebContextListener implements ServletContextListener {
	private final Log logger = LogFactory.getLog(this.getClass()); 

	//应用上下文销毁
    public void contextDestroyed(ServletContextEvent sce) {
    	
    }
    
    //应用上下文启动
    public void contextInitialized(ServletContextEvent sce) {
    	WebContextUtil.setWebContext(sce.getServletContext());    	
		//从上下文参数读取log4j的配置文件
    	try{
			System.out.println("从Servlet参数读取log4j的配置文件");
			String file =  sce.getServletContext().getInitParameter("LOGCONFIG") ;	
			
			if(file!=null){
				InputStream is = sce.getServletContext().getResourceAsStream(file);
				Properties props = new Properties();
				props.load(is);
				PropertyConfigurator.configure(props);	
			}else{
				System.out.println("parameter log4jconfig is null");
			}					
		}
		catch(Exception e){
			// A missing or unreadable LOGCONFIG leaves log4j as it is; startup goes on.
			logger.error(e);
			e.printStackTrace();
		}
		
		try{
			System.out.println("初始化ConfigManager");
			// Read through the servlet context, unlike MainServlet, so no real path on disk is
			// needed.
			InputStream is = sce.getServletContext().getResourceAsStream("/WEB-INF/config/configManager.xml");
			ConfigManager configManager = ConfigManager.getConfigManager();
			configManager.init(is);
			is.close();
		}catch(Exception e){
			logger.error(e);
			e.printStackTrace();
		}
    }
}
