/*
 * Servlet filter that caps how many requests whose URI contains a configured substring run at
 * once. An atomic counter is raised before such a request enters the chain and lowered when it
 * leaves. When raising it passes the limit, it is lowered at once and the client gets a JSON busy
 * message instead. init sets the switch, pattern and limit, so it runs before doFilter.
 */
package com.solvodor.iwap.web;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 流量控制Filter
 *
 */
public class FlowControl implements Filter {

    private static Logger logger = Logger.getLogger(FlowControl.class);

    // 限制连接
    private String url;

    // 允许同时执行的数量上限
    private int count = 0;

    // 执行中的数量
    private final AtomicInteger num = new AtomicInteger();

    private boolean flowCtrl;

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest request,
                         ServletResponse response,
                         FilterChain chain) throws IOException,
                                                   ServletException {
        HttpServletRequest req = (HttpServletRequest)request;
        HttpServletResponse res = (HttpServletResponse)response;
        logger.info(req.getRequestURI()); // 访问路径记录

        // indexOf is a substring test, so url "/pay" also matches "/app/pay.do".
        if (flowCtrl && url != null && req.getRequestURI().indexOf(url) != -1 &&
            count > 0) {
            if (num.incrementAndGet() > count) { // 超出限制，返回繁忙提示
                // Undoing the increment keeps refused requests from holding a slot.
                num.decrementAndGet();
                res.reset();
                res.setContentType("text/json; charset=UTF-8");
                Object json =
                    JSONObject.parse("{'flag':false,'msg':'服务器忙，请稍后再试！'}");
                res.getWriter().write(json.toString());
            } else {
                try {
                    // The counter is taken and checked in one step above, and the increment is
                    // undone in finally even if the chain throws.
                    chain.doFilter(request, response);
                } finally {
                    num.decrementAndGet();
                }
            }
        } else {
            chain.doFilter(request, response);
        }

    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        String flowParam = config.getInitParameter("flowCtrl");
        // Only the exact string "true" turns limiting on; a missing or other value leaves it off.
        flowCtrl = (flowParam == null ? false : "true".equals(flowParam));
        logger.debug("流量开关:" + flowCtrl); // 流量开关

        url = config.getInitParameter("url");
        String countStr = config.getInitParameter("count");
        if (countStr != null && !"".equals(countStr)) {
            count = Integer.parseInt(countStr);
            logger.debug("流量限制:" + count);
        }
    }
}
