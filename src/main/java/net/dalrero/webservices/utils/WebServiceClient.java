/*
 * Calls a named operation of the service at a WSDL location, with inputs keyed by
 * InputMetaDataObject, returning a String.
 */
package net.dalrero.webservices.utils;

import java.util.Map;

import net.dalrero.webservices.utils.impl.InputMetaDataObject;

public interface WebServiceClient {
String getWsdlLocationUri();

void setWsdlLocationUri(String wsdlLocationUri);

String invokeOperation(String operationName,
  Map<InputMetaDataObject, Object> meta) throws Exception;


void setWebServiceEndPoint(String endPoint);
}
