/*
 * Generates formatted sequence numbers backed by one row per definition in eb_sys_sequence, which
 * holds the counter and the year, month and day it belongs to. generate is synchronized and calls
 * generate_p, which reads the row, creates or updates it, then builds the text from prefix, a date
 * part chosen by the definition type, the zero-padded counter and postfix. Types 2, 3 and 4
 * restart the counter each year, month or day; any other type never restarts and adds no date
 * part.
 */
package com.solvodor.iwap.common.sequence;

import com.solvodor.iwap.persistence.DBAccessBean;
import com.solvodor.iwap.persistence.DBAccessBeanFactory;
import com.solvodor.iwap.persistence.DataObject;
import com.solvodor.iwap.persistence.DataObjectImpl;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultSequenceGeneratorImpl implements SequenceGenerator {

	private final Log  logger =  LogFactory.getLog(getClass());
	private SequenceDef sequenceDef;
	
	public SequenceDef getSequenceDef() {
		return sequenceDef;
	}

	public void setSequenceDef(SequenceDef sequenceDef) {
		this.sequenceDef = sequenceDef;
	}

	/**
	 * The lock covers this instance only, so callers sharing it get the row read and update as one
	 * step.
	 */
	public synchronized String generate() {
		
		return this.generate_p();
	}
	
	/**
	 * Left-pads with zeros up to num digits and never cuts longer values, e.g. (7, 4) gives 0007
	 * and (12345, 4) gives 12345.
	 */
	private String integerToString(long value ,int num) {
		StringBuffer ret = new StringBuffer(Long.toString(value));
		if(ret.length()<num) {
			for(int i=ret.length();i<num;i++) {
				ret.insert(0, "0");
			}
		}
		
		return ret.toString();
	}
	
	/**
	 * dataObj gives the current period's 1; returns 2, the value the row keeps.
	 */
	private int newPeriod(DataObject dataObj, String yearstr, String monthstr, String daystr) {
		dataObj.setValue("currentno", "1");
		dataObj.setValue("year", yearstr);
		dataObj.setValue("month", monthstr);
		dataObj.setValue("day", daystr);
		return 2;
	}

	private String generate_p() {
		
		Calendar cale = Calendar.getInstance();
		//取得当前时间
		String yearstr = integerToString(cale.get(Calendar.YEAR),4);
		// Calendar months count from 0, hence the +1, e.g. month index 0 gives 01.
		String monthstr = integerToString((cale.get(Calendar.MONTH)+1),2);
		String daystr = integerToString(cale.get(Calendar.DAY_OF_MONTH),2);
		String sequence = "";
		DBAccessBean dbBean = DBAccessBeanFactory.getDBAccessBean();
		String sqlstr ="select * from eb_sys_sequence where defid='"+sequenceDef.getId()+"'";
		DataObject dataObj = dbBean.executeSingleQuery(sqlstr);
		// With no row, the row is created and 1 is returned. In a new day, month or year the
		// period's 1 is returned. Otherwise the number read is returned. The row keeps the next value.
		if(dataObj==null) {
			/*
			 * dataObj is null 
			 * insert a line in dataBase
			 */
			sqlstr = "insert into eb_sys_sequence (defid,currentno,year,month,day) "
				+" values ('"
				+sequenceDef.getId()+"',"+"2"+",'"
				+yearstr+"','"+monthstr+"','"+daystr+"')";
			dbBean.executeUpdate(sqlstr);
			dataObj = new DataObjectImpl();
			dataObj.setValue("defid", sequenceDef.getId());
			// Fills dataObj so the formatting below reads counter 1 and the current date.
			newPeriod(dataObj, yearstr, monthstr, daystr);
		}
		else {
			/*
			 * dataObj is not null 
			 * check if overflow
			 * 
			 */
			String currentno = dataObj.getValue("currentno");
			// The value the row keeps after this call; the number handed out is currentno as read.
			int nextno = Integer.parseInt(currentno) +1;
			sqlstr = "update eb_sys_sequence set ";
			if(sequenceDef.getType().equals("4")) {
				if(!yearstr.equals(dataObj.getValue("year"))
					|| !monthstr.equals(dataObj.getValue("month"))
					|| !daystr.equals(dataObj.getValue("day"))				
						) {
					sqlstr+=("year='"+yearstr+"',month='"+monthstr+"',day='"+
							daystr+"',");
					nextno = newPeriod(dataObj, yearstr, monthstr, daystr);
				}
			}
			else if(sequenceDef.getType().equals("3")) {
				if(!yearstr.equals(dataObj.getValue("year"))
						|| !monthstr.equals(dataObj.getValue("month"))
						) {
					// Month-based rows store day as 0 and year-based rows store month and day as
					// 0, so only the fields their type compares decide a restart.
					sqlstr+=("year='"+yearstr+"',month='"+monthstr+"',day='0',");
					nextno = newPeriod(dataObj, yearstr, monthstr, daystr);
				}
			}
			else if(sequenceDef.getType().equals("2")) {
				if(!yearstr.equals(dataObj.getValue("year"))) {
					sqlstr +=(" year='"+yearstr+"',month='0',day='0',");
					nextno = newPeriod(dataObj, yearstr, monthstr, daystr);
				}
			}
			//check pass
			sqlstr +=(" currentno="+nextno+" where defid='"+sequenceDef.getId()+"'");
			System.out.println(sqlstr);
			logger.info(sqlstr);
			dbBean.executeUpdate(sqlstr);
		}

		// format sequence
		if(sequenceDef.getPrefix()!=null&&sequenceDef.getPrefix().length()>0) {
			sequence = sequenceDef.getPrefix();
		}
		// The date part is read from dataObj, which newPeriod has moved to the current date when a
		// restart happened.
		if(sequenceDef.getType().equals("4")) {
			sequence+= (dataObj.getValue("year")+dataObj.getValue("month")+ dataObj.getValue("day"));
		}
		else if(sequenceDef.getType().equals("3")) {
			sequence+= (dataObj.getValue("year")+dataObj.getValue("month"));
		}
		else if(sequenceDef.getType().equals("2")) {
			sequence+= dataObj.getValue("year");
		}
		// The counter comes from dataObj, not from nextno. E.g. type 3 with length 4 and
		// currentno 12 gives prefix + year + month + 0012.
		sequence+=integerToString(Integer.parseInt(dataObj.getValue("currentno")), sequenceDef.getLength());
		
		if(sequenceDef.getPostfix()!=null&&sequenceDef.getPostfix().length()>0) {
			sequence += sequenceDef.getPostfix();
		}
		
		return sequence;
	}

}
