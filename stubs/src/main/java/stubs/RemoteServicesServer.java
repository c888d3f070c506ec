/*
 * Stand-in for the remote web services that the sources name (api.bioinfo.no, mrs.cmbi.ru.nl):
 * one HTTP server on 127.0.0.1, used as the JVM's HTTP proxy, so those URLs reach it unchanged.
 * GET answers with the file under its folder that has the URL's path, whatever the host; POST of
 * a SOAP envelope is an echo service: the body's first element X is answered with X + "Response",
 * in X's namespace, holding X's child elements.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RemoteServicesServer {

  private final File folder;
  private final HttpServer server;

  public RemoteServicesServer(File folder, int port) throws IOException {
    this.folder = folder;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::answer);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void answer(HttpExchange exchange) throws IOException {
    int status = 200;
    byte[] body;
    String contentType = "text/xml; charset=UTF-8";
    try {
      if ("POST".equals(exchange.getRequestMethod())) {
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        body = echo(exchange.getRequestBody());
      } else {
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (file.isFile()) {
          body = Files.readAllBytes(file.toPath());
        } else {
          status = 404;
          body = ("No file " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
          contentType = "text/plain";
        }
      }
    } catch (Exception e) {
      status = 500;
      body = e.toString().getBytes(StandardCharsets.UTF_8);
      contentType = "text/plain";
    }
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  /** Answers a SOAP envelope: its body's first element X becomes X + "Response" with X's children. */
  static byte[] echo(InputStream in) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document envelope = factory.newDocumentBuilder().parse(in);
    Element body = (Element) envelope.getElementsByTagNameNS(
        envelope.getDocumentElement().getNamespaceURI(), "Body").item(0);
    Node request = body.getFirstChild();
    while (!(request instanceof Element)) {
      request = request.getNextSibling();
    }
    String prefix = request.getPrefix() == null ? "" : request.getPrefix() + ":";
    Element response = envelope.createElementNS(request.getNamespaceURI(), prefix + request.getLocalName() + "Response");
    while (request.getFirstChild() != null) {
      response.appendChild(request.getFirstChild());
    }
    body.replaceChild(response, request);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(envelope), new StreamResult(out));
    return out.toByteArray();
  }

  /** Arguments: the port, then the folder (stubs/www by default). */
  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    new RemoteServicesServer(new File(args.length > 1 ? args[1] : "stubs/www"), port);
    System.out.println("Stand-in web services on 127.0.0.1:" + port);
  }
}
