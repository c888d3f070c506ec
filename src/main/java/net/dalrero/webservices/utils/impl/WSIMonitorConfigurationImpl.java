/*
 * Reads and extends redirect entries (a listen port mapped to a scheme-and-host string) in XML
 * monitor configuration files under WSI_HOME/java/samples, then launches a configured command on
 * one of them. The constructor parses monitorConfig.xml once into configDoc and config, which the
 * lookup methods and setLogfileLocation use. addHostToRedirects instead re-reads and rewrites that
 * file, so its additions are not visible through the cached fields. executeCommand, reached
 * through run, takes command settings from CATALINA_HOME/webapps/Configuration.properties, edits
 * WSIMonitorOutput.xml and runs the command through CLW, waiting for it to finish. setEndPoint and
 * setServiceName should be called before run.
 */
package net.dalrero.webservices.utils.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import no.uib.bccs.CLW.CLW;
import no.uib.bccs.programDescription.CmdParameterDocument.CmdParameter;
import no.uib.bccs.programDescription.ProgramDescriptionDocument;
import no.uib.bccs.programDescription.ProgramDescriptionDocument.ProgramDescription;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Document;
import org.wsI.testing.x2003.x03.monitorConfig.ArrayOfRedirect;
import org.wsI.testing.x2003.x03.monitorConfig.Configuration;
import org.wsI.testing.x2003.x03.monitorConfig.ConfigurationDocument;
import org.wsI.testing.x2003.x03.monitorConfig.Redirect;

public class WSIMonitorConfigurationImpl implements WSIMonitorConfiguration,Runnable {

  /**
   * Snapshot of monitorConfig.xml taken in the constructor; returnHighetsPortNumber reads it, so
   * ports added to the file later are not seen here.
   */
  private ConfigurationDocument configDoc = null;
  /**
   * Configuration element of configDoc, shared by the host lookups and setLogfileLocation.
   */
  private Configuration config = null;
  private int listnerPort = 0;
  private String endPoint=null;
  private String serviceName=null;
  private static int count = 0;
 
  public WSIMonitorConfigurationImpl() {
    try {
      // The path is built from the WSI_HOME environment variable; if it is unset, getenv returns
      // null and the path begins with "null".
      configDoc = ConfigurationDocument.Factory.parse(new File(System.getenv("WSI_HOME") + "/java/samples/monitorConfig.xml"));
    } catch (XmlException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    config = configDoc.getConfiguration();
  }
 
 
  public void setEndPoint(String endPoint) {
    this.endPoint = endPoint;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  /**
   * Returns: returns highest listen port number assigned
   */
  public int returnHighetsPortNumber() {
    // Scans every redirect and keeps the largest listen port; with no redirects the result is 0,
    // and for ports 8081, 8085 and 8083 it is 8085.
    ArrayOfRedirect redirects = configDoc.getConfiguration().getManInTheMiddle();
    Redirect[] redirectArray = redirects.getRedirectArray();
    int highestPortNumber = 0;

    for (Redirect redirect : redirectArray) {
      if (redirect.getListenPort() > highestPortNumber) {
        highestPortNumber = redirect.getListenPort();
      }
    }
    return highestPortNumber;
  }
 
  /***
   * Input : hostName string
   * returns : port number which maps to the host name element
   */

  public int getPortNumberForHost(String host) {
    ArrayOfRedirect redirects = config.getManInTheMiddle();
    Redirect[] redirectArray = redirects.getRedirectArray();
    // Returns the port of the first redirect in document order whose scheme-and-host contains host
    // as a substring, so "alpha" also matches an entry for "alphabet"; 0 means no match.
    for (Redirect redirect : redirectArray) {
      if (redirect.getSchemeAndHostPort().contains(host)) {
        return redirect.getListenPort();
      }
    }
    return 0;
  }
 
  /***
   * Input : hostName string
   * returns : returns true if hostname is already present in config else false.
   */
  public boolean containsHost(String hostname) {
    ArrayOfRedirect redirects = config.getManInTheMiddle();
    Redirect[] redirectArray = redirects.getRedirectArray();
    for (Redirect redirect : redirectArray) {
      // Every comparison is logged to standard output before the substring test.
      System.out.println("Host name " + hostname + " schema and port " + redirect.getSchemeAndHostPort());
      if (redirect.getSchemeAndHostPort().contains(hostname)) {
        return true;
      }
    }
    return false;
  }

  /***
   * Input : location where log file is to be created
   * returns : saved configuration document will have updated log file location
   */

  public void setLogfileLocation(String location) {
    // Changes only the cached document, then writes all of it over monitorConfig.xml, which
    // replaces any redirects added to the file by addHostToRedirects after this object was built.
    config.getLogFile().setLocation(location);
    Document configDocument = config.getDomNode().getOwnerDocument();
    try {
      // Re-parsing the DOM owner document saves the whole document, not only the configuration
      // element.
      XmlObject.Factory.parse(configDocument).save(new File(System.getenv("WSI_HOME") + "/java/samples/monitorConfig.xml"));
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlException e) {
      e.printStackTrace();
    }
  }

  /***
   * Input: host to be added and port number assigned
   * returns: configuration document will have updated hostnames and respective port numbers
   *
   */
  public void addHostToRedirects(String host, int portNumber) {
    try {
      // A fresh parse into locals that shadow the fields, so this change works on the file's
      // current contents and leaves the cached snapshot untouched.
      ConfigurationDocument configDoc = ConfigurationDocument.Factory.parse(new File(System.getenv("WSI_HOME") + "/java/samples/monitorConfig.xml"));
      Configuration config = configDoc.getConfiguration();
      ArrayOfRedirect redirects = config.getManInTheMiddle();
      // Counted before addNewRedirect, so numRedirects is the index the new entry lands at; with
      // three entries it is 3.
      int numRedirects = redirects.getRedirectArray().length;
      Redirect redirect = redirects.addNewRedirect();
      redirect.setListenPort(portNumber);
      redirect.setSchemeAndHostPort("http://" + host);
      redirect.setMaxConnections(100);
      redirect.setReadTimeoutSeconds(500);
      // Writes the new redirect back into the slot it already occupies.
      redirects.setRedirectArray(numRedirects,redirect);
      config.setManInTheMiddle(redirects);
      Document configDocument = config.getDomNode().getOwnerDocument();
      XmlObject.Factory.parse(configDocument).save(new File(System.getenv("WSI_HOME") + "/java/samples/monitorConfig.xml"));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlException e) {
      e.printStackTrace();
    }
  }


  /***
   * Updates hosts and log file location, then executes the monitor command.
   *
   */
  public void run(){
    // Prints a fixed marker line before the work starts.
    System.out.println("tr\u221a\u2022d");
    executeCommand();
  }

  public void executeCommand() {
   
    Properties propFile = new Properties();
    try {
      // try-with-resources closes the stream as soon as the properties are loaded; a missing key
      // gives null from getProperty below.
      try (FileInputStream propertiesStream = new FileInputStream(System.getenv("CATALINA_HOME") + "/webapps/Configuration.properties")) {
        propFile.load(propertiesStream);
      }
      String command = propFile.getProperty("monitor_CMD");
      String commandParam = propFile.getProperty("monitor_CMD_Param");
      String monitor_CMD_Name = propFile.getProperty("monitor_CMD_Name");
      String workingDir = propFile.getProperty("wk_DIR");
      // Works on WSIMonitorOutput.xml, not monitorConfig.xml, so the redirects checked here are
      // those of the output file.
      ConfigurationDocument configDoc = ConfigurationDocument.Factory.parse(new File(System.getenv("WSI_HOME") + "/java/samples/WSIMonitorOutput.xml"));
      Configuration config = configDoc.getConfiguration();
      // The log location is derived from the service name, e.g. "orders" gives "orders.xml"; an
      // unset name gives "null.xml".
      config.getLogFile().setLocation(serviceName + ".xml");
      ArrayOfRedirect redirects = config.getManInTheMiddle();
      int numRedirects = redirects.getRedirectArray().length;
      boolean set = false;

      // An exact, case-insensitive match against endPoint, unlike the substring test in
      // containsHost; the loop does not stop early, and any match sets the flag.
      for (Redirect redirect : redirects.getRedirectArray()) {     
        if (redirect.getSchemeAndHostPort().equalsIgnoreCase(endPoint)) {
          set = true;
        }
      }

      if (!set) {
        // The port comes from the monitorConfig.xml snapshot, not from the output file being
        // edited here: the next one above the highest in use.
        int portNumber = returnHighetsPortNumber();
        Redirect redirect = redirects.addNewRedirect();
        // E.g. a highest port of 8085 yields 8086, and a snapshot with no redirects yields 1.
        redirect.setListenPort(++portNumber);
        redirect.setSchemeAndHostPort(endPoint);
        redirect.setMaxConnections(100);
        redirect.setReadTimeoutSeconds(500);
        redirects.setRedirectArray(numRedirects,redirect);
        config.setManInTheMiddle(redirects);
      }

      Document configDocument = config.getDomNode().getOwnerDocument();
      XmlObject.Factory.parse(configDocument).save(new File(System.getenv("WSI_HOME") + "/java/samples/WSIMonitorOutput.xml"));
      // The command and working directory come from the properties file; the two parameters follow
      // in order, first the monitor_CMD_Param value, then the path of the output file just saved.
      ProgramDescription pd = ProgramDescription.Factory.newInstance();
      ProgramDescription.Configuration commandConfig = pd.addNewConfiguration();
      commandConfig.setCommand(command);
      commandConfig.setWorkingDirectory(workingDir);
      ProgramDescription.InputData inp = ProgramDescription.InputData.Factory.newInstance();
      CmdParameter commandParameter = inp.addNewCmdParameter();
      commandParameter.setName(commandParam);
      CmdParameter fileName = inp.addNewCmdParameter();
      fileName.setName(System.getenv("WSI_HOME") + "/java/samples/WSIMonitorOutput.xml");
      pd.setName(monitor_CMD_Name);
      pd.setInputData(inp);
      ProgramDescriptionDocument pdd = ProgramDescriptionDocument.Factory.newInstance();
      pdd.setProgramDescription(pd);
      new CLW(pdd);
      CLW.execute();
      // Polls every second, printing "Waiting...", until CLW reports completion; an interrupt is
      // printed and polling continues, so the calling thread stays blocked until the command
      // finishes.
      while (!CLW.isCompleted()) {
        System.out.println("Waiting...");
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlException e) {
      e.printStackTrace();
    }
  }
}
