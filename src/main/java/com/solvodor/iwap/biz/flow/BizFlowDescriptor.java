package com.solvodor.iwap.biz.flow;

import com.solvodor.iwap.presentation.ViewDefiniens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类封装了业务流程构建器所构造的业务流程对象集合。
 */
public class BizFlowDescriptor {
	
	//该业务处理流程所需要的配置信息
	private List inputDataFieldDefiniens;
	
	//业务处理缺省页面映射
	private Map<String,ViewDefiniens> viewDefiniensMap;
	
	//该业务处理流程的流程步骤集合。
	private List<BaseBizAction>	actions;

	//按步骤id索引的流程步骤。
	private Map<String,BaseBizAction>	actionMap = new HashMap<String,BaseBizAction>() ;
		
	//按起始步骤id索引的步骤连接信息。
	private Map<String,List<FlowConnection>> connections	= new HashMap<String,List<FlowConnection>>() ;
	
	//该业务处理流程的步骤描述集合。
	private List<BizActionDescriptor>	bizActionDesc;
	
	//按步骤id索引的步骤描述。
	private Map<String,BizActionDescriptor> bizActionMapDesc	= new HashMap<String,BizActionDescriptor>() ;

	//业务处理流程Id
	private String bizFlowId;
	
	//业务处理流程的起始步骤
	private String startAction;
	
	//业务处理名称
	private String bizFlowName;
	
	/**
	 * @return the bizFlowName
	 */
	public String getBizFlowName() {
		return bizFlowName;
	}

	/**
	 * @param bizFlowName the bizFlowName to set
	 */
	public void setBizFlowName(String bizFlowName) {
		this.bizFlowName = bizFlowName;
	}

	/**
	 * 设置流程处理Id
	 * @param String bizFlowId
	 */
	public void setBizFlowId(String bizFlowId){
		this.bizFlowId = bizFlowId ;
	}
	
	/**
	 * 获取流程处理Id
	 * @return String bizFlowId
	 */
	public String getBizFlowId(){
		return this.bizFlowId ;
	}
	
	/**
	 * 设置流程第一步
	 * @param String startAction
	 */
	public void setStartAction(String startAction){
		this.startAction = startAction ;
	}
	
	/**
	 * 获取流程第一步的步骤id
	 * @return String startAction
	 */
	public String getStartAction(){
		return this.startAction ;
	}
	
	/**
	 * 设置输入参数对应用的用户自定义类型配置
	 * @param List inputDataFieldDefiniens
	 */
	public void setInputDataFieldDefiniens(List inputDataFieldDefiniens){
		this.inputDataFieldDefiniens = inputDataFieldDefiniens ;
	}
	
	/**
	 * 取得输入参数对应用的用户自定义类型配置
	 * @return List inputDataFieldDefiniens
	 */
	public List getInputDataFieldDefiniens(){
		return this.inputDataFieldDefiniens ;
	}
	
	/**
	 * 设置流程处理缺省页面配置
	 * @param Map viewDefiniensMap
	 */
	public void setViewDefiniensMap(Map viewDefiniensMap){
		this.viewDefiniensMap = viewDefiniensMap ;
	}
	
	/**
	 * 取得流程处理缺省页面配置
	 * @return Map viewDefiniensMap 
	 */
	public Map<String,ViewDefiniens> getViewDefiniensMap(){
		return this.viewDefiniensMap;
	}

	/**
	 * 设置流程中的动作集合
	 * 流程结构由动作定义及动作间连接组成
	 * 
	 * @param List actions
	 */
	public void setActions(List actions){
		// Stores the list only; getBizAction finds only actions registered through addAction.
		this.actions = actions;
	}
	
	/**
	 * 获取该业务处理流程所有的步骤。
	 * 
	 * @return List 业务处理流程对应的所有的步骤
	 */
	public List<BaseBizAction>  getActions(){
		return this.actions;
	}
	
	/**
	 * 获取该业务处理流程所有的步骤定义描述
	 * 
	 * @return List
	 */
	public List<BizActionDescriptor>  getBizActionDesc(){
		return this.bizActionDesc;
	}
	
	/**
	 * Stores the list only; getBizActionDesc(String) finds only descriptors added through
	 * addBizActionDesc.
	 */
	public void setBizActionDesc(List<BizActionDescriptor> bizActionDesc){
		this.bizActionDesc = bizActionDesc;
	}

	/**
	 * 增加动作到流程中
	 * 
	 * @param String id
	 * @param BaseBizAction action
	 */	
	public void addAction(String id, BaseBizAction action){
		// A repeated id replaces the earlier action.
		actionMap.put(id,action);
	}
	
	
	/**
	 * 通过ActionId获取动作
	 * 
	 * @return BaseBizAction 
	 */
	public BaseBizAction getBizAction(String id){
		// Returns null for an unknown id.
		return actionMap.get(id);
	}
	

	
	/**
	 * 增加动作连接信息到集合中
	 * 
	 * @param String from
	 * @param FlowConnection conn
	 */
	public void addConnection( String from, FlowConnection conn){
		// Connections from one action keep insertion order, and that is the order
		// executeConnection tries them.
		if ( connections.get(from) != null){
			connections.get(from).add(conn);
		}else{        
			List<FlowConnection> list = new ArrayList<FlowConnection>();
			list.add(conn);
			connections.put(from,list);
		}
	}
	
	/**
	 * 获取某个具体的动作的所有的连接信息
	 * 
	 * @param String actionId
	 * 
	 * @return List
	 */
	public List<FlowConnection> getActionConnection(String actionId){
		// Returns null, not an empty list, for an action with no outgoing connections. Callers
		// treat null as the end of a branch.
		return connections.get(actionId);
	}
	
	/**
	 * 增加动作描述到流程中
	 * 
	 * @param actionId 动作ID
	 * @param desc 动作描述
	 */	
	public void addBizActionDesc(String actionId, BizActionDescriptor desc){
		// A repeated id replaces the earlier descriptor.
		bizActionMapDesc.put(actionId,desc);
	}
	
	
	/**
	 * 通过ActionId获取动作描述
	 * 
	 * @return BizActionDescriptor
	 */
	public BizActionDescriptor getBizActionDesc(String actionId){
		return  bizActionMapDesc.get(actionId);
	}

}
