/*
 * Stand-in for the WS-I Testing Tools' monitor configuration: the location of its file.
 */
package org.wsi.test.monitor.config.impl;

public class MonitorConfigImpl {

  private String location;

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }
}
