package net.dalrero.webservices.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.wsI.testing.x2003.x03.monitorConfig.ConfigurationDocument;
import org.wsI.testing.x2003.x03.monitorConfig.Redirect;

import stubs.RemoteServicesServer;

/**
 * Test helper: the stand-in web services on the proxy port that the test JVM is given, and a fresh
 * copy of the stand-in WS-I home at $WSI_HOME.
 */
public final class StandIns {

	public static RemoteServicesServer serve(String folder) throws IOException {
		return new RemoteServicesServer(new File(folder), Integer.getInteger("http.proxyPort"));
	}

	/** Copies stubs/wsi-home's monitor configurations to $WSI_HOME and returns their folder. */
	public static Path freshWsiHome() throws IOException {
		Path samples = Paths.get(System.getenv("WSI_HOME"), "java", "samples");
		Files.createDirectories(samples);
		for (String name : new String[] {"monitorConfig.xml", "WSIMonitorOutput.xml"}) {
			Files.copy(Paths.get("stubs/wsi-home/java/samples", name), samples.resolve(name),
					StandardCopyOption.REPLACE_EXISTING);
		}
		return samples;
	}

	public static Redirect[] redirects(Path configuration) throws Exception {
		return ConfigurationDocument.Factory.parse(configuration.toFile()).getConfiguration()
				.getManInTheMiddle().getRedirectArray();
	}
}
