/*
 * Reads a WSDL document into a javax.wsdl Definition and answers questions about it: its services,
 * ports, operations, endpoint and the XML Schemas in its types section. The constructor loads the
 * definition into the wsdl field, which the lookup methods then read. getSchemasFromWsdl fills the
 * schemalist field, and it must run before getListOfSimpleTypes or getListOfComplexTypes, because
 * both walk that list. Complex types become ComplexTypeWrapper objects through getComplexType, and
 * simple types and simple-typed elements become SimpleTyperWrapper objects. Most service lookups
 * use only the first service that the services map yields.
 */
package net.dalrero.webservices.utils.impl;

import com.ibm.wsdl.extensions.schema.SchemaImpl;
import com.ibm.wsdl.extensions.schema.SchemaImportImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import net.dalrero.webservices.utils.WSDLParser;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAll;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaContent;
import org.apache.ws.commons.schema.XmlSchemaContentModel;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaEnumerationFacet;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaObjectCollection;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentExtension;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeUnion;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.w3c.dom.Element;

public class WSDLParserImpl implements WSDLParser {
	
	private List<ComplexTypeWrapper> complexList = new ArrayList<ComplexTypeWrapper>();
	
	/**
	 * Set by the constructor and replaced by readInWsdl; the service, port, operation and schema
	 * lookups read it.
	 */
	private Definition wsdl =null;
	
	/**
	 * Filled by getOperationsFromWSDL, which adds to this list and returns the same list object.
	 */
	private List<Operation> operationList = new LinkedList<Operation>();
	
	/**
	 * Filled by getPorts, which adds to this list and returns the same list object.
	 */
	private List<Port> portList = new LinkedList<Port>();

	
	/**
	 * Holds imported schemas ahead of the schema that imports them; the simple and complex type
	 * listings walk it as it stands.
	 */
	private List<XmlSchema> schemalist = new LinkedList<XmlSchema>();
	
	public List<XmlSchema> getSchemalist() {
		return schemalist;
	}
	public void setSchemalist(List<XmlSchema> schemalist) {
		this.schemalist = schemalist;
	}
	public Definition getWsdl() {
		return wsdl;
	}
	public void setWsdl(Definition wsdl) {
		this.wsdl = wsdl;
	}

	public List<ComplexTypeWrapper> getComplexList() {
		return complexList;
	}
	public void setComplexList(List<ComplexTypeWrapper> complexList) {
		this.complexList = complexList;
	}

	/**
	 * Loads the definition at wsdlLocation and follows imported documents. A WSDLException is
	 * rethrown as a plain Exception that carries only its message, without the original cause.
	 */
	public WSDLParserImpl(String wsdlLocation) throws Exception{
		try {
			WSDLFactory factory = WSDLFactory.newInstance();
			WSDLReader reader = factory.newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", true); //$NON-NLS-1$
			reader.setFeature("javax.wsdl.importDocuments", true); //$NON-NLS-1$
			// The context URI is null, so wsdlLocation is resolved on its own.
			wsdl = reader.readWSDL(null,wsdlLocation);
		} catch (WSDLException e) {
			
			throw new Exception(e.getMessage());
		}
	}
	
	
	/**
	 * Stores the reloaded definition in the wsdl field as well as returning it. On a WSDLException
	 * the error is printed and null is returned; the assignment never runs, so the field keeps the
	 * definition it had before.
	 */
	public Definition readInWsdl(String wsdlLocation) {
		try {
			WSDLFactory factory = WSDLFactory.newInstance();
			WSDLReader reader = factory.newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", true); //$NON-NLS-1$
			reader.setFeature("javax.wsdl.importDocuments", true); //$NON-NLS-1$
			wsdl = reader.readWSDL(null,wsdlLocation);

			return wsdl;
		} catch (WSDLException e) {
			System.out.println(e);
			return null;
		}
		}
	
	
	
	/**
	 * Parses each extensibility element of the types section with Apache XmlSchema. Example: a
	 * types section with inline schema A, which imports B, followed by inline schema C yields the
	 * list B, A, C.
	 */
	public List<XmlSchema> getSchemasFromWsdl(){

		Types types = wsdl.getTypes(); // Get global types. This is what we are looking for!
		List extensibilityElements = types.getExtensibilityElements();
		// Each call lists the WSDL's schemas anew, so a second call does not count them twice.
		schemalist = new LinkedList<XmlSchema>();
		for (int i = 0; i < extensibilityElements.size(); i ++) {

			// Each extensibility element must be a SchemaImpl; any other kind makes this cast
			// throw ClassCastException.
			SchemaImpl wsdlSchema = (SchemaImpl)extensibilityElements.get (i);
			 Element wsdlSchemaEl = wsdlSchema.getElement();
			 XmlSchemaCollection collection = new XmlSchemaCollection ();
			 // Relative schema locations are read beside the WSDL.
			 collection.setBaseUri(wsdl.getDocumentBaseURI());
			 // When a schema has imports, its imported schemas are added to schemalist. The
			 // schema itself is then appended after them.
			 if (!wsdlSchema.getImports().isEmpty()){ 
			  schemalist.addAll(getImportedSchemas(wsdlSchema));
			 
			 }
			  
			 XmlSchema schema = collection.read(wsdlSchemaEl);

			 schemalist.add(schema);

			}
		return schemalist;
	}
	
	/**
	 * Rebuilds schemalist first, so it can be called on its own. With the list B, A, C from the
	 * example in getSchemasFromWsdl, it returns C's namespace.
	 */
	public String getTargetNameSpaceFromSchema(){
		getSchemasFromWsdl();
		// uses the schema that was read last, or gives null when there is none
		if(schemalist.size()==0)			
			return null;
		else
			return schemalist.get(schemalist.size()-1).getTargetNamespace();
	}

/**
 * Collects operations from every service, but only from the first port that each service's port
 * map yields, going through that port's binding and port type. A service with no ports makes
 * next() throw NoSuchElementException.
 */
public List<Operation> getOperationsFromWSDL() {
		
		Map services = wsdl.getServices();
		Collection serviceCol = services.values();
		Iterator serviceIterator = serviceCol.iterator();
		
		while (serviceIterator.hasNext()) {
			Service service = (Service) serviceIterator.next();

			Collection portCollection = service.getPorts().values();
			Port port = (Port) portCollection.iterator().next();
			List operations = port.getBinding().getPortType().getOperations();
			for (int i = 0; i < operations.size(); i++) {
				Operation operation = (Operation) operations.get(i);
				operationList.add(operation);
			}
		}
		return operationList;
	}

/**
 * Adds every port of the first service only. When the definition has no services, it returns null
 * and leaves portList untouched.
 */
public List<Port> getPorts(){
	
	Map services = wsdl.getServices();
	Collection serviceCol = services.values();
	Iterator serviceIterator = serviceCol.iterator();
	
	if (serviceIterator.hasNext()) {
		Service service = (Service) serviceIterator.next();
		Collection portCollection = service.getPorts().values();
		Iterator portIterator = portCollection.iterator();
		while (portIterator.hasNext()) {
			Port port = (Port) portIterator.next();
			portList.add(port);
		}
	}
	else{
		return null;
	}
	return portList;
}


	/**
	 * When the type has a content model, only the attributes of its simple or complex content
	 * extension or restriction are returned, not those declared directly on the type.
	 */
	public List<XmlSchemaAttribute> gettAttributesFromSchemaElement(
			XmlSchemaComplexType element,StringBuffer stringAttributeBuffer){
		List<XmlSchemaAttribute> attributeList = new ArrayList<XmlSchemaAttribute>();
		// The type's own attributes; these are used when the type has no content model.
		XmlSchemaObjectCollection attributes = element.getAttributes();
		Iterator attributeIterator = attributes.getIterator();
		XmlSchemaContentModel model= element.getContentModel();
		XmlSchemaAttribute attr= null;
		
		if(model != null){
			XmlSchemaContent content = model.getContent();
			if (content instanceof XmlSchemaSimpleContentExtension) {
				attributes = ((XmlSchemaSimpleContentExtension) content).getAttributes();
			} else if (content instanceof XmlSchemaSimpleContentRestriction) {
				attributes = ((XmlSchemaSimpleContentRestriction) content).getAttributes();
			} else if (content instanceof XmlSchemaComplexContentExtension) {
				attributes = ((XmlSchemaComplexContentExtension) content).getAttributes();
			} else if (content instanceof XmlSchemaComplexContentRestriction) {
				attributes = ((XmlSchemaComplexContentRestriction) content).getAttributes();
			}
			// When the content is none of the four kinds checked above, attributes still holds the
			// type's own attributes, so those are returned instead.
			attributeIterator=attributes.getIterator();
			while (attributeIterator.hasNext()) {
				attr =(XmlSchemaAttribute)  attributeIterator.next();
				attributeList.add(attr);
			}
			return attributeList;
		}else{
			while (attributeIterator.hasNext()) {
				attr =(XmlSchemaAttribute)  attributeIterator.next();
				attributeList.add(attr);
			}
		}
		return attributeList;
	}
	
	
	/**
	 * Parses every schema that the main schema's imports reference; each value in the imports map
	 * is a Vector of SchemaImportImpl. An import whose referenced schema is null is skipped.
	 */
	private List<XmlSchema> getImportedSchemas(SchemaImpl mainSchema){
		
		Map imports= mainSchema.getImports();
		Iterator it=imports.values().iterator();
		XmlSchema schema= null;
		List<XmlSchema> schemaList = new ArrayList<XmlSchema>();
		while(it.hasNext()){
		Vector importVector=(Vector)it.next();
		for(int i=0;i<importVector.size();i++){
		SchemaImportImpl importedSchema=(SchemaImportImpl)importVector.get(i);
		if(importedSchema.getReferencedSchema()!=null){
		Element importedSchemaEl=importedSchema.getReferencedSchema().getElement();
		// Unlike the collection in getSchemasFromWsdl, this one gets no base URI.
		XmlSchemaCollection collection= new XmlSchemaCollection();
		schema=collection.read(importedSchemaEl);
		schemaList.add(schema);
		}
		}
		}
		return schemaList;
	}

	
	/**
	 * Children are collected only for sequence and all groups. A sequence's nested groups and
	 * wildcards are passed over.
	 */
	private ComplexTypeWrapper getComplexType(XmlSchemaComplexType complexElement,StringBuffer outputBuffer){
		ComplexTypeWrapper wrapper= new ComplexTypeWrapper();
		wrapper.setComplexElement(complexElement);
		XmlSchemaObjectCollection attributes = complexElement.getAttributes();
		// An anonymous type gets no name here; getListOfComplexTypes then sets the name from the
		// type or from its element.
		if (complexElement.getName() != null) {
			
			 wrapper.setName(complexElement.getQName());

		}
		
		if (attributes != null) {
			List<XmlSchemaAttribute> attributeList = gettAttributesFromSchemaElement(
					complexElement,outputBuffer);
			wrapper.setAttributes(attributeList);
		} 
			if (complexElement.getParticle() instanceof XmlSchemaSequence) {

				XmlSchemaSequence seq = (XmlSchemaSequence) complexElement
						.getParticle();
				// getXmlSchemaElementsFromSeq passes over nested groups and wildcards.
				for (XmlSchemaElement schemaEL : getXmlSchemaElementsFromSeq(seq)) {
					wrapper.getArbitraryChildElements().add(schemaEL);
					
					XmlSchemaType nestedType = schemaEL
							.getSchemaType();
					// Only one level is wrapped: the child wrapper receives the nested type and
					// its attributes but not its own children, so deeper levels are reached
					// through its getComplexElement.
					if (nestedType instanceof XmlSchemaComplexType) {
						XmlSchemaComplexType nestedComplex = (XmlSchemaComplexType) nestedType;
						ComplexTypeWrapper complexType = new ComplexTypeWrapper();
						complexType.setComplexElement(nestedComplex);
						complexType.setName(schemaEL.getQName());
						attributes = nestedComplex
								.getAttributes();
						if (attributes != null) {
							List<XmlSchemaAttribute> attributeList = gettAttributesFromSchemaElement(
									nestedComplex,outputBuffer);
							complexType.setAttributes(attributeList);

						}
						wrapper.getComplexChildElements().add(complexType);
					}
				
				}
				
			} 
			// An all group holds only elements, so each item is cast to XmlSchemaElement directly.
			if (complexElement.getParticle() instanceof XmlSchemaAll) {
				XmlSchemaAll all = (XmlSchemaAll) complexElement
						.getParticle();

				XmlSchemaObjectCollection elementCollection = all.getItems();
				for (int i = 0; i < elementCollection.getCount(); i++) {
					XmlSchemaElement schemaEL = (XmlSchemaElement) elementCollection.getItem(i);
					wrapper.getArbitraryChildElements().add(schemaEL);
					XmlSchemaType nestedType = schemaEL
							.getSchemaType();
					if (nestedType instanceof XmlSchemaComplexType) {
						XmlSchemaComplexType nestedComplex = (XmlSchemaComplexType) nestedType;
						ComplexTypeWrapper complexType = new ComplexTypeWrapper();
						complexType.setComplexElement(nestedComplex);
						complexType.setName(schemaEL.getQName());
						attributes = nestedComplex.getAttributes();
						if (attributes != null) {
							List<XmlSchemaAttribute> attributeList = gettAttributesFromSchemaElement(
									nestedComplex,outputBuffer);
							complexType.setAttributes(attributeList);

						}
						wrapper.getComplexChildElements().add(complexType);
					}
				

				}

			}
		
		return wrapper;
	}
	
	/**
	 * Returns the content only when it is a list, restriction or union, and null for anything
	 * else, including a type with no content. List and union contents are also printed to standard
	 * output.
	 */
	public XmlSchemaSimpleTypeContent getSimpleTypeContent(XmlSchemaSimpleType element,StringBuffer outputBuffer){
		XmlSchemaSimpleTypeContent content = element
		.getContent();
		if (content instanceof XmlSchemaSimpleTypeList) {
			System.out.println("List"); //$NON-NLS-1$
			return content;
		} else if (content instanceof XmlSchemaSimpleTypeRestriction) {
			return content;
		}
		else if (content instanceof XmlSchemaSimpleTypeUnion) {
			System.out.println("union"+content); //$NON-NLS-1$
			return content;
		}
	
		return null;
	}
	
	/**
	 * Walks the top-level items of each schema in schemalist. Named simple types are listed under
	 * their own QName, and top-level elements of simple type under the element's QName.
	 */
	public  List<SimpleTyperWrapper> getListOfSimpleTypes(StringBuffer stringBuffSimple){
		
		List<SimpleTyperWrapper> simpleTypeList = new ArrayList<SimpleTyperWrapper>();
		for (XmlSchema schema : schemalist) {
		
		XmlSchemaObjectCollection schemaItems = schema
		.getItems();
		Iterator xmlschemaObjects = schemaItems.getIterator();
		while (xmlschemaObjects.hasNext()) {
		XmlSchemaObject schemaObject = (XmlSchemaObject) xmlschemaObjects
		.next();
		XmlSchemaSimpleType simple = null;
		if (schemaObject instanceof XmlSchemaSimpleType) {
			boolean defaultValueSet = false;
			 simple = (XmlSchemaSimpleType) schemaObject;
			SimpleTyperWrapper simpleType = new SimpleTyperWrapper(null,simple.getQName());
			simpleType.setSimpleType(simple);
			simpleTypeList.add(simpleType);
			 XmlSchemaSimpleTypeContent content = getSimpleTypeContent(simple,new StringBuffer());
				if (content instanceof XmlSchemaSimpleTypeRestriction) {
					if(!defaultValueSet){
				XmlSchemaSimpleTypeRestriction restriction = (XmlSchemaSimpleTypeRestriction) content;
				// the first enumeration value becomes the default value
				XmlSchemaObjectCollection facets = restriction.getFacets();
				// Only the first facet is checked. For a restriction whose enumerations are RED
				// then GREEN, the default is RED; if a length facet comes first, no default is set
				// even when enumerations follow.
				if (facets.getCount() > 0 && facets.getItem(0) instanceof XmlSchemaEnumerationFacet) {
						XmlSchemaEnumerationFacet facet=  (XmlSchemaEnumerationFacet)facets.getItem(0);
				simpleType.setDefaultValue(facet.getValue().toString());
				defaultValueSet=true;
				}
					}
					
				
				}
			
			
		}
		if (schemaObject instanceof XmlSchemaElement) {
			XmlSchemaElement el = (XmlSchemaElement) schemaObject;
			if (el.getSchemaType() instanceof XmlSchemaSimpleType) {
				simple = (XmlSchemaSimpleType) el.getSchemaType();
				
				SimpleTyperWrapper simpleType = new SimpleTyperWrapper(null,el.getQName());
				// Without a default attribute on the element, the default stays null as the
				// constructor set it.
				if(el.getDefaultValue()!=null){
				simpleType.setDefaultValue(el.getDefaultValue());
				}
				simpleType.setSimpleType(simple);
				System.out.println("ANme "+el.getName()+" qname/type "+el.getQName()+" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				simpleTypeList.add(simpleType);

			}
		}
		}
		
		}
		return simpleTypeList;
	}
	
	
	/**
	 * Lists named top-level complex types and top-level elements whose type is complex, each
	 * converted through getComplexType. Like getListOfSimpleTypes, it needs schemalist filled
	 * first.
	 */
	public List<ComplexTypeWrapper> getListOfComplexTypes(StringBuffer stringBuffComplex) {
		List<ComplexTypeWrapper> complexTypeList = new ArrayList<ComplexTypeWrapper>();
		for (XmlSchema schema : schemalist) {
			
			XmlSchemaObjectCollection schemaItems = schema.getItems();
			Iterator xmlschemaObjects = schemaItems.getIterator();
			while (xmlschemaObjects.hasNext()) {
				XmlSchemaObject schemaObject = (XmlSchemaObject) xmlschemaObjects
						.next();
				
				if (schemaObject instanceof XmlSchemaComplexType) {
					XmlSchemaComplexType  el= (XmlSchemaComplexType) schemaObject;		
							ComplexTypeWrapper com = getComplexType(el,stringBuffComplex);
							// Replaces any name that getComplexType set, so an entry built from a
							// named type carries the type's QName.
							com.setName(el.getQName());							
							complexTypeList.add(com);
				}
				if (schemaObject instanceof XmlSchemaElement) {
					XmlSchemaElement el = (XmlSchemaElement) schemaObject;
					if (el.getSchemaType() instanceof XmlSchemaComplexType) {
						XmlSchemaComplexType complex = (XmlSchemaComplexType) el
								.getSchemaType();
						ComplexTypeWrapper com = getComplexType(complex,stringBuffComplex);
						// The schema type name is present only when the element refers to a named
						// type, so an element with an anonymous complex type leaves schemaType
						// null.
						if(el.getSchemaTypeName()!=null){
						com.setSchemaType(el.getSchemaTypeName());
						}
						// The element's QName replaces the type's name, so a wrapper built from an
						// element is listed under the element's name.
						com.setName(el.getQName());
						complexTypeList.add(com);

					}
				}

			}

		}
		return complexTypeList;
	}
	
	/**
	 * Only the sequence's elements are returned; nested groups and wildcards are passed over.
	 */
	public List<XmlSchemaElement> getXmlSchemaElementsFromSeq(
			XmlSchemaSequence sequence) {
		List<XmlSchemaElement>elements = new LinkedList<XmlSchemaElement>();
		XmlSchemaObjectCollection sequenceList = sequence.getItems();
		Iterator seqIterator = sequenceList.getIterator();
		while (seqIterator.hasNext()) {
			Object sequenceItem = seqIterator.next();
			if (sequenceItem instanceof XmlSchemaElement) {
				elements.add((XmlSchemaElement) sequenceItem);
			}
		}
		return elements;
	}
	
	/**
	 * The definition's own target namespace, which can differ from that of a contained schema;
	 * getTargetNameSpaceFromSchema returns the schema's.
	 */
	public String getTargetNameSpace(){
		
		return wsdl.getTargetNamespace();
	}
	
	/**
	 * Takes the first service and its first port, then reads that port's first extensibility
	 * element as a SOAPAddress; any other kind of element there makes the cast throw
	 * ClassCastException. A location that is not a valid URL prints the stack trace and yields
	 * null.
	 */
	public URL getServiceEndpoint(){
		
		Map services = wsdl.getServices();
		Collection serviceCollection = services.values();
		Service service = (Service) serviceCollection.iterator().next();
		Port port = (Port) service.getPorts().values().iterator().next();
		List list = port.getExtensibilityElements();
		SOAPAddress address = (SOAPAddress) list.get(0);
		try{
			URL endPoint= new URL(address.getLocationURI());
			System.out.println(endPoint.getPath());
			return endPoint;
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * Gives only the local part of the first service's QName; getServiceQname returns the full
	 * name, namespace included.
	 */
	public String getServicename(){
		
		Map services = wsdl.getServices();
		Collection serviceCollection = services.values();
		Service service = (Service) serviceCollection.iterator().next();
		return service.getQName().getLocalPart();
	}

	
/**
 * Returns the type's particle as stored, or null when the type declares none.
 */
public XmlSchemaParticle getXmlSchemaParticleFromElement( XmlSchemaComplexType complexElement
	){
return complexElement.getParticle();	
}
	
public QName getServiceQname(){
		Map services = wsdl.getServices();
		Collection serviceCollection = services.values();
		Service service = (Service) serviceCollection.iterator().next();
		return service.getQName();
	}							
	
	}
