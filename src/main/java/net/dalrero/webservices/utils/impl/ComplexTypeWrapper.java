/*
 * Holds one complex schema type together with what was collected from it: the qualified name it is
 * listed under, the name of a referenced schema type, its attributes and the element children of
 * its sequence or all group. Children whose type is complex are also wrapped, in
 * complexChildElements. The list getters return the live lists, so callers add children directly
 * through them.
 */
package net.dalrero.webservices.utils.impl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;

public class ComplexTypeWrapper {
private QName name = null;
	
	/**
	 * Name of the named type that an element refers to; it stays null when the type is anonymous
	 * or when the wrapper was built straight from a type.
	 */
	private QName schemaType = null;
	
private List<XmlSchemaAttribute> attributes = new ArrayList<XmlSchemaAttribute>();
	
	private List<ComplexTypeWrapper> complexChildElements = new LinkedList<ComplexTypeWrapper>();
	
	private List<XmlSchemaSimpleType> simpleChileElements = new LinkedList<XmlSchemaSimpleType>();
	

	private List<XmlSchemaElement> arbitraryChildElements = new LinkedList<XmlSchemaElement>();
	public List<XmlSchemaElement> getArbitraryChildElements() {
		return arbitraryChildElements;
	}
	
	public List<XmlSchemaSimpleType> getSimpleChileElements() {
		return simpleChileElements;
	}
	public List<ComplexTypeWrapper> getComplexChildElements() {
		return complexChildElements;
	}
	public void setComplexChildElements(
			List<ComplexTypeWrapper> complexChildElements) {
		this.complexChildElements = complexChildElements;
	}
	public QName getSchemaType() {
		return schemaType;
	}
	public void setSchemaType(QName schemaType) {
		this.schemaType = schemaType;
	}
	private XmlSchemaComplexType complexElement = null;
	

	public QName getName() {
		return name;
	}
	public void setName(QName name) {
		this.name = name;
	}
	
	public List<XmlSchemaAttribute> getAttributes() {
		return attributes;
	}
	public void setAttributes(List<XmlSchemaAttribute> attributes) {
		this.attributes = attributes;
	}
	
	public XmlSchemaComplexType getComplexElement() {
		return complexElement;
	}
	public void setComplexElement(XmlSchemaComplexType complexElement) {
		this.complexElement = complexElement;
	}

}
