package com.solvodor.iwap.biz;

/**
 * Scope names used as string keys. The class only holds constants.
 */
public final class VariableScope {
    /** 请求的 HTTP session */
    public static final String SESSION = "session";

    /** 请求的 HTTP request */
    public static final String REQUEST = "request";

    /** 系统级的 application */
    public static final String APPLICATION = "application";

    /** 执行结果*/
    public static final String RESULT="result";
}
