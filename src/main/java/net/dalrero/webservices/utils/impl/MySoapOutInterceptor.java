package net.dalrero.webservices.utils.impl;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;

/**
 * Out interceptor of the web service client: prints the operation being sent and the address it
 * goes to.
 */
public class MySoapOutInterceptor extends AbstractSoapInterceptor {

	public MySoapOutInterceptor() {
		super(Phase.PRE_PROTOCOL);
	}

	public void handleMessage(SoapMessage message) throws Fault {
		System.out.println("Sending " + message.getExchange().getBindingOperationInfo().getName()
				+ " to " + message.get(Message.ENDPOINT_ADDRESS));
	}
}
