/*
 * Adds a redirect for one end point on a fixed listener port to
 * WSI_HOME/java/samples/monitorConfig.xml, then starts the monitor in-process through Monitor,
 * pointed at that file. The constructor stores the end point, listener port and service name and
 * caches a parse of the file, which returnHighetsPortNumber and containsHost query. executeCommand
 * re-reads the file itself, so it sees the current contents rather than the cache. Failures in
 * executeCommand surface as WSIException, which run prints.
 */
package net.dalrero.webservices.utils.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import no.uib.bccs.programDescription.CmdParameterDocument;
import no.uib.bccs.programDescription.ProgramDescriptionDocument;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Document;
import org.wsI.testing.x2003.x03.monitorConfig.ArrayOfRedirect;
import org.wsI.testing.x2003.x03.monitorConfig.Configuration;
import org.wsI.testing.x2003.x03.monitorConfig.ConfigurationDocument;
import org.wsI.testing.x2003.x03.monitorConfig.Redirect;
import org.wsi.WSIException;
import org.wsi.test.monitor.Monitor;
import org.wsi.test.monitor.config.impl.MonitorConfigImpl;

public class WSIMonitorExecutionImpl implements Runnable {
 
  private int listnerPort = 0;
  private String endPoint = null;
  private String serviceName = null;
  /**
   * Static, so one value is shared by all instances through getCount and setCount.
   */
  private static int count = 0;
  private ConfigurationDocument configDoc = null;
  private Configuration config = null;
 
  public WSIMonitorExecutionImpl(String endPoint,int listnerPort,String serviceName){
    this.endPoint=endPoint;
    this.listnerPort=listnerPort;
    this.serviceName=serviceName;
    try {
      configDoc = ConfigurationDocument.Factory.parse(new File(System.getenv("WSI_HOME") + "/java/samples/monitorConfig.xml"));
    } catch (XmlException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    config = configDoc.getConfiguration();
   
  }

  public int getListnerPort() {
    return listnerPort;
  }
  public void setListnerPort(int listnerPort) {
    this.listnerPort = listnerPort;
  }

  public String getEndPoint() {
    return endPoint;
  }

  public void setEndPoint(String endPoint) {
    this.endPoint = endPoint;
  }

  public static int getCount() {
    return count;
  }

  public static void setCount(int count) {
    WSIMonitorExecutionImpl.count = count;
  }

  /**
   * Returns: the listener port if a redirect already uses it, else 0
   */
  public int returnHighetsPortNumber() {
    // Sets the log location on the cached document only; nothing in this class saves the cache, so
    // the file is unchanged.
    config.getLogFile().setLocation(serviceName + ".xml");
    ArrayOfRedirect redirects = config.getManInTheMiddle();
    Redirect[] redirectArray = redirects.getRedirectArray();
    int highestPortNumber = 0;
    for (Redirect redirect : redirectArray) {
      // Only redirects on listnerPort count, so the result is either listnerPort or 0: with
      // listnerPort 9000 and ports 8080 and 9000 it is 9000, and with no 9000 entry it is 0.
      if (redirect.getListenPort()==listnerPort && redirect.getListenPort() > highestPortNumber) {
        highestPortNumber = redirect.getListenPort();
      }
    }
    return highestPortNumber;
  }

  /***
   * returns : true if a redirect on the listener port already points at the end point, else false.
   */
  public boolean containsHost() {
    config.getLogFile().setLocation(serviceName + ".xml");
    ArrayOfRedirect redirects = config.getManInTheMiddle();
    Redirect[] redirectArray = redirects.getRedirectArray();
    for (Redirect redirect : redirectArray) {
      // Both tests must hold: the port equals listnerPort and the scheme-and-host contains
      // endPoint as a substring.
      if (redirect.getListenPort()==listnerPort && redirect.getSchemeAndHostPort().contains(endPoint)) {
        return true;
      }
    }
    return false;
  }


  /***
   * Updates hosts and log file location, then starts the monitor.
   *
   */
  public void executeCommand() throws WSIException {
    Properties propFile = new Properties();
    try {
      try (FileInputStream propertiesStream = new FileInputStream(System.getenv("CATALINA_HOME") + "/webapps/Configuration.properties")) {
        propFile.load(propertiesStream);
      }
      String command = propFile.getProperty("monitor_CMD");
      String commandParam = propFile.getProperty("monitor_CMD_Param");
      String workingDir = propFile.getProperty("wk_DIR");
      // A fresh parse into locals that shadow the cached fields.
      ConfigurationDocument configDoc = ConfigurationDocument.Factory.parse(new File(System.getenv("WSI_HOME") + "/java/samples/monitorConfig.xml"));
      Configuration config = configDoc.getConfiguration();
      config.getLogFile().setLocation(serviceName + ".xml");
      ArrayOfRedirect redirects = config.getManInTheMiddle();
      int numRedirects = redirects.getRedirectArray().length;
      boolean set = false;
      // An exact, case-insensitive match on any port, so an existing entry for endPoint on another
      // port stops a new one from being added.
      for (Redirect redirect : redirects.getRedirectArray()) {
        if (redirect.getSchemeAndHostPort().equalsIgnoreCase(endPoint)) {
          set = true;
        }
      }
      if (!set) {
        // The new redirect listens on the listnerPort this object was made with.
        Redirect redirect = redirects.addNewRedirect();
        redirect.setListenPort(listnerPort);
        redirect.setSchemeAndHostPort(endPoint);
        redirect.setMaxConnections(100);
        redirect.setReadTimeoutSeconds(500);
        // numRedirects, counted before addNewRedirect, is the index of the new entry, so this
        // rewrites it in place.
        redirects.setRedirectArray(numRedirects,redirect);
        config.setManInTheMiddle(redirects);
      }
      Document configDocument = config.getDomNode().getOwnerDocument();
      // Writes the whole document over monitorConfig.xml, including the log location set from
      // serviceName above.
      XmlObject.Factory.parse(configDocument).save(new File(System.getenv("WSI_HOME") + "/java/samples/monitorConfig.xml"));
      ProgramDescriptionDocument.ProgramDescription pd = ProgramDescriptionDocument.ProgramDescription.Factory.newInstance();
      ProgramDescriptionDocument.ProgramDescription.Configuration commandConfig = pd.addNewConfiguration();
      commandConfig.setCommand(command);
      commandConfig.setWorkingDirectory(workingDir);
      ProgramDescriptionDocument.ProgramDescription.InputData inp = ProgramDescriptionDocument.ProgramDescription.InputData.Factory.newInstance();
      CmdParameterDocument.CmdParameter commandParameter = inp.addNewCmdParameter();
      commandParameter.setName(commandParam);
      CmdParameterDocument.CmdParameter fileName = inp.addNewCmdParameter();
      fileName.setName(System.getenv("WSI_HOME") + "/java/samples/monitorConfig.xml");
      // The monitor is given the same file just saved, passed as "-config <path>" in the args
      // array.
      MonitorConfigImpl monitorconfig = new MonitorConfigImpl();
      monitorconfig.setLocation(System.getenv("WSI_HOME") + "/java/samples/monitorConfig.xml");
      String[] args = {"-config", monitorconfig.getLocation()};
      Monitor monitor = new Monitor(args);
      monitor.getMonitorConfig();
      try {
        // Pauses one second after the monitor is built; an interrupt is printed and execution goes
        // on.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } catch (FileNotFoundException e) {
      // Each failure is wrapped in WSIException with the original message and the exception as its
      // cause.
      throw new WSIException(e.getMessage(), e);
    } catch (IOException e) {
      throw new WSIException(e.getMessage(), e);
    } catch (XmlException e) {
      throw new WSIException(e.getMessage(), e);
    }
  }

  @Override
  public void run() {
    // Prints a fixed marker line before the work starts.
    System.out.println("tr\u221a\u2022d");
    try {
      executeCommand();
    } catch (WSIException e) {
      e.printStackTrace();
    }
  }
}
