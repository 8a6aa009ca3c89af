/*
 * Sets up a provisioning agent with input, integration and output controllers. After the base
 * init, it opens a ConfigDB on the integration controller's first data set and keeps the data set
 * id of the output controller that comes first from outputControllers' key set. It writes OSS load
 * files into a per-generation and per-site tree, with an optional configuration level, and keeps a
 * copy of each in a timestamped archive folder. It then sends those files through a lazily fetched
 * connector and copies each sent file into a _TransferredToOSS folder. init must run before
 * queries or transfers, since db and dataSetId are set only there.
 */
package com.brivatec.invobroker.provisioning;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.controller.InputController;
import com.brivatec.invobroker.controller.IntegrationController;
import com.brivatec.invobroker.controller.OutputController;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.invobroker.utils.KeyValuePair;
import com.brivatec.invobroker.utils.NameValuePair;
import com.brivatec.mBeans.MoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Agent extends com.brivatec.invobroker.agent.Agent {

  public Agent(String agentId) {
    super(agentId);
  }

protected Controller createInputController() {
    return new InputController();
  }

protected Controller createIntegrationController() {
    return new IntegrationController();
  }

  protected Controller createOutputController() {
    return new OutputController();
  }

  public void init() throws ConfigurationException, ImsException {
    super.init();
    initDB();
    initFtp();
  }

  private void initDB() throws ConfigurationException {
    try {
      // Only the first data set of the integration controller's configuration is used, and a
      // repository lookup failure is rethrown as ConfigurationException.
      String integrationDatasetId = (String) ConfigurationManager.getControllerConfigData(integrationControllerId, true, "DEFAULT_IGM").getDataSets().get(0);
      db = new ConfigDB(integrationDatasetId);
    } catch (RepositoryLocateException ex) {
      throw new ConfigurationException(ex);
    }
  }

  private void initFtp() throws ConfigurationException {
    try {
      // An empty output controller map makes outCont[0] throw ArrayIndexOutOfBoundsException, and
      // that exception is not wrapped.
      String[] outCont = outputControllers.keySet().toArray(new String[0]);
      dataSetId = (String) ConfigurationManager.getControllerConfigData(outCont[0], true, "DEFAULT_IGM").getDataSets().get(0);
    } catch (RepositoryLocateException ex) {
      throw new ConfigurationException(ex);
    }
  }

  public void shutdown() {
    log.info("event Agent.shutdown() invoked");
    super.shutdown();
    // Both helpers null their field after releasing it, so repeated shutdown or stop calls do
    // nothing more.
    closeDB();
    retireConnection();
  }

  private void closeDB() {
    if (db == null) {
      return;
    }

    db.closeConnection();
    db = null;
  }

  /**
   * db exists only between init and shutdown, so a call outside that window throws
   * NullPointerException.
   */
  public KeyValuePair<String[], String[][]> executeMySQLQuery(String query) {
    return db.executeMySQLQuery(query);
  }
  
/**
 * Relative path, so it resolves against the process working directory.
 */
private static String DIR_PREF = "../agents/Provisioning/etc/OssLoadFiles/";
  private static String TRANS = "_TransferredToOSS";
  private FileTransferConnector connector;
  private ConfigDB db;
  private String dataSetId;

  /**
   * Overwrites dst, and the loop ends when read returns -1 at end of stream. The output stream is
   * closed before the input, and each is closed even if a read or write throws.
   */
  private void copy(String src, String dst) throws Exception {
    InputStream in = new FileInputStream(src);
    try {
      OutputStream out = new FileOutputStream(dst);
      try {
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  public void stop() {
    super.stop();
    retireConnection();
  }

  private void retireConnection() {
    if (connector == null) {
      return;
    }
    connector.retireConnection();
    connector = null;
  }

  private void setConnector() {
    if (connector == null) {
      // The connector is fetched once and reused until retireConnection clears it. Its fdn has the
      // form agentId/RmiTask/dataSetId.
      connector = (FileTransferConnector) MoManager.instance.getConnector(dataSetId);
      connector.setFdn(getId() + "/RmiTask/" + dataSetId);
    }
  }

  private void storeFile(String name, String content) throws Exception {
    PrintWriter out = new PrintWriter(name);
    out.println(content);
    out.close();
  }

  /**
   * Unlike storeFile, any failure here is silently discarded.
   */
  private void storeFile2(String name, String content) {
    try {
      PrintWriter out = new PrintWriter(name);
      out.println(content);
      out.close();
    } catch (Exception e) {
    }
  }

  private void createDir(String dirName) throws Exception {
    File dir = new File(dirName);
    if (dir.exists()) {
      return;
    }
    if (!dir.mkdirs()) {
      throw new Exception("Could not create directory: " + dir.getPath());
    }
  }

  private String getTstamp() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
    return formatter.format(new Date(System.currentTimeMillis()));
  }

  /**
   * Canonical forms resolve ".." and symlinks, so a generation of "../x" lands outside DIR_PREF
   * and throws. Path.startsWith compares whole segments, so "/a/bc" is not treated as inside
   * "/a/b".
   */
  private void checkInside(String base, String path) throws Exception {
    File baseDir = new File(base).getCanonicalFile();
    File target = new File(path).getCanonicalFile();
    if (!target.toPath().startsWith(baseDir.toPath())) {
      throw new Exception("Path is outside of " + base + ": " + path);
    }
  }

  /**
   * Only spaces and single quotes are removed, so "op 'a'" becomes "opa".
   */
  private String cleanUsername(String user) {
    user = user.replace(" ", "");
    user = user.replace("'", "");
    return user;
  }

  public void storeOssLoadFiles(ArrayList<NameValuePair> files, String generation, String siteName, String username) throws Exception {
    String loadDir = DIR_PREF + generation + '/' + siteName + '/';
    checkInside(DIR_PREF, loadDir);
    createDir(loadDir);
    // The archive folder name starts with the yyyyMMdd_HHmmss timestamp, which makes it begin with
    // the year. That is why transferFiles skips entries starting with "20".
    String archiveDir = loadDir + getTstamp() + '_' + cleanUsername(username) + '/';
    checkInside(loadDir, archiveDir);
    createDir(archiveDir);
    String dirTrans = loadDir + TRANS + '/';
    createDir(dirTrans);
    for (NameValuePair f : files) {
      String name = f.getName();
      String content = (String) f.getValue();
      // The name is checked against both targets before either write, so a name like "../f" fails
      // before any file is written for it.
      checkInside(loadDir, loadDir + name);
      checkInside(archiveDir, archiveDir + name);
      storeFile(loadDir + name, content);
      storeFile(archiveDir + name, content);
    }
  }

  public void storeOssLoadFiles(ArrayList<NameValuePair> files, String generation, String siteName, String username, String configuration) throws Exception {
	    // Same flow as the four-argument form, with one more configuration directory level.
	    String loadDir = DIR_PREF + generation + '/' + siteName + '/' + configuration + '/';
	    checkInside(DIR_PREF, loadDir);
	    createDir(loadDir);
	    String archiveDir = loadDir + getTstamp() + '_' + cleanUsername(username) + '/';
	    checkInside(loadDir, archiveDir);
	    createDir(archiveDir);
	    String dirTrans = loadDir + TRANS + '/';
	    createDir(dirTrans);
	    for (NameValuePair f : files) {
	      String name = f.getName();
	      String content = (String) f.getValue();
	      checkInside(loadDir, loadDir + name);
	      checkInside(archiveDir, archiveDir + name);
	      storeFile(loadDir + name, content);
	      storeFile(archiveDir + name, content);
	    }
	  }


  public void transferFiles(String generation, String siteName) throws Exception {
    String dirName = DIR_PREF + generation + '/' + siteName + '/';
    checkInside(DIR_PREF, dirName);
    createDir(dirName);
    String dirTrans = dirName + TRANS + '/';
    createDir(dirTrans);
    setConnector();

    File dir = new File(dirName);
    // Directory entries other than archive folders and TRANS are sent, then copied into TRANS, in
    // the order File.list returns them.
    String[] fileNames = dir.list();
    for (String f : fileNames) {
      if (!f.startsWith("20") && !f.equals(TRANS)) {
        connector.putFile(dirName, f);
        copy(dirName + f, dirTrans + f);
      }
    }
    // Reached only when no exception occurs. If one does, the connector stays open until stop or
    // shutdown.
    retireConnection();
  }
  
  public void transferFiles(String generation, String siteName, String configuration) throws Exception {
	    String dirName = DIR_PREF + generation + '/' + siteName + '/'  + configuration + '/';
	    checkInside(DIR_PREF, dirName);
	    createDir(dirName);
	    String dirTrans = dirName + TRANS + '/';
	    createDir(dirTrans);
	    // Remote target under the connector's base, e.g. site "S1" and configuration "c1" give
	    // "/S1/c1".
	    String remoteDirSufix = '/'+siteName+'/'+configuration;
	    setConnector();

	    File dir = new File(dirName);
	    String[] fileNames = dir.list();
	    for (String f : fileNames) {
	      if (!f.startsWith("20") && !f.equals(TRANS)) {
	        connector.putFileMkdirs(dirName, f, remoteDirSufix);
	        copy(dirName + f, dirTrans + f);
	      }
	    }
	    retireConnection();
	  }
}
