/*
 * Looks up a named data dictionary and puts its key/value map into the result context as
 * successful data. The dictionary name comes from the dictNm element of the data transfer bus.
 * Validation always passes.
 */
package com.solvodor.iwap.biz.actions;

import com.solvodor.iwap.biz.flow.BaseBizAction;
import com.solvodor.iwap.biz.flow.BizActionException;
import com.solvodor.iwap.databus.DTBHelper;
import com.solvodor.ofpiwap.common.DataMapDictionary;

import java.util.Map;

import org.apache.log4j.Logger;

public class DictionaryAction extends BaseBizAction {
	private static Logger log = Logger.getLogger(DictionaryAction.class);
	
	@Override
	public int actionExecute(DTBHelper dtbHelper) throws BizActionException {
		// Only the first value of the dictNm element is used as the dictionary name.
		String dictNm= (String) dtbHelper.getDataTransferBus().getElement("dictNm").getAllValues().get(0);
		log.info("获取数据词典:"+dictNm+"信息");
		Map<String,String> map=DataMapDictionary.getInstance().getDataMap(dictNm);
		// The map is added and the flag set to 1 whatever the lookup returned, so the call reports
		// success even if the map is empty.
		dtbHelper.getDataTransferBus().getResultContext().addData(map);
		dtbHelper.getDataTransferBus().getResultContext().setResultFlag(1);
		log.info("词典:"+dictNm+"定义信息:"+map);
		return 1;
	}

	@Override
	public boolean validator(DTBHelper dbHelper) {
		return true;
	}
}
