/*
 * Contract for rewriting variable references in a string, given a replacement text.
 */
package com.solvodor.iwap.core;

/**
 * 将抽取后的变量名称转换成变量值
 * 
 * 
 */
public interface IParseVariable {
	public ParseInfo parse(String str,String place);
}
