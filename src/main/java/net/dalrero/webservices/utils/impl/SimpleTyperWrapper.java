/*
 * Pairs a simple schema type with the qualified name it is listed under and an optional default
 * value; the constructor sets the name and default, and the type is attached afterwards.
 */
package net.dalrero.webservices.utils.impl;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaSimpleType;

public class SimpleTyperWrapper {
	/**
	 * Null unless a default was found.
	 */
	private String defaultValue = null;
	private QName name = null;

	public QName getName() {
		return name;
	}

	public void setName(QName name) {
		this.name = name;
	}

	private XmlSchemaSimpleType simpleType = null;

	public XmlSchemaSimpleType getSimpleType() {
		return simpleType;
	}

	public void setSimpleType(XmlSchemaSimpleType simpleType) {
		this.simpleType = simpleType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public SimpleTyperWrapper(String defaultValue, QName name) {
		this.defaultValue = defaultValue;
		this.name = name;
	}
}
