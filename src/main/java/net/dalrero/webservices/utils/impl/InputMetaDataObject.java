/*
 * Pairs a qualified name with the qualified name of its schema type; the constructor sets both,
 * and either can be replaced later through its setter.
 */
package net.dalrero.webservices.utils.impl;

import javax.xml.namespace.QName;

public class InputMetaDataObject {
	
	public InputMetaDataObject(QName name,QName schemaType){
		this.name=name;
		this.schemaType=schemaType;
	}
	private QName name = null;
	private QName schemaType = null;
	public QName getName() {
		return name;
	}
	public void setName(QName name) {
		this.name = name;
	}
	public QName getSchemaType() {
		return schemaType;
	}
	public void setSchemaType(QName schemaType) {
		this.schemaType = schemaType;
	}
	
	
	

}
