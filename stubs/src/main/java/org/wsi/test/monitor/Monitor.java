/*
 * Stand-in for the WS-I Testing Tools' monitor: a man-in-the-middle HTTP monitor. It listens on
 * 127.0.0.1 at each redirect's port of its configuration, sends each request on to the redirect's
 * scheme, host and port, answers with what comes back and logs both messages to the
 * configuration's log file.
 */
package org.wsi.test.monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlbeans.XmlException;
import org.wsI.testing.x2003.x03.log.LogDocument;
import org.wsI.testing.x2003.x03.log.MessageEntry;
import org.wsI.testing.x2003.x03.monitorConfig.Configuration;
import org.wsI.testing.x2003.x03.monitorConfig.ConfigurationDocument;
import org.wsI.testing.x2003.x03.monitorConfig.Redirect;
import org.wsi.WSIException;
import org.wsi.test.monitor.config.impl.MonitorConfigImpl;

public class Monitor {

  private final MonitorConfigImpl monitorConfig = new MonitorConfigImpl();
  private final List<HttpServer> listeners = new ArrayList<HttpServer>();
  private final LogDocument log = LogDocument.Factory.newInstance();
  private final File logFile;

  /** Reads the configuration named after -config and starts listening; returns once it listens. */
  public Monitor(String[] args) throws WSIException {
    int at = Arrays.asList(args).indexOf("-config");
    if (at < 0 || at + 1 >= args.length) {
      throw new WSIException("Usage: Monitor -config <configuration file>");
    }
    monitorConfig.setLocation(args[at + 1]);
    Configuration config;
    try {
      config = ConfigurationDocument.Factory.parse(new File(args[at + 1])).getConfiguration();
    } catch (XmlException | IOException e) {
      throw new WSIException("Cannot read the configuration " + args[at + 1] + ": " + e.getMessage(), e);
    }
    logFile = new File(config.getLogFile().getLocation());
    log.addNewLog();
    for (Redirect redirect : config.getManInTheMiddle().getRedirectArray()) {
      String target = redirect.getSchemeAndHostPort();
      try {
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", redirect.getListenPort()), 0);
        listener.createContext("/", exchange -> forward(exchange, target));
        listener.start();
        listeners.add(listener);
      } catch (IOException e) {
        System.err.println("Monitor: cannot listen on port " + redirect.getListenPort() + " for " + target + ": " + e);
      }
    }
    System.out.println("Type \"exit\" to stop the Monitor.");
  }

  public MonitorConfigImpl getMonitorConfig() {
    return monitorConfig;
  }

  /** Sends one request on to target plus the request's path and answers with what comes back. */
  private void forward(HttpExchange exchange, String target) throws IOException {
    String caller = hostAndPort(exchange.getRemoteAddress());
    byte[] request = exchange.getRequestBody().readAllBytes();
    logEntry("request", caller, hostAndPort(exchange.getLocalAddress()), request);
    URL url = new URL(target + exchange.getRequestURI());
    int status;
    byte[] response;
    String contentType = null;
    try {
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod(exchange.getRequestMethod());
      for (String header : new String[] {"Content-Type", "SOAPAction"}) {
        String value = exchange.getRequestHeaders().getFirst(header);
        if (value != null) {
          connection.setRequestProperty(header, value);
        }
      }
      if (request.length > 0) {
        connection.setDoOutput(true);
        connection.getOutputStream().write(request);
      }
      status = connection.getResponseCode();
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      response = in == null ? new byte[0] : in.readAllBytes();
      contentType = connection.getContentType();
    } catch (IOException e) {
      status = 502;
      response = e.toString().getBytes(StandardCharsets.UTF_8);
    }
    int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
    logEntry("response", url.getHost() + ":" + port, caller, response);
    if (contentType != null) {
      exchange.getResponseHeaders().set("Content-Type", contentType);
    }
    exchange.sendResponseHeaders(status, response.length == 0 ? -1 : response.length);
    exchange.getResponseBody().write(response);
    exchange.close();
    System.out.println("Monitor: " + url + " answered, response " + status + " sent to " + caller);
  }

  private static String hostAndPort(InetSocketAddress address) {
    return address.getHostString() + ":" + address.getPort();
  }

  private synchronized void logEntry(String type, String sender, String receiver, byte[] message) throws IOException {
    MessageEntry entry = log.getLog().addNewMessageEntry();
    entry.setType(type);
    entry.setTimestamp(Calendar.getInstance());
    entry.setSenderHostAndPort(sender);
    entry.setReceiverHostAndPort(receiver);
    entry.setMessageContent(new String(message, StandardCharsets.UTF_8));
    log.save(logFile);
  }

  /** Stops listening and writes the log. */
  public synchronized void stop() throws IOException {
    for (HttpServer listener : listeners) {
      listener.stop(0);
    }
    log.save(logFile);
  }

  /** Runs the monitor until standard input gives a line "exit" or ends. */
  public static void main(String[] args) throws Exception {
    Monitor monitor = new Monitor(args);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null && !line.trim().equals("exit")) {
      // Other lines are ignored.
    }
    monitor.stop();
    System.exit(0);
  }
}
