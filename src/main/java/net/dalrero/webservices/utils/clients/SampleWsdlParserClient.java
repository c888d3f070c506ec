/*
 * Walks every operation of a WSDL loaded through WSDLParserImpl and builds a text report of the
 * structure of its input message. The parser first yields lists of complex and simple type
 * wrappers. Each input part is matched to a complex wrapper by element QName, and that wrapper's
 * arbitrary child elements are then described: their inline attributes, the referenced or named
 * simple type with its base type and enumeration values, and the referenced or named complex type
 * with its attributes and second-level children. All output collects in one StringBuffer that is
 * printed once at the end.
 */
package net.dalrero.webservices.utils.clients;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.xml.namespace.QName;

import net.dalrero.webservices.utils.impl.ComplexTypeWrapper;
import net.dalrero.webservices.utils.impl.SimpleTyperWrapper;
import net.dalrero.webservices.utils.impl.WSDLParserImpl;

import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaEnumerationFacet;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaObjectCollection;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;

public class SampleWsdlParserClient {
 /**
  * Linear search that returns the first wrapper whose name equals the QName, or null when none
  * matches; equals is called on the wrapper's name, so every wrapper name must be non-null, and a
  * null query never matches.
  */
 private static ComplexTypeWrapper findContextWrapperObject(
   List<ComplexTypeWrapper> elements, QName name) {
  for (Iterator<ComplexTypeWrapper> iterator = elements.iterator(); iterator
    .hasNext();) {
   ComplexTypeWrapper element = iterator.next();
   if (element.getName().equals(name)) {
    return element;
   }
  }
  return null;
 }

 /**
  * The same first-match linear search over simple type wrappers, returning null when the name is
  * absent.
  */
 private static SimpleTyperWrapper findSimpleTypeObject(
   List<SimpleTyperWrapper> elements, QName name) {
  for (Iterator<SimpleTyperWrapper> iterator = elements.iterator(); iterator
    .hasNext();) {
   SimpleTyperWrapper element = iterator.next();
   if (element.getName().equals(name)) {
    return element;
   }
  }
  return null;
 }

 /**
  * Any exception from loading or walking the WSDL propagates out of main.
  */
 public static void main(String[] args) throws Exception {
  String jaspar = "http://api.bioinfo.no/wsdl/Jaspar_webservice_0.2.wsdl";
  String mrsws = "http://mrs.cmbi.ru.nl/wsdl/mrsws.wsdl";
  WSDLParserImpl parser = new WSDLParserImpl(mrsws);
  parser.getSchemasFromWsdl();
  parser.getPorts();
  // Report buffer; each log argument below gets a fresh StringBuffer that is never read, so parser
  // messages are not shown.
  StringBuffer s = new StringBuffer();
  List<ComplexTypeWrapper> complexTypes = parser
    .getListOfComplexTypes(new StringBuffer());
  List<SimpleTyperWrapper> simpletypes = parser
    .getListOfSimpleTypes(new StringBuffer());
  List<Operation> operations = parser.getOperationsFromWSDL();
  for (Iterator<Operation> i = operations.iterator(); i.hasNext();) {
   Operation op = i.next();
   s.append("Operation Name:" + op.getName() + "\n");
   // Parts come from the raw Map of the input message, so they appear in that map's iteration
   // order and each value is cast to Part.
   Map parts = op.getInput().getMessage().getParts();
   Collection part = parts.values();
   for (Iterator it = part.iterator(); it.hasNext();) {
    Part p = (Part) it.next();
    // Only parts declared by element can match: a part declared by type has a null element name,
    // which no wrapper name equals, so it is skipped at the next check.
    ComplexTypeWrapper obj = findContextWrapperObject(complexTypes,
      p.getElementName());
    // Such parts print nothing beyond the operation line.
    if (obj == null || obj.getArbitraryChildElements().isEmpty()) {
     continue;
    }
    List<XmlSchemaElement> arbChildElements = obj
      .getArbitraryChildElements();
    for (Iterator<XmlSchemaElement> iterator2 = arbChildElements
      .iterator(); iterator2.hasNext();) {
     XmlSchemaElement xmlSchemaElement = iterator2
       .next();
     s.append("\tChild element " + xmlSchemaElement.getName()
       + "\n");
     // Attributes of an inline complex type are appended on one line with no trailing newline, so
     // the next output continues that line.
     if (xmlSchemaElement.getSchemaType() instanceof XmlSchemaComplexType) {
      XmlSchemaComplexType com = (XmlSchemaComplexType) xmlSchemaElement
        .getSchemaType();
      List<XmlSchemaAttribute> attrlist = parser
        .gettAttributesFromSchemaElement(com,
          new StringBuffer());
      for (Iterator<XmlSchemaAttribute> iterator3 = attrlist
        .iterator(); iterator3.hasNext();) {
       XmlSchemaAttribute attribute = iterator3
         .next();
       s.append("\t\tAttribut "
         + attribute.getName() + " ");
      }

     }

     // The ref name takes precedence over the schema type name, and both lists are searched, so a
     // name present in both prints both sections; an anonymous inline type has a null type name,
     // so both lookups return null and nothing prints here.
     if (xmlSchemaElement.getRefName() != null
       || xmlSchemaElement.getSchemaType() != null) {

      SimpleTyperWrapper simple = null;
      ComplexTypeWrapper complex = null;
      if (xmlSchemaElement.getRefName() != null) {
       simple = findSimpleTypeObject(simpletypes,
         xmlSchemaElement.getRefName());
       complex = findContextWrapperObject(complexTypes,
         xmlSchemaElement.getRefName());
      } else {
       simple = findSimpleTypeObject(simpletypes,
         xmlSchemaElement.getSchemaTypeName());
       complex = findContextWrapperObject(complexTypes,
         xmlSchemaElement.getSchemaTypeName());
      }
      if (simple != null) {
       // The content comes through the parser, while the default value is read straight from the
       // wrapper.
       XmlSchemaSimpleTypeContent content = parser
         .getSimpleTypeContent(simple
           .getSimpleType(),
           new StringBuffer());
       s.append("\t\tRef name"
         + "\t"
         + "Default Value  "
         + simple.getDefaultValue() + "\n");
       // Only the enumeration facets of the restriction are printed.
       if (content instanceof XmlSchemaSimpleTypeRestriction) {
        XmlSchemaSimpleTypeRestriction restriction = (XmlSchemaSimpleTypeRestriction) content;
        s.append("\t\t\tBaseType:"
          + restriction.getBaseTypeName()
            .getLocalPart() + "\n");

        XmlSchemaObjectCollection enums = restriction
          .getFacets();
        // Facets are filtered by type, so a restriction with a length facet and two enumerations
        // prints two Value lines.
        for (int j = 0; j < enums.getCount(); j++) {
         XmlSchemaObject enumObj = enums.getItem(j);
         if (!(enumObj instanceof XmlSchemaEnumerationFacet)) {
          continue;
         }
         XmlSchemaEnumerationFacet facet = (XmlSchemaEnumerationFacet) enumObj;
         s.append("\t\t\t\tValue:"
           + facet.getValue() + "\n");
        }
       }
      }
      if (complex != null) {
       s.append("\t\tComplex type "
         + complex.getName().getLocalPart() + "\n");
       // Each attribute prints its name, the local part of its type when that type is named, and,
       // for an inline simple restriction, its base type and enumeration values on one line.
       if (complex.getAttributes() != null) {
        List<XmlSchemaAttribute> attrlist = complex
          .getAttributes();
        for (Iterator<XmlSchemaAttribute> iterator3 = attrlist
          .iterator(); iterator3.hasNext();) {
         XmlSchemaAttribute attribute = iterator3
           .next();
         s.append("\t\t\t\tAttribute " + attribute.getName());
         if (attribute.getSchemaTypeName() != null) {
          s.append(" Stype "+ attribute.getSchemaTypeName().getLocalPart());
         }
         s.append("\n");
         // The instanceof test alone would already reject null.
         if (attribute.getSchemaType() != null
           && attribute.getSchemaType() instanceof XmlSchemaSimpleType) {
          XmlSchemaSimpleType simpleType = attribute
            .getSchemaType();
          XmlSchemaSimpleTypeContent content = simpleType
            .getContent();
          if (content instanceof XmlSchemaSimpleTypeRestriction) {
           XmlSchemaSimpleTypeRestriction restriction = (XmlSchemaSimpleTypeRestriction) content;
           s.append("\t\t\t\t\tBase class "+ restriction.getBaseTypeName().getLocalPart());

           XmlSchemaObjectCollection enums = restriction
             .getFacets();
           s.append(" Values ");
           for (int j = 0; j < enums.getCount(); j++) {
            XmlSchemaObject enumObj = enums.getItem(j);
            if (!(enumObj instanceof XmlSchemaEnumerationFacet)) {
             continue;
            }
            XmlSchemaEnumerationFacet facet = (XmlSchemaEnumerationFacet) enumObj;

            s.append(" "+ facet.getValue());
           }
           s.append("\n");
          }
         }
        }
       }
       // Simple-typed second-level children print their type name, or their own name when the type
       // is anonymous; complex-typed ones print their sequence elements, or their attributes when
       // there is no particle.
       if (!complex.getArbitraryChildElements()
         .isEmpty()) {
        List<XmlSchemaElement> childElements = complex
          .getArbitraryChildElements();
        for (Iterator<XmlSchemaElement> iterator = childElements
          .iterator(); iterator.hasNext();) {
         XmlSchemaElement childElm = iterator.next();
         s.append("\t\t\t\t2'end Child element name:"+ childElm.getName());

         if (childElm.getSchemaType() instanceof XmlSchemaSimpleType) {
          if (childElm.getSchemaTypeName() != null) {
           s.append(" Type schema type "+ childElm.getSchemaTypeName().getLocalPart()+ "\n");
          }
          if (childElm.getSchemaTypeName() == null) {
           s.append(" Type Name "
             + childElm.getName() + "\n");
          }
         }
         s.append("\n");
         if (childElm.getSchemaType() instanceof XmlSchemaComplexType) {
          XmlSchemaComplexType com = (XmlSchemaComplexType) childElm
            .getSchemaType();
          List<XmlSchemaAttribute> attrlist = parser
            .gettAttributesFromSchemaElement(
              com, new StringBuffer());
          // The attribute listing in the else branch runs only when the particle is null, so a
          // type with both a sequence and attributes prints only the sequence, and a non-sequence
          // particle prints nothing.
          if (com.getParticle() != null) {
           XmlSchemaParticle particle = com
             .getParticle();
           if (particle instanceof XmlSchemaSequence) {
            XmlSchemaSequence sequence = (XmlSchemaSequence) particle;
            List<XmlSchemaElement> sequenceList = parser
              .getXmlSchemaElementsFromSeq(sequence);
            for (Iterator<XmlSchemaElement> iterator4 = sequenceList
              .iterator(); iterator4
              .hasNext();) {
             XmlSchemaElement sequenceElement = iterator4
               .next();
             // An anonymous type falls back to the element's own name.
             s.append("\t\t\t\t\tElement name "
               + sequenceElement.getName()
               + " and type "
               + (sequenceElement.getSchemaTypeName() != null ? sequenceElement
                 .getSchemaTypeName()
                 .getLocalPart() : sequenceElement.getName())
               + "\n");
            }
           }
          } else if (attrlist.size() > 0) {
           for (Iterator<XmlSchemaAttribute> iterator5 = attrlist
             .iterator(); iterator5
             .hasNext();) {
            XmlSchemaAttribute attribute = iterator5
              .next();
            s.append("\t\t\t\t\tAttribute  "+ attribute.getName()+" ");
            if (attribute.getSchemaTypeName() != null) {
             s.append(" type " +attribute.getSchemaTypeName().getLocalPart());
            }

           }
          }
          s.append("\n");
         }

        }
       }
      }
     }
     // This check is independent of the branches above, so a child of a named simple type can
     // appear twice: once through its wrapper and once here.
     if (xmlSchemaElement.getSchemaTypeName() != null
       && xmlSchemaElement.getSchemaType() instanceof XmlSchemaSimpleType) {
      s.append("\t\tSchema type:"
        + xmlSchemaElement.getSchemaTypeName()
          .getLocalPart() + "\n");
     }

    }

   }
  }
  // The endpoint is looked up but not added to the report.
  parser.getServiceEndpoint();
  // The whole report is written in one call, after all operations have been walked.
  System.out.print(s);

 }

}
