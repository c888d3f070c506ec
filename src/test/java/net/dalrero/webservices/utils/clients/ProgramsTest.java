package net.dalrero.webservices.utils.clients;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.dalrero.webservices.utils.StandIns;
import net.dalrero.webservices.utils.XMLSchemaParser;

import org.junit.Test;

import stubs.RemoteServicesServer;

public class ProgramsTest {

	private interface Program {
		void run() throws Exception;
	}

	private static String printed(Program program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void sampleWsdlParserClientReportsTheMrsSearchOperations() throws Exception {
		RemoteServicesServer server = StandIns.serve("stubs/www");
		try {
			String report = printed(() -> SampleWsdlParserClient.main(new String[0]));
			assertTrue(report.contains("Operation Name:GetEntry\n\tChild element db\n\t\tRef name\tDefault Value  uniprot\n"));
			assertTrue(report.contains("\tChild element format\n\t\tRef name\tDefault Value  plain\n\t\t\tBaseType:string\n"
					+ "\t\t\t\tValue:plain\n\t\t\t\tValue:title\n"));
			assertTrue(report.contains("\t\tComplex type Query\n\t\t\t\tAttribute booleanfilter Stype string\n"
					+ "\t\t\t\tAttribute operator\n\t\t\t\t\tBase class string Values  and or\n"));
			assertTrue(report.contains("2'end Child element name:window\n\t\t\t\t\tElement name resultoffset and type int\n"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void xmlSchemaParserListsTheEchoServiceSchema() throws Exception {
		String listing = printed(() -> XMLSchemaParser.main(new String[0]));
		assertTrue(listing.matches("(?s).*XmlSchemaElement.*\nHi \\{http://www.w3.org/2001/XMLSchema\\}string\n.*"
				+ "XmlSchemaElement.*\nHi \\{http://www.w3.org/2001/XMLSchema\\}string\n"));
	}
}
