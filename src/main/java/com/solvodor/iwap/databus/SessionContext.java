package com.solvodor.iwap.databus;

/***
 * HTTP会话的对象数据传输总线
 *
 *
 */
public class SessionContext extends DataContext {
}
