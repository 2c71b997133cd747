/*
 * Serves sequence numbers by definition id, handing each request to the generator built for that
 * id. getServiceInstance must be called first, since it fills the static generators map that
 * getSequence reads. Each definition's classname names its SequenceGenerator implementation, which
 * is created by reflection with its no-argument constructor and given its SequenceDef.
 */
package com.solvodor.iwap.common.sequence;

import com.solvodor.iwap.persistence.DBAccessBean;
import com.solvodor.iwap.persistence.DBAccessBeanFactory;
import com.solvodor.iwap.persistence.DataObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SequenceService {

	private final Log  logger =  LogFactory.getLog(getClass());
	
	private static SequenceService sequenceService;
	
	private static Map<String,SequenceGenerator> generators;
	
	/**
	 * The first call loads every definition from eb_sys_sequencedef and builds its generator. The
	 * map then stays fixed until restart. Creation is locked, and a load that fails is tried
	 * again on the next call.
	 */
	public static synchronized SequenceService getServiceInstance() throws Exception {
		
		if(sequenceService==null) {
			
			// The map is replaced before loading, so a retry after a failed load starts empty
			// instead of keeping a partial set.
			generators = new HashMap<String,SequenceGenerator>();
			// 1 get config
			DBAccessBean dbBean = DBAccessBeanFactory.getDBAccessBean();
			String sqlstr = "select * from eb_sys_sequencedef";
			List<DataObject> dataObjs = dbBean.executeQuery(sqlstr);
			Iterator<DataObject> it = dataObjs.iterator();
			while(it.hasNext()) {
				DataObject dataObj = it.next();
				SequenceDef sequenceDef = new SequenceDef();
				sequenceDef.setId(dataObj.getValue("id"));
				sequenceDef.setName(dataObj.getValue("name"));
				// length must be integer text; it sets the padded width of the counter, e.g. 6
				// gives 000001.
				sequenceDef.setLength(Integer.parseInt(dataObj.getValue("length")));
				sequenceDef.setType(dataObj.getValue("type"));
				sequenceDef.setPrefix(dataObj.getValue("prefix"));
				sequenceDef.setPostfix(dataObj.getValue("postfix"));
				String classname = dataObj.getValue("classname");
				sequenceDef.setClassname(classname);
				// A class that is missing, is not a SequenceGenerator or has no accessible
				// no-argument constructor makes the load throw.
				SequenceGenerator generator = (SequenceGenerator) Class.forName(classname).newInstance();
				generator.setSequenceDef(sequenceDef);
				generators.put(sequenceDef.getId(), generator);
				System.out.println("id----------class--"+sequenceDef.getId()+sequenceDef.getClassname());
			}
			sequenceService = new SequenceService();
		}
			
		return sequenceService;
	}
	
	
	public String getSequence(String defId) {
		
		// An unknown id gets null from the map, and the call below then throws
		// NullPointerException.
		SequenceGenerator generator =  generators.get(defId);
		
		
		
		return generator.generate();
	}
	
}
