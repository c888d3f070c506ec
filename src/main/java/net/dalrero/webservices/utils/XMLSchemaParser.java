/*
 * Prints the top-level elements of a local XSD and, for each one, the name and type name of every
 * element in its type's sequence. The file is compiled through an XmlSchemaCollection, and the
 * stream is closed before the walk because the compiled schema is held in memory by then.
 */
package net.dalrero.webservices.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.transform.stream.StreamSource;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaObjectCollection;
import org.apache.ws.commons.schema.XmlSchemaObjectTable;
import org.apache.ws.commons.schema.XmlSchemaSequence;

public class XMLSchemaParser {

 public static void main(String[] args) {
  try {

   // A relative path, so it is resolved against the working directory.
   String xsd = "schema/EchoService.xsd";

   InputStream in = new FileInputStream(xsd);

   XmlSchemaCollection xmlSchemaCollection = new XmlSchemaCollection();
   XmlSchema xmlSchema = xmlSchemaCollection.read(new StreamSource(in),
     null);
   in.close();

   XmlSchemaObjectTable table = xmlSchema.getElements();
   Iterator it = table.getValues();
   while (it.hasNext()) {
    XmlSchemaElement el = (XmlSchemaElement) it.next();
    System.out.println(el);
    // Each top-level element must have a complex type whose particle is a sequence; any other
    // shape throws a runtime exception, which the IOException handler does not catch.
    XmlSchemaComplexType complex = (XmlSchemaComplexType) el
      .getSchemaType();
    XmlSchemaSequence seq = (XmlSchemaSequence) complex.getParticle();
    XmlSchemaObjectCollection col = seq.getItems();
    for (int i = 0; i < col.getCount(); i++) {
     XmlSchemaElement schemaEL = (XmlSchemaElement) col.getItem(i);
     System.out.println(schemaEL.getName() + " "+ schemaEL.getSchemaTypeName());
    }
   }

  } catch (IOException e) {
   System.out.print(e);
  }

 }
}
