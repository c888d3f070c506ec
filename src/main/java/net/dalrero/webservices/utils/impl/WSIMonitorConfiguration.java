/*
 * An interface with no members, so any class can implement it without adding methods.
 */
package net.dalrero.webservices.utils.impl;

public interface WSIMonitorConfiguration {
	
}
