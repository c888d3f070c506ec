/*
 * Tests WSDLParserImpl on local WSDL files under src/test/resources/wsdl. Library.wsdl is used for
 * the service facts and a first set of types. Types.wsdl is used for complex and simple types
 * spread over several schemas and their imports. Tests that list types call getSchemasFromWsdl
 * before asking for the lists.
 */
package net.dalrero.webservices.utils.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.dalrero.webservices.utils.WSDLParser;

import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeUnion;
import org.junit.Test;

public class WSDLParserImplTest {

	private static final String LIBRARY = "http://library.example.org/";

	@Test
	public void describesTheService() throws Exception {
		WSDLParser parser = new WSDLParserImpl("src/test/resources/wsdl/Library.wsdl");
		// findBooks must be the first operation listed.
		assertEquals("findBooks", parser.getOperationsFromWSDL().get(0).getName());
		assertEquals(1, parser.getPorts().size());
		assertEquals("LibraryService", parser.getServicename());
		assertEquals(new QName(LIBRARY, "LibraryService"), parser.getServiceQname());
		assertEquals("http://api.bioinfo.no/services/Library", parser.getServiceEndpoint().toString());
		assertEquals(LIBRARY, parser.getTargetNameSpace());
		assertEquals(LIBRARY, parser.getTargetNameSpaceFromSchema());
		// A WSDL file that does not exist gives null here, not an exception.
		assertNull(parser.readInWsdl("src/test/resources/wsdl/Missing.wsdl"));
	}

	@Test
	public void listsTheSchemaTypes() throws Exception {
		WSDLParser parser = new WSDLParserImpl("src/test/resources/wsdl/Library.wsdl");
		parser.getSchemasFromWsdl();
		// The StringBuffer is passed empty, and its contents are never checked.
		List<ComplexTypeWrapper> complexTypes = parser.getListOfComplexTypes(new StringBuffer());
		// Pins the order as well as the names: FindBooks, Tag, FindBooksRequest,
		// FindBooksRequestResponse. Any change in traversal order fails this test.
		assertEquals("[{" + LIBRARY + "}FindBooks, {" + LIBRARY + "}Tag, {" + LIBRARY + "}FindBooksRequest, {"
				+ LIBRARY + "}FindBooksRequestResponse]", names(complexTypes).toString());
		ComplexTypeWrapper findBooks = complexTypes.get(0);
		// FindBooks has five children counted as arbitrary, one complex child named tag, and lang
		// as its first attribute.
		assertEquals(5, findBooks.getArbitraryChildElements().size());
		assertEquals("tag", findBooks.getComplexChildElements().get(0).getName().toString());
		assertEquals("lang", findBooks.getAttributes().get(0).getName());
		// The third wrapper, FindBooksRequest, reports FindBooks as its schema type.
		assertEquals(new QName(LIBRARY, "FindBooks"), complexTypes.get(2).getSchemaType());

		// The first simple type listed in Library.wsdl is format, whose default is hardcover.
		SimpleTyperWrapper format = parser.getListOfSimpleTypes(new StringBuffer()).get(0);
		assertEquals("hardcover", format.getDefaultValue());
		assertTrue(parser.getSimpleTypeContent(format.getSimpleType(), new StringBuffer())
				instanceof XmlSchemaSimpleTypeRestriction);

		XmlSchemaComplexType type = findBooks.getComplexElement();
		List<XmlSchemaElement> sequence = parser.getXmlSchemaElementsFromSeq(
				(XmlSchemaSequence) parser.getXmlSchemaParticleFromElement(type));
		assertEquals("format", sequence.get(2).getName());
	}

	@Test
	public void keepsEverySchemaOfTheTypesSectionAndTheirImports() throws Exception {
		WSDLParser parser = new WSDLParserImpl("src/test/resources/wsdl/Types.wsdl");
		assertEquals(3, parser.getSchemasFromWsdl().size());
		// The second call must give the same three schemas, so repeating the call must not add
		// them again.
		assertEquals(3, parser.getSchemasFromWsdl().size());
		List<ComplexTypeWrapper> complexTypes = parser.getListOfComplexTypes(new StringBuffer());
		// Types from the imported schema come first, then those of urn:first, then those of
		// urn:second.
		assertEquals("[{urn:imported}Imported, {urn:first}Price, {urn:first}Address, {urn:second}Order, "
				+ "{urn:second}RushOrder, {urn:second}Stamp]", names(complexTypes).toString());
		// A simple-content extension's attributes, and the children of an all group.
		assertEquals("currency", complexTypes.get(1).getAttributes().get(0).getName());
		// Address's two children come from an all group.
		assertEquals(2, complexTypes.get(2).getArbitraryChildElements().size());
		// A choice in a sequence is passed over; complex-content derivations give their attributes.
		ComplexTypeWrapper order = complexTypes.get(3);
		assertEquals(1, order.getArbitraryChildElements().size());
		assertEquals(1, parser.getXmlSchemaElementsFromSeq((XmlSchemaSequence) order.getComplexElement().getParticle()).size());
		assertEquals("by", complexTypes.get(4).getAttributes().get(0).getName());
		assertEquals("on", complexTypes.get(5).getAttributes().get(0).getName());
	}

	@Test
	public void givesSimpleTypesTheirDefaultAndContent() throws Exception {
		WSDLParser parser = new WSDLParserImpl("src/test/resources/wsdl/Types.wsdl");
		parser.getSchemasFromWsdl();
		List<SimpleTyperWrapper> simpleTypes = parser.getListOfSimpleTypes(new StringBuffer());
		List<String> defaults = new ArrayList<String>();
		for (SimpleTyperWrapper simple : simpleTypes) {
			defaults.add(simple.getName().getLocalPart() + "=" + simple.getDefaultValue());
		}
		// Four simple types, in this order. Sizes and Code have no default, so getDefaultValue
		// gives null and the string shows "null".
		assertEquals("[Size=S, colour=red, Sizes=null, Code=null]", defaults.toString());
		// getSimpleTypeContent returns the content node itself: a list for Sizes here, a union for
		// Code, and a restriction for format in Library.wsdl.
		assertTrue(parser.getSimpleTypeContent(simpleTypes.get(2).getSimpleType(), new StringBuffer())
				instanceof XmlSchemaSimpleTypeList);
		assertTrue(parser.getSimpleTypeContent(simpleTypes.get(3).getSimpleType(), new StringBuffer())
				instanceof XmlSchemaSimpleTypeUnion);
	}

	/**
	 * Collects each wrapper's QName in list order. The list's toString gives the bracketed,
	 * comma-separated form the assertions compare, with each QName printed as {namespace}local.
	 */
	private static List<QName> names(List<ComplexTypeWrapper> wrappers) {
		List<QName> names = new ArrayList<QName>();
		for (ComplexTypeWrapper wrapper : wrappers) {
			names.add(wrapper.getName());
		}
		return names;
	}
}
