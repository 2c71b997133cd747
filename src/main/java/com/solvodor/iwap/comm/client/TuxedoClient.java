package com.solvodor.iwap.comm.client;

import bea.jolt.JoltMessage;
import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;
import bea.jolt.JoltTransaction;

import com.solvodor.iwap.comm.CommClient;
import com.solvodor.iwap.comm.SendMessageBase;
import com.solvodor.ofpiwap.common.exception.BizException;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TypedString;

/**
 * Sends a string buffer to one Tuxedo service, whose name is the constructor argument, through the
 * WebLogic WTC connection factory.
 */
public class TuxedoClient implements CommClient{
	private static Logger log = Logger.getLogger(TuxedoClient.class);
	/**
	 * The service name of this client.
	 */
	private String _commParm = "";

	Context ctx;
	TuxedoConnection tuxedoConnection;

	public TuxedoClient(String commParm) {
		_commParm = commParm;
	}

	@Override
	public void closeSend() {
	}
	
	/**
	 * Each call uses the connection connectHost opened, or opens one, makes one tpcall and
	 * terminates it, so no connection outlives a single message.
	 */
	@Override
	public String commExecute(String message) {
		if (tuxedoConnection == null)
			init();
		return weblogic(message);
	}

	/**
	 * Returns the reply text; a failed call or connection is logged and raised as a BizException.
	 */
	private String weblogic(String message){
		String outStr="";
        try
        {
            TypedString data = new TypedString(message);
            // Throws NullPointerException if connectHost failed to get a connection; the catch
            // below raises it as a BizException.
            Reply reply = tuxedoConnection.tpcall(_commParm, data, 0);
            data = (TypedString)reply.getReplyBuffer();
             outStr=data.toString();
        }        
        catch (Exception e)
        {
        	log.error(e.getMessage());
        	throw new BizException("tuxedo-err-9970", "报文通讯错误!");
        }
        finally
        {
        	// Runs on both success and failure, so the connection is released even when tpcall throws.
        	disConnectHost();
        }
		return outStr;
	}
	
	 /**
	  * Private and never called here; it makes a fixed Jolt call and prints the output fields to
	  * standard output.
	  */
	 private void jolt(){
			JoltSessionAttributes sattr = null;
	        JoltRemoteService service = null;
	        JoltTransaction trans = null;
	        String userName = "";
	        String userPassword = "";
	        String appPassword = "";
	        String userRole = "";

	        sattr = new JoltSessionAttributes();

	        sattr.setString("APPADDRESS", "//127.0.0.1:9988");
	        sattr.setInt("IDLETIMEOUT", 300);
	        JoltSession session = new JoltSession(sattr, userName, userRole,
                    userPassword, appPassword);
	 
	        service = new JoltRemoteService("ITF_IBHSVC", session);

	        service.setStringItem("X_TRANS_CODE", 0 , "ITF_IBHT_ProdBusiTest");
	        service.setStringItem("BIPVER", 0 , "0100");
	        service.setStringItem("ACTIVITYCODE", 0 , "T2001101");
	        service.setStringItem("ACTIONCODE", 0 , "0");
	        service.setStringItem("ROUTETYPE", 0 , "00");
	        service.setStringItem("ROUTEVALUE", 0 , "000");
	        service.setStringItem("PROCID", 0 , "");
	        service.setStringItem("TRANSIDO", 0 , "");
	        service.setStringItem("TRANSIDH", 0 , "");
	        service.setStringItem("PROCESSTIME", 0, "20061218084532");
	        service.setStringItem("TRANSIDC", 0, "");
	        service.setStringItem("CUTOFFDAY", 0 , "");
	        service.setStringItem("OSNDUNS", 0 , "");
	        service.setStringItem("HSNDUNS", 0 , "");
	        service.setStringItem("CONVID", 0 , "");
	        service.setStringItem("TESTFLAG", 0 , "0");

	        service.call(null);
	        service.getDefinition();

	        JoltMessage jm = service.getOutputs();
	        // Splits the printed message text on a quote followed by a colon, so each printed
	        // piece starts at a field value.
	        String strPar[] = jm.toString().split("\":");
	        for (int i = 0; i < strPar.length; i++){
	        	System.out.println("item:"+strPar[i]);
	        }
	        session.endSession();
	 }


	/**
	 * On failure tuxedoConnection keeps its previous value, null unless a connection is still open.
	 */
	@Override
	public void connectHost() {
		try
        {
			ctx = new InitialContext();
            TuxedoConnectionFactory factory = (TuxedoConnectionFactory) ctx
                    .lookup("tuxedo.services.TuxedoConnection");
            tuxedoConnection = factory.getTuxedoConnection();
        }
        catch (Exception e)
        {
        	log.error(e.getMessage());
        	log.error("不能获得 get TuxedoConnectionFactory, lookup'tuxedo.services.TuxedoConnection'失败");
        }
		
	}

	@Override
	public void disConnectHost() {
		if (tuxedoConnection != null) {
            tuxedoConnection.tpterm();
            tuxedoConnection = null;
		}
	}

	@Override
	public SendMessageBase getSend() {
		// The class string has the form "class com.solvodor...TuxedoClient", not the bare class
		// name.
		return new SendMessageBase(this.getClass().toString());
	}

	@Override
	public void init() {
		connectHost();
	}

}
