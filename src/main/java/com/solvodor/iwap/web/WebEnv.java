/*
 * Public static, mutable path settings shared across the application.
 */
package com.solvodor.iwap.web;

/**
 * WebEnv 表示了web环境的的一些参数，主要为了web配置工作简便
 * 用法：WebEnv.xxxx;
 * 
 */
public class WebEnv {
    /**
     * Starts as null until some code assigns it.
     */
    public static String webappPath = null;
 
    //view页面的路径，以/结尾
	public static String viewPath = "/views/";

	//trans.xml配置文件路径
	public static String transPath = "WEB-INF/config/trans/";
}
