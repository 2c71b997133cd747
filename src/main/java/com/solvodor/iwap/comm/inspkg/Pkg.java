/*
 * Contract for packers turning request rows, config rows and bus values into a message.
 */
package com.solvodor.iwap.comm.inspkg;

import com.solvodor.iwap.databus.DTBHelper;

import java.util.List;

public interface Pkg {

	String pack(List request, List config, DTBHelper dtb);

}
