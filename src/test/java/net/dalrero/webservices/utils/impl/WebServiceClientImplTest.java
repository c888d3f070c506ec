/*
 * Tests WebServiceClientImpl.invokeOperation end to end. The client reads the WSDL from the local
 * server, sends the call through the monitor, and returns the monitor's message log, which the
 * tests search for the request and response values. Each test starts from fresh monitor
 * configurations, so the redirect counts are exact.
 */
package net.dalrero.webservices.utils.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.namespace.QName;

import net.dalrero.webservices.utils.StandIns;

import org.junit.Test;
import org.wsI.testing.x2003.x03.monitorConfig.Redirect;

import stubs.RemoteServicesServer;

public class WebServiceClientImplTest {

	@Test
	public void callsWithOneInputThroughTheMonitorOnTheNextPort() throws Exception {
		Path samples = StandIns.freshWsiHome();
		RemoteServicesServer server = StandIns.serve("stubs/www");
		try {
			Map<InputMetaDataObject, Object> input = new HashMap<InputMetaDataObject, Object>();
			// Inputs are keyed by element QName. A null second argument means no type name is
			// given.
			input.put(new InputMetaDataObject(new QName("http://www.bccs.uib.no/", "Hi"), null), "CORE");
			WebServiceClientImpl client = new WebServiceClientImpl("http://api.bioinfo.no/wsdl/EchoService.wsdl");
			// The second call finds the host already in the monitor's configuration.
			for (int call = 0; call < 2; call++) {
				// Each call returns the log as a string. The pattern needs a request holding CORE
				// ahead of a response holding CORE.
				String log = client.invokeOperation("SayHi", input);
				assertTrue(log.matches("(?s).*type=\"request\".*SayHi.*<Hi[^>]*>CORE</Hi>.*"
						+ "type=\"response\".*SayHiResponse.*<Hi[^>]*>CORE</Hi>.*"));
			}
			Redirect[] redirects = StandIns.redirects(samples.resolve("monitorConfig.xml"));
			// Two calls still leave only two redirects: the one from the copied configuration and
			// one added for the host, listening on 4041.
			assertEquals(2, redirects.length);
			assertEquals(4041, redirects[1].getListenPort());
			assertEquals("http://api.bioinfo.no", redirects[1].getSchemeAndHostPort());
		} finally {
			server.stop();
		}
	}

	@Test
	public void fillsTheRequestObject() throws Exception {
		Path samples = StandIns.freshWsiHome();
		RemoteServicesServer server = StandIns.serve("src/test/resources");
		try {
			String ns = "http://library.example.org/";
			Map<InputMetaDataObject, Object> input = new HashMap<InputMetaDataObject, Object>();
			input.put(new InputMetaDataObject(new QName(ns, "title"), null), "Dune");
			input.put(new InputMetaDataObject(new QName(ns, "author"), null), "Herbert");
			input.put(new InputMetaDataObject(new QName(ns, "format"), null), "paperback");
			// Tag's value is a list of strings rather than a single string.
			input.put(new InputMetaDataObject(new QName(ns, "Tag"), null),
					new LinkedList<String>(Arrays.asList("genre", "fiction")));
			// A list under its element's name, whose getter starts in upper case, and its type.
			input.put(new InputMetaDataObject(new QName(ns, "subject"), new QName(ns, "Tag")),
					new LinkedList<String>(Arrays.asList("era", "future")));
			String log = new WebServiceClientImpl("http://api.bioinfo.no/wsdl/Library.wsdl")
					.invokeOperation("findBooks", input);
			// Only the log from the response entry onward is searched, so each value must come
			// back in the echoed response, not just appear in the request.
			String response = log.substring(log.indexOf("FindBooksRequestResponse"));
			for (String value : new String[] {">Dune<", ">Herbert<", ">paperback<", ">genre<", ">fiction<", ">future<"}) {
				assertTrue(value, response.contains(value));
			}
			assertTrue(log.contains("receiverHostAndPort=\"127.0.0.1:4041\""));
			// Only one redirect is added for the host, even though this WSDL is different.
			assertEquals(2, StandIns.redirects(samples.resolve("monitorConfig.xml")).length);
		} finally {
			server.stop();
		}
	}
}
