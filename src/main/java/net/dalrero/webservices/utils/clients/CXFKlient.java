/*
 * Sends one SayHi call through WebServiceClientImpl, built from a remote echo-service WSDL, and
 * prints the returned string; any exception is printed as a stack trace.
 */
package net.dalrero.webservices.utils.clients;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import net.dalrero.webservices.utils.WebServiceClient;
import net.dalrero.webservices.utils.impl.InputMetaDataObject;
import net.dalrero.webservices.utils.impl.WebServiceClientImpl;

public class CXFKlient {
  public static void main(String[] args) {
    try {
        String operation = "SayHi";
        Map<InputMetaDataObject, Object> inputMap = new HashMap<InputMetaDataObject, Object>();
        // The single input is keyed by a QName in the service namespace with local name Hi and a
        // null second argument, and its value is CORE.
        inputMap.put(new InputMetaDataObject(new QName("http://www.bccs.uib.no/",
                                                       "Hi"),null), "CORE");
        WebServiceClient wsClient =
                new WebServiceClientImpl("http://api.bioinfo.no/wsdl/EchoService.wsdl");
        String res = wsClient.invokeOperation(operation, inputMap);
        System.out.print(res);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

}
