/*
 * Produces sequence strings for the SequenceDef it is given.
 */
package com.solvodor.iwap.common.sequence;

/**
 *
 * sequence 生成器
 */
public interface SequenceGenerator {
	String generate();
	public void setSequenceDef(SequenceDef sequenceDef);
	public SequenceDef getSequenceDef();
}
