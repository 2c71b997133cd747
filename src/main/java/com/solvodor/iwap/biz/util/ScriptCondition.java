/*
 * Evaluates a condition written as a JavaScript snippet with Rhino, in a fresh context and
 * standard global scope, and returns the script's final value as a boolean.
 */
package com.solvodor.iwap.biz.util;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

/**
 * <p>
 * 描述:脚本判断条件
 * </p>
 */

public class ScriptCondition implements Condition {

	/**
	 * @param _cond 判断脚本
	 * @return 判断是否成立
	 */
	public boolean eval(String _cond) {
	
		ContextFactory ctxFactory = new ContextFactory();
		Context cx = ctxFactory.enterContext();
		
		Scriptable scope = cx.initStandardObjects();
		Object result = cx.evaluateString(scope, _cond, "main", 1, null);
		Context.exit();
		// Uses JavaScript truthiness, e.g. "1 > 0" gives true and "0" gives false.
		return Context.toBoolean(result);
	}

}
