package net.dalrero.webservices.utils.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.dalrero.webservices.utils.WSDLParser;
import net.dalrero.webservices.utils.WebServiceClient;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.dynamic.DynamicClientFactory;
import org.apache.cxf.common.util.PackageUtils;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.wsI.testing.x2003.x03.log.LogDocument;

/**
 * This class contains all the functionality for invoking web services and collecting data on the web service invocation
 * 
 *
 */
public class WebServiceClientImpl implements WebServiceClient{

	private String wsdlLocationUri = null;
	private DynamicClientFactory clientFactory = null;
	private Client client = null;
	/**
	 * Constructor method that creates a clientfactory object from the wsdllocation and sets the location
	 * @param wsdlLocation the web service location
	 */
	public WebServiceClientImpl(String wsdlLocation) { 
		wsdlLocationUri = wsdlLocation;
		clientFactory = DynamicClientFactory.newInstance();
		client = clientFactory.createClient(wsdlLocationUri);
		client.getOutInterceptors().add(new MySoapOutInterceptor());
		HTTPConduit conduit = (HTTPConduit) client.getConduit();
		HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();		
		// Requests are sent with a fixed content length instead of chunked transfer encoding.
		httpClientPolicy.setAllowChunking(false);
		conduit.setClient(httpClientPolicy);
	}

	/**
	 * getting the web service location
	 * @return the web service location
	 */
	public String getWsdlLocationUri() {
		return wsdlLocationUri;
	}

	/**
	 * setting the web service location
	 * @param wsdlLocationUri web service location
	 */
	public void setWsdlLocationUri(String wsdlLocationUri) {
		this.wsdlLocationUri = wsdlLocationUri;
	}

	/**
	 * This method changes the web ServiceEndpoint at run time
	 * @param endPoint web service endpoint
	 */
	public void setWebServiceEndPoint(String endPoint) {
		client.getEndpoint().getEndpointInfo().setAddress(endPoint);
	}
	/**
	 * This method calls a web service. It uses the input from a map which contains an operation based on the wsdl.
	 * This input is then passed on to a web service.
	 * 
	 * @param operation String name of web service call which will be invoked should match a operation from the wsdl e.g. getWeeklyWeather		 
	 * @param inputMap containing key value pairs, matching the operations needed to structure an InputOBject containing one schema / type object e.g. {InputMetaData (web service name parameterName)[customerType], Object[customerType acctNum, zipcode]}		 				 
	 * @return Returning an xml string containing meta data about the invocation for example which parameters got send.
	 * @throws Exception will be thrown if anything goes wrong
	 */
	public String invokeOperation(String operation, Map<InputMetaDataObject, Object> inputMap) throws Exception {
		String operationName = null;
		WSDLParser parser = new WSDLParserImpl(wsdlLocationUri);
		String executable;
		Properties wsiMonitorProperties = new Properties();
		// monitor_CMD comes from Configuration.properties under CATALINA_HOME/webapps. WSI_HOME
		// locates the monitor config and its output log.
		try (FileInputStream propertiesStream = new FileInputStream(System.getenv("CATALINA_HOME") + "/webapps/Configuration.properties")) {
			wsiMonitorProperties.load(propertiesStream);
		}
		String pathExecutable = wsiMonitorProperties.getProperty("monitor_CMD");
		executable = pathExecutable + " -config "+ System.getenv("WSI_HOME") +"/java/samples/monitorConfig.xml"; 
		WSIMonitorConfigurationImpl wsiMonitorConfiguration = new WSIMonitorConfigurationImpl();
		wsiMonitorConfiguration.setLogfileLocation(System.getenv("WSI_HOME") +"/java/samples/WSIMonitorOutput.xml");
		String address = parser.getServiceEndpoint().toString();
		URL serviceUrl = new   URL  (address);
		System.out.println("Service url " + serviceUrl);
		int portNumber =0;
		// Check if hosts already exists
	
		if (!wsiMonitorConfiguration.containsHost(serviceUrl.getHost())){
			System.out.println("Ikke her host " + serviceUrl.getHost());
			// A host not yet in the monitor redirects gets the next free port above the highest
			// one in use. For example, if the highest is 4040, the host is added with 4041.
			portNumber = wsiMonitorConfiguration.returnHighetsPortNumber()+1;
			wsiMonitorConfiguration.addHostToRedirects(serviceUrl.getHost(),portNumber);
		}else{
			portNumber = wsiMonitorConfiguration.getPortNumberForHost(serviceUrl.getHost());
		}
		System.out.println("host " +serviceUrl.getHost() + " port " + portNumber);
		
		// Requests go to the local WS-I monitor port rather than the service host, so the monitor
		// can log them on the way to the real service. The path is kept from the original address.
		address = "http://localhost:" +portNumber + "/" + serviceUrl.getPath();
		setWebServiceEndPoint(address);
		
		// The operation name with its first letter in upper case names the generated request
		// class. For example, "getWeeklyWeather" becomes "GetWeeklyWeather". The call itself still
		// uses the original operation name.
		if (Character.isLowerCase(operation.charAt(0))) {
			char upperFirst = Character.toUpperCase(operation.charAt(0));
			char[] chars = operation.toCharArray();
			chars[0] = upperFirst;
			operationName = String.copyValueOf(chars);
		}else{
			operationName = operation;
		}

		// A map with exactly one entry is passed straight through as the operation's only
		// argument, and the reflective building below is skipped.
		if(inputMap.size() == 1 && inputMap.values().size() == 1)
		{
			String out = null;
			LogDocument logDocument = null;
			try {
				final Process process = Runtime.getRuntime().exec(executable);
		        final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
		        System.out.println(stdInput);
				// The order matters: the request is sent only after the monitor prints its ready
				// prompt, so the call passes through the listening monitor. Once a line mentions
				// "response", "exit" is written, and the loop ends when the monitor closes its
				// output.
				while ((out = stdInput.readLine()) != null) {
					 System.out.println(out);
					 if(out.equalsIgnoreCase("Type \"exit\" to stop the Monitor.")){
						 try {
							client.invoke(operation, inputMap.values().toArray()[0]);
						 } catch (Exception e) {
							// A failed call stops the monitor, which would otherwise keep listening.
							process.destroy();
							throw e;
						 }
					 }
					 if(out.contains("response")){
					        final String exit = "exit\n";
					        final PrintWriter writer = new PrintWriter(process.getOutputStream(), false);
					        writer.print(exit);
					        writer.flush();
					        writer.close();
					 }
		        }	
				stdInput.close();
				// Waits one second before parsing the log file the monitor writes under WSI_HOME.
				Thread.sleep(1000);
			    logDocument = LogDocument.Factory.parse(new File(System.getenv("WSI_HOME") +"/java/samples/WSIMonitorOutput.xml"));
		       } catch (IOException ex) {
		    	   ex.printStackTrace();
		       }
		       return logDocument.xmlText();
		}	
		String packageName = PackageUtils.getPackageNameByNameSpaceURI(parser.getTargetNameSpaceFromSchema());
		// The request class is found in the package derived from the schema target namespace.
		Object requestObject =  Thread.currentThread().getContextClassLoader().loadClass(packageName + "." + operationName).newInstance();
		Method[] methods = requestObject.getClass().getDeclaredMethods();			
		Set<InputMetaDataObject> set = inputMap.keySet();
		// For each inputdata object
		for (InputMetaDataObject inputMetaDataObject : set) {
			String classFQName = null;
			// The element name gives the class only when no schema type is set. Otherwise the
			// schema type gives it.
			if(inputMetaDataObject.getName() != null && inputMetaDataObject.getSchemaType() == null)
				classFQName = PackageUtils.getPackageNameByNameSpaceURI(inputMetaDataObject.getName().getNamespaceURI()) + "." + inputMetaDataObject.getName().getLocalPart();
			else
				classFQName = PackageUtils.getPackageNameByNameSpaceURI(inputMetaDataObject.getSchemaType().getNamespaceURI()) + "." + inputMetaDataObject.getSchemaType().getLocalPart();
			Object inputValue = inputMap.get(inputMetaDataObject);
			// Testing if this is a list of values
			if(inputValue instanceof LinkedList)	{
				LinkedList<String> values = (LinkedList<String>) inputValue;
				for (Method method : methods) {
				
					if (isCorrectGetterMethod(inputMap,method.getName(),inputMetaDataObject.getName().getLocalPart())){
						   List<Object> userInputType = (List<Object>) method.invoke(requestObject, null);
						   Object tagType = Thread.currentThread().getContextClassLoader().loadClass(classFQName).newInstance();
						   final Method[] tagTypeMethods = tagType.getClass().getMethods();
						   int counter = 0;
						   // The strings are consumed in the order reflection returns the
						   // setters. Java does not fix that order, so list position and field
						   // pairing are not guaranteed to line up.
						   for (Method tagMethod : tagTypeMethods) {
							   if(tagMethod.getName().substring(0,3).equals("set") ){
								   tagMethod = tagType.getClass().getMethod(tagMethod.getName(),String.class);
								   tagMethod.invoke(tagType, values.get(counter++));
								   }
						   }
						   userInputType.add(tagType);
				          
					}
				}
			}else {
				for (Method method : methods) {
					// Other values go to the setter whose name after "set" matches a key's local
					// part ignoring case. For example, the key "zipcode" matches setZipcode.
					if (isCorrectSetterMethod(inputMap,method.getName(),method)){
						Object value = getValueFromInputObject(inputMap, method.getName());
						if(value != null) {
							// Getting the parameter
							Class[] params = method.getParameterTypes();
							for (int i = 0; i < params.length; i++) {
								if(params[i].getName().equalsIgnoreCase("java.lang.String")){
									  method = requestObject.getClass().getMethod(method.getName(),String.class);
									  method.invoke(requestObject,value);
								 }
								// if the parameter is of enum type
								 else if(params[i].isEnum()) {

									 // Get the declared method for this enum parameter
									 method = requestObject.getClass().getDeclaredMethod(method.getName(), params[i]);

									 // Lets get the constants
									 Object [] constants = params[i].getEnumConstants();

									 // An enum argument is the constant whose toString matches the
									 // input string ignoring case. If no constant matches, the
									 // field is left unset.
									 for (Object constant : constants) {
										 // Test if the string matches the 
										 // value of an object
										 String sValue = (String)value;
										 if (sValue.equalsIgnoreCase(constant.toString())) {
											 System.out.println(constant.toString());
											 method.invoke(requestObject,constant);
										 }
									 }
								}
							}
						}
					}
				}
			}
		}
		String out = null;
		LogDocument logDocument = null;
		try {
			final Process process = Runtime.getRuntime().exec(executable);
	        final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
	        System.out.println(out);

			while ((out = stdInput.readLine()) != null) {
				 if(out.equalsIgnoreCase("Type \"exit\" to stop the Monitor.")){
						// Same handshake as the single-value path, but here the reflectively built
						// request object is sent. A failed call stops the monitor.
						try {
							client.invoke(operation, requestObject);
						} catch (Exception e) {
							process.destroy();
							throw e;
						}
				 }
				 if(out.contains("response")){
				        final String exit = "exit\n";
				        final PrintWriter writer = new PrintWriter(process.getOutputStream(), false);
				        writer.print(exit);
				        writer.flush();
				        writer.close();
				 }
				 
	        }
			stdInput.close();
			Thread.sleep(1000);
		    logDocument = LogDocument.Factory.parse(new File(System.getenv("WSI_HOME") +"/java/samples/WSIMonitorOutput.xml"));
	        
	        
	       } catch (IOException ex) {
	    	   ex.printStackTrace();
	       }
	     System.out.print(logDocument.xmlText());
	     return logDocument.xmlText();
	}

	/**
	 *   This method is checking is it is correct setter Method
	 * @param inputMap holding the input objects
	 * @param oper the method name
	 * @param method the method object
	 * @return true if it is correct set method, else false
	 */
	private boolean isCorrectSetterMethod(Map<InputMetaDataObject, Object> inputMap, String oper, Method method) {
		final Set<InputMetaDataObject> keySet = inputMap.keySet();
		for (InputMetaDataObject inputObject : keySet) {
			if(inputObject.getName() != null){
				if(inputObject.getName().getLocalPart().equalsIgnoreCase(oper.substring(3, oper.length())) && oper.substring(0,3).equals("set"))
					return true;	
			}
		}
		return false;
	}

	/**
	 * This method is checking is it is correct getter Method
	 * @param inputMap holding the input objects
	 * @param oper the method name
	 * @param currentObj current working object
	 * @return true if it is correct get method, else false
	 */
	private boolean isCorrectGetterMethod(Map<InputMetaDataObject, Object> inputMap, String oper, String currentObj) {
		final Set<InputMetaDataObject> keySet = inputMap.keySet();
		for (InputMetaDataObject inputObject : keySet) {
			if(inputObject.getName() != null){
				if(currentObj.equalsIgnoreCase(inputObject.getName().getLocalPart()))
					if(inputObject.getName().getLocalPart().equalsIgnoreCase(oper.substring(3, oper.length())) && oper.substring(0,3).equals("get"))
						return true;	
			}
		}
		return false;
	}

	/**
	 * This method returns the input value based on operation name
	 * @param inputMap holding the input objects
	 * @param oper the method name
	 * @return the data object
	 */
	private Object getValueFromInputObject(Map<InputMetaDataObject, Object> inputMap, String oper) {
		final Set<InputMetaDataObject> keySet = inputMap.keySet();
		for (InputMetaDataObject inputObject : keySet) {
			if(inputObject.getName() != null){
				if(inputObject.getName().getLocalPart().equalsIgnoreCase(oper.substring(3, oper.length())) && oper.substring(0,3).equals("set"))
					return inputMap.get(inputObject);	
			}
		}
		// Null means no key matches this setter, and the caller then skips it.
		return null;
	}
}
