package com.solvodor.iwap.persistence;

/**
 * 数据元对象，DataObject 可携带它描述自身的数据结构
 */
public class MetaDataObject {

}
