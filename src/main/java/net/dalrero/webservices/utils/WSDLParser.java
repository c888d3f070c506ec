/*
 * Declares the queries a WSDL reader offers over one loaded Definition, which getWsdl and setWsdl
 * expose and readInWsdl returns from a location string. From that definition it yields operations,
 * ports, the service name, QName and endpoint, the target namespace and the embedded XML schemas.
 * Helper methods drill into complex types, sequences and simple-type content, and the ones that
 * take a StringBuffer receive it from the caller alongside the schema object.
 */
package net.dalrero.webservices.utils;

import java.net.URL;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.xml.namespace.QName;

import net.dalrero.webservices.utils.impl.ComplexTypeWrapper;
import net.dalrero.webservices.utils.impl.SimpleTyperWrapper;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;

public interface WSDLParser {
 Definition getWsdl();

 void setWsdl(Definition wsdl);

 Definition readInWsdl(String wsdlLocation);

 /**
  * The sample client calls this and getPorts before it asks for the type lists.
  */
 List<XmlSchema> getSchemasFromWsdl();

 List<Operation> getOperationsFromWSDL();

 List<Port> getPorts();
 List<XmlSchemaAttribute> gettAttributesFromSchemaElement(XmlSchemaComplexType com,
   StringBuffer logger);

 XmlSchemaSimpleTypeContent getSimpleTypeContent(XmlSchemaSimpleType element,
   StringBuffer logger);

 List<SimpleTyperWrapper> getListOfSimpleTypes(StringBuffer logHolder);

 List<ComplexTypeWrapper> getListOfComplexTypes(StringBuffer logHolder);

 XmlSchemaParticle getXmlSchemaParticleFromElement(
   XmlSchemaComplexType xmlSchemaComplexType);

 List<XmlSchemaElement> getXmlSchemaElementsFromSeq(
   XmlSchemaSequence sequence);

 /**
  * Returns namespace for the wsdl
  */
  String getTargetNameSpace();

 /**
  * Retuns the most natural name space it can find in the wsdl
  */
  String getTargetNameSpaceFromSchema();

 URL getServiceEndpoint();

 String getServicename();

  QName getServiceQname();    
}
