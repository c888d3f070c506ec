/*
 * JUnit 3 test case that builds a WSDL parser over a remote WSDL document and checks what it
 * reports: counts of operations, ports, schemas, complex and simple types, and the target
 * namespaces and service endpoint. setUp creates a fresh parser before each test, so every test
 * needs the network.
 */
package net.dalrero.webservices.utils.tests;

import java.util.List;

import junit.framework.TestCase;

import net.dalrero.webservices.utils.WSDLParser;
import net.dalrero.webservices.utils.impl.ComplexTypeWrapper;
import net.dalrero.webservices.utils.impl.WSDLParserImpl;

import org.apache.ws.commons.schema.XmlSchemaAttribute;

public class WsdlpParserTest extends TestCase {
	
	private String echoService = "wsdl/EchoService.wsdl";
	private String jaspar02    = "http://api.bioinfo.no/wsdl/Jaspar_webservice_0.2.wsdl";
	private String mrsws       = "http://mrs.cmbi.ru.nl/wsdl/mrsws.wsdl";
	private WSDLParser parser  = null;
	
	/**
	 * Runs before each test method, so no parser state carries over between tests.
	 */
	protected void setUp(){
	  try {
		  // If construction throws, each test fails with the exception's message.
		  this.parser = new WSDLParserImpl(this.mrsws);
		  
	} catch (Exception e) {
		fail(e.toString());
	}
	  // Running the schema check here means every test also fails unless the parsed WSDL yields
	  // exactly one schema.
	  testGetSchemasFromWsdl();
	}
	
	public void testReadInWsdl() {
	    assertNotNull(parser.getWsdl());
	}
	
	public void testGetOperations(){
		// Expected counts are fixed to the contents of the WSDL that setUp loads.
		int op = 10;
		assertEquals(op, this.parser.getOperationsFromWSDL().size());
	}
	
	public void testGetPorts(){
		int ports = 1;
		assertEquals(ports, this.parser.getPorts().size());
	}
	
	public void testGetSchemasFromWsdl(){
		int schemas = 1;
		try {
			assertEquals(schemas, this.parser.getSchemasFromWsdl().size());
		} catch (Exception e) {
			fail(e.toString());
		}
	}
	
	public void testGetComplexTypes() {
	  int complexTypes = 24;
	  // A new buffer is passed on each call and its contents are never checked.
	  assertEquals(complexTypes, this.parser.getListOfComplexTypes(new StringBuffer()).size());
	}
	
	public void testGetAttributesFromChildElement() {
		int expected = 0;
		
		// Uses the first complex type, so this test throws if the list is empty.
		ComplexTypeWrapper wrapper = this.parser.getListOfComplexTypes(new StringBuffer()).get(0);
		List<XmlSchemaAttribute> attributes = this.parser.gettAttributesFromSchemaElement(wrapper.getComplexElement(), new StringBuffer());
		assertEquals(expected, attributes.size());
	}
	
	public void testgetListOfSimpleTypes() {
		int listSize = 3;
		int size = this.parser.getListOfSimpleTypes(new StringBuffer()).size();
		assertEquals(listSize, size);
	}
	public void testGetNameSpace() {
		String nameSpace = "http://mrs.cmbi.ru.nl/mrsws/search/mrsws_search.wsdl";
		assertEquals(nameSpace, this.parser.getTargetNameSpace());
	}
	public void testGetTargetNameSpaceFromSchema() {
		String nameSpace = "http://mrs.cmbi.ru.nl/mrsws/search";
		assertEquals(nameSpace, this.parser.getTargetNameSpaceFromSchema());
	}
	public void testGetServiceEnpoint() {
		
		String endpoint = "http://mrs.cmbi.ru.nl/mrsws/search";
		// The endpoint object is compared through its toString form.
		assertEquals(endpoint, this.parser.getServiceEndpoint().toString());
	}
}
