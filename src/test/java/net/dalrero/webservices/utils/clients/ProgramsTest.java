/*
 * Runs the package's command-line programs as tests: each program's output to System.out is
 * captured and searched for expected fragments. The report tests start the server from
 * StandIns.serve on the JVM's proxy port for one run, so the client's remote requests are answered
 * from a local folder. The WsdlpParserTest check runs with no server at all.
 */
package net.dalrero.webservices.utils.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import net.dalrero.webservices.utils.StandIns;
import net.dalrero.webservices.utils.XMLSchemaParser;
import net.dalrero.webservices.utils.tests.WsdlpParserTest;

import org.junit.Test;

import stubs.RemoteServicesServer;

public class ProgramsTest {

	private interface Program {
		void run() throws Exception;
	}

	/**
	 * Swaps System.out for a buffer around one run and restores it in finally, so a program that
	 * throws still leaves later tests printing normally. The buffer is decoded with the platform's
	 * default charset.
	 */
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

	/** SampleWsdlParserClient's report on the MRS search WSDL that the folder serves. */
	private static String clientReport(String folder) throws Exception {
		// The server binds the proxy port for this one run only.
		RemoteServicesServer server = StandIns.serve(folder);
		try {
			return printed(() -> SampleWsdlParserClient.main(new String[0]));
		} finally {
			// Stopped even when the client throws, or the next test could not bind the same port
			// again.
			server.stop();
		}
	}

	@Test
	public void sampleWsdlParserClientReportsTheMrsSearchOperations() throws Exception {
		String report = clientReport("stubs/www");
		// Fragments hold tabs and newlines exactly as the client prints them, so any change in its
		// indentation or spacing breaks these contains checks.
		assertTrue(report.contains("Operation Name:GetEntry\n\tChild element db\n\t\tRef name\tDefault Value  uniprot\n"));
		assertTrue(report.contains("\tChild element format\n\t\tRef name\tDefault Value  plain\n\t\t\tBaseType:string\n"
				+ "\t\t\t\tValue:plain\n\t\t\t\tValue:title\n"));
		assertTrue(report.contains("\t\tComplex type Query\n\t\t\t\tAttribute booleanfilter Stype string\n"
				+ "\t\t\t\tAttribute operator\n\t\t\t\t\tBase class string Values  and or\n"));
		assertTrue(report.contains("2'end Child element name:window\n\t\t\t\t\tElement name resultoffset and type int\n"));
	}

	@Test
	public void sampleWsdlParserClientPassesOverOtherFacetsAndNamesAnonymousTypesByTheirElement() throws Exception {
		// src/test/resources/wsdl/mrsws.wsdl: a pattern and a maxLength facet, and an anonymous type.
		String report = clientReport("src/test/resources");
		assertTrue(report.contains("\tChild element code\n\t\tRef name\tDefault Value  null\n\t\t\tBaseType:string\n"
				+ "\t\t\t\tValue:ABC\n"));
		assertTrue(report.contains("\t\t\t\tAttribute operator\n\t\t\t\t\tBase class string Values  and\n"));
		assertTrue(report.contains("2'end Child element name:window\n\t\t\t\t\tElement name offset and type offset\n"));
	}

	@Test
	public void wsdlpParserTestFailsWhenTheWsdlCannotBeRead() {
		// No stand-in server answers here, so the MRS search WSDL cannot be read.
		TestResult result = new TestResult();
		new TestSuite(WsdlpParserTest.class).run(result);
		// Passes only if every test of the suite failed or erred. A suite that runs zero tests
		// also passes, since 0 equals 0 + 0.
		assertEquals(result.runCount(), result.failureCount() + result.errorCount());
	}

	@Test
	public void xmlSchemaParserListsTheEchoServiceSchema() throws Exception {
		String listing = printed(() -> XMLSchemaParser.main(new String[0]));
		// (?s) lets .* cross newlines. String.matches needs the whole listing to match, so the
		// output must end right after the second element's type line.
		assertTrue(listing.matches("(?s).*XmlSchemaElement.*\nHi \\{http://www.w3.org/2001/XMLSchema\\}string\n.*"
				+ "XmlSchemaElement.*\nHi \\{http://www.w3.org/2001/XMLSchema\\}string\n"));
	}
}
