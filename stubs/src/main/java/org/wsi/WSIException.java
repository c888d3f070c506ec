/*
 * Stand-in for the WS-I Testing Tools' checked exception: a message and an optional cause.
 */
package org.wsi;

public class WSIException extends Exception {

  public WSIException(String message) {
    super(message);
  }

  public WSIException(String message, Throwable cause) {
    super(message, cause);
  }
}
