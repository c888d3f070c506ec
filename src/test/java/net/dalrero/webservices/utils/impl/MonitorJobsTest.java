/*
 * Tests the two monitor jobs, each run as a Runnable on its own thread. Each test first copies
 * fresh monitor configurations into $WSI_HOME, so the redirect a job adds is the second entry, at
 * index 1. The test then checks that entry's port and target host and the message log the monitor
 * leaves under target.
 */
package net.dalrero.webservices.utils.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.dalrero.webservices.utils.StandIns;

import org.junit.Test;
import org.wsI.testing.x2003.x03.monitorConfig.ConfigurationDocument;
import org.wsI.testing.x2003.x03.monitorConfig.Redirect;

import stubs.RemoteServicesServer;

public class MonitorJobsTest {

	/**
	 * Waits at most 60 seconds and does not stop a job that is still running. Callers check
	 * isAlive to tell a job that ended from one that timed out.
	 */
	private static Thread runOnThread(Runnable job) throws InterruptedException {
		Thread thread = new Thread(job);
		thread.start();
		thread.join(60000);
		return thread;
	}

	@Test
	public void executionStartsTheMonitorInProcessOnItsPort() throws Exception {
		Path samples = StandIns.freshWsiHome();
		Path log = Paths.get("target/EchoService6.xml");
		// Deleted first so the later regex check cannot pass on a log left by an earlier run.
		Files.deleteIfExists(log);
		RemoteServicesServer server = StandIns.serve("stubs/www");
		try {
			runOnThread(new WSIMonitorExecutionImpl("http://api.bioinfo.no", 4050, "target/EchoService6"));
			Redirect added = StandIns.redirects(samples.resolve("monitorConfig.xml"))[1];
			assertEquals(4050, added.getListenPort());
			assertEquals("http://api.bioinfo.no", added.getSchemeAndHostPort());

			// Posts a SOAP call straight to port 4050. The monitor sends it on to the redirect's
			// host through the JVM's HTTP proxy, and the local server echoes it back as
			// SayHiResponse holding the same Hi child.
			HttpURLConnection call = (HttpURLConnection) new URL("http://localhost:4050/services/EchoService").openConnection();
			call.setDoOutput(true);
			call.setRequestProperty("Content-Type", "text/xml");
			try (OutputStream out = call.getOutputStream()) {
				out.write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
						+ "<e:SayHi xmlns:e=\"http://www.bccs.uib.no/\"><Hi>CORE</Hi></e:SayHi></s:Body></s:Envelope>").getBytes());
			}
			assertTrue(new String(call.getInputStream().readAllBytes()).contains("<e:SayHiResponse xmlns:e=\"http://www.bccs.uib.no/\"><Hi>CORE</Hi>"));
			// The log must hold a request entry with SayHi ahead of a response entry with
			// SayHiResponse.
			assertTrue(new String(Files.readAllBytes(log)).matches("(?s).*type=\"request\".*SayHi.*type=\"response\".*SayHiResponse.*"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void configurationRunsTheMonitorThroughClwOnTheNextPort() throws Exception {
		Path samples = StandIns.freshWsiHome();
		File log = new File("target/EchoService7.xml");
		log.delete();
		WSIMonitorConfigurationImpl job = new WSIMonitorConfigurationImpl();
		job.setEndPoint("http://api.bioinfo.no");
		job.setServiceName("target/EchoService7");
		// The thread must have ended within the 60-second wait; a job still running fails here.
		assertFalse(runOnThread(job).isAlive());
		File output = samples.resolve("WSIMonitorOutput.xml").toFile();
		assertEquals("target/EchoService7.xml",
				ConfigurationDocument.Factory.parse(output).getConfiguration().getLogFile().getLocation());
		Redirect added = StandIns.redirects(output.toPath())[1];
		// This job is given no port, and the redirect it adds listens on 4041.
		assertEquals(4041, added.getListenPort());
		assertEquals("http://api.bioinfo.no", added.getSchemeAndHostPort());
		// The monitor writes its log when it ends.
		assertTrue(log.isFile());
	}
}
