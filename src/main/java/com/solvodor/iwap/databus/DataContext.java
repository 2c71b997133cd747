/*
 * Holds objects in insertion order and makes each one reachable by name. The objects list holds
 * the values, elementMap maps name to index and keyMap maps index to name. addObject appends to
 * all three. removeObject deletes from the list and shifts the later indices in both maps down by
 * one, so the maps stay aligned with the list positions.
 */
package com.solvodor.iwap.databus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按名称存放对象的数据容器
 */
public class DataContext {
  private final Log logger = LogFactory.getLog( getClass() );
  private Map elementMap; // id= index
  private Map keyMap; // index=id
  private List objects;

  public DataContext() {
    elementMap = Collections.synchronizedMap( new HashMap() );
    keyMap = Collections.synchronizedMap( new HashMap() );
    objects = Collections.synchronizedList( new ArrayList() );
  }

  /**
   * 增加对象
   * 
   * @param name
   *            对象名称
   * @param obj
   *            对象
   * @throws InvalidParameterException
   *             当参数中名称null或空字串时产生
   */
  public void addObject(String name, Object obj)
      throws InvalidParameterException {
    if (name == null || (name.trim().length() == 0)) {
      throw new InvalidParameterException(
          "DataContext.addObject Error:Object name is null or empty string!");
    } else {
      // The list size before the add is the new index. Re-adding a name repoints it, while the
      // older object remains in the list.
      elementMap.put( name, new Integer( objects.size() ) );
      keyMap.put( new Integer( objects.size() ), name );
      objects.add( obj );
    }
  }

  /**
   * 根据名称删除对象
   * 
   * @param name
   *            待删除的对象名称
   * @return true-删除成功 false-对象不存在
   */
  public boolean removeObject(String name) {
    // Entries holding null count as absent, so removing them by name returns false.
    if (isObjectExist( name )) {
      Integer idx = (Integer) elementMap.get( name );

      // 从数据列表中删除待删除的对象
      objects.remove( idx.intValue() );
      // 从名称数组中删除该名称
      elementMap.remove( name );
      // 从索引数组中删除这个元素，同时修改后续索引
      for (int i = idx.intValue(); i < objects.size(); i++) {
        Integer curi = new Integer( i );
        Integer nexti = new Integer( i + 1 );

        String tmpN = (String) keyMap.get( nexti );
        keyMap.put( curi, tmpN );
        elementMap.put( tmpN, curi );
      }
      keyMap.remove( new Integer( objects.size() ) );

      return true;
    } else {
      return false;
    }
  }

  /**
   * 根据名称从容器中读取对象
   * 
   * @param name
   * @return
   */
  public Object getObject(String name) {
    Integer key = (Integer) elementMap.get( name );
    if (key != null) {
      return objects.get( key.intValue() );
    } else {
      return null;
    }
  }

  /**
   * 获取所有容器中的所有对象
   * 
   * @param name
   * @return
   */
  public List getAllObjects(String name) {
    // Returns the backing list itself, not a copy.
    return objects;
  }

  /**
   * 判断一个对象是否已经存在
   * 
   * @param name
   *            String
   * @return boolean
   */
  public boolean isObjectExist(String name) {
    try {
      Object obj = this.getObject( name );
      if (obj != null) {
        return true;
      }
      return false;
    } catch (ObjectNotFoundException e) {
      return false;
    }

  }

  /**
   * 当前容器中存放的对象总数
   * 
   * @return int
   */
  public int getSize() {
    return objects.size();
  }
}
