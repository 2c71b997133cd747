/*
 * Collects one request's named values as DataElements in a DataContext. Lookups search four scopes
 * in a fixed order: result data, this DataContext, the session context if one is set, then the
 * application singleton. addElement appends a value to an existing element, or creates the element
 * and records its name. getElement splits dotted names and walks nested Maps. elementNames keeps
 * creation order, which getElementAt uses.
 */
package com.solvodor.iwap.databus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据传输总线，按结果、数据、会话、应用的顺序查找元素
 */
public class DataTransferBus {
  private final Log logger = LogFactory.getLog( getClass() );

  // 上下文DataContext对象
  private DataContext dataContext;
  // session上下文对象
  private SessionContext sessionCtx;
  //app上下文对象
  private ApplicationContext appCtx;
  // 结果上下文对象
  private ResultContext resultContext;

  /**
   * Names in the order their elements were first created. An element that receives more values is
   * not listed again.
   */
  private List<String> elementNames;

  public DataTransferBus() {
    elementNames = Collections.synchronizedList( new ArrayList() );
    dataContext = new DataContext();
    resultContext = new ResultContext();
    // The shared singleton is only fetched here, not loaded, so the application scope holds
    // whatever init last loaded.
    appCtx = ApplicationContext.getInstance();
  }

  private void addElement(DataElement element) throws InvalidParameterException {
    dataContext.addObject( element.getName(), element );
    this.addElementName( element.getName() );
  }

  private void addElementName(String name) {
    elementNames.add( name );
  }

  /**
   * 设置session上下文
   * 
   * @param session
   */
  public void setSessionCtx(SessionContext session) {
    sessionCtx = session;
  }

  /**
   * 添加元素
   * 
   * @param elementName
   *            元素名称
   * @param elementValue
   *            元素值
   * @throws InvalidParameterException
   *             名称为null或为空字串时引发
   */
  public void addElement(String elementName, Object elementValue)
      throws InvalidParameterException {
    // A null name throws NullPointerException at trim. A blank name trims to "", passes this
    // lookup, and is then rejected by DataContext.addObject with InvalidParameterException.
    if (dataContext.isObjectExist( elementName.trim() )) {
      // 如果elementName存在，则进行值的追加添加
      DataElement aElement = (DataElement) dataContext.getObject( elementName.trim() );
      aElement.setValue( elementValue );
    } else {

      DataElement aElement = new DataElement();
      // The stored name is trimmed, and so is the name looked up above, so " a" adds to "a".
      aElement.setName( elementName.trim() );
      aElement.setValue( elementValue );
      addElement( aElement );
    }
  }

  /**
   * 添加元素
   * 
   * @param elementName
   *            元素名称
   * @param elementValue
   *            元素值
   * @param idx
   *            添加到第idx个
   * @throws InvalidParameterException
   *             名称为null或为空字串时引发
   */
  public void addElement(String elementName, Object elementValue, int idx)
      throws InvalidParameterException {

    // idx applies only to an existing element. A new element takes the value as its first entry
    // whatever idx is.
    if (dataContext.isObjectExist( elementName.trim() )) {
      // 如果elementName存在， 则进行值的追加添加
      DataElement aElement = (DataElement) dataContext.getObject( elementName.trim() );
      aElement.setValue( elementValue, idx );
    } else {
      DataElement aElement = new DataElement();
      aElement.setName( elementName.trim() );
      aElement.setValue( elementValue );
      addElement( aElement );

    }
  }

  /**
   * 指定位置元素
   * 
   * @param idx
   *            指定的元素位置
   * @return 元素
   * @throws ObjectNotFoundException
   *             元素获取失败时引发
   */
  public DataElement getElementAt(int idx) throws ObjectNotFoundException {

    // A negative idx is not caught here and fails in the list's get.
    if (idx >= elementNames.size()) {
      throw new ObjectNotFoundException( "Element [" + idx
          + "]not found in DTB" );
    } else {
    	// Goes through every scope by name, so an equal key in the result data is found before the
    	// element added here.
    	return this.getElement( elementNames.get(idx) );
    }

  }

  /**
   * 获取指定元素
   * 
   * @param name
   *            待获取元素的名字，可用"."分隔访问Map中的嵌套值
   * @return 元素DataElement
   * @throws ObjectNotFoundException
   *             元素获取失败时引发
   */
  public DataElement getElement(String name) throws ObjectNotFoundException {
    DataElement element = null;
    String[] names = null;
    Object[] scopes = null;
    Map map = null;
    // A dotted name such as x.y.z is split into segments. The first segment is looked up in a
    // scope, and the later ones are read from nested Maps.
    if (name != null && name.indexOf( "." ) != -1) {
      names = name.split( "\\." );
    } else {
      names = new String[] { name };
    }
    // When no session is set, that slot is null and falls to the last branch, so the application
    // context is queried there as well.
    scopes = new Object[] { resultContext, dataContext, sessionCtx, appCtx };

    // The first scope that produces an element wins. Example for "x.y": the result data lacks "x",
    // so that scope yields nothing. The DataContext then holds Map {y=5} as the first value of
    // "x", which gives an element named "y" holding 5.
    for (int j = 0; j < scopes.length; j++) {
      Object o = scopes[j];
      map = null;
      for (int i = 0; i < names.length; i++) {

        Object obj = null;
        if (map == null && i == 0) {
          // getObject
          if (o instanceof ResultContext) {
            // getData also searches Maps nested inside the result data.
            obj = resultContext.getData( names[i] );
          } else if (o instanceof SessionContext) {
            if (sessionCtx != null) {
              obj = sessionCtx.getObject( names[i] );
            }
          } else if (o instanceof DataContext) {
            if(dataContext.getObject( names[i] )!=null){
            obj = ((DataElement) dataContext.getObject( names[i] )).getAllValues()
                .get( 0 );
              // A plain name with a value gives the element itself, with every value added; a
              // dotted path goes on from its first value.
              if (names.length == 1 && obj != null) {
                element = (DataElement) dataContext.getObject( names[i] );
                break;
              }
            }
          }else{
        	  obj= appCtx.getObject(names[i]);
          }
          // 说明取到的是实体，修改map的结构
          if (obj instanceof Map && i < names.length - 1) {
            map = (Map) obj;
          } else if (i == names.length - 1 && obj!=null) {
            element = new DataElement();
            element.setName( names[i] );
            element.setValue( obj );
          }
        } else {
          if (map == null) {
            break;
          }
          if (i == names.length - 1) {
            element = new DataElement();
            element.setName( names[i] );
            // The final segment yields an element even when the Map lacks the key; it then holds a
            // single null value, and the search stops at this scope.
            element.setValue( map.get( names[i] ) );
          } else {
            if ((map.get( names[i] ) instanceof Map)) {
              map = (Map) map.get( names[i] );
            } else {
              // A non-Map intermediate value ends this scope without a result, and the search
              // moves to the next scope.
              break;
            }
          }
        }
      }
      if (element != null) {
        break;
      }
    }
    return element;
  }

  /**
   * 获取DataTransferBus中所有的元素名称List
   * 
   * @return List
   */
  public List<String> getElementNames() {
    // Returns the live list, not a copy.
    return elementNames;
  }

  /**
   * 获取DataTransferBus的result上下文
   * 
   * @return ResultContext
   */
  public ResultContext getResultContext() {
    return resultContext;
  }

}
