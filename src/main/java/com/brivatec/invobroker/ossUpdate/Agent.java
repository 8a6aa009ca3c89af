/*
 * Stores OSS load files under a fixed directory relative to the working directory, keeps a
 * timestamped archive copy of each, and pushes them to the remote side through one file transfer
 * connector. It also records pending value updates in the ValueUpdate table and clears them
 * through IGM MySQL queries. The connector is built lazily by setConnector() and released by
 * retireConnection() after each transfer and on stop or shutdown. init() must run first, because
 * setConnector() looks the connector up by the dataSetId that initFtp() sets.
 */
package com.brivatec.invobroker.ossUpdate;

import com.brivatec.invobroker.ImsException;
import com.brivatec.invobroker.controller.Controller;
import com.brivatec.invobroker.controller.IntegrationController;
import com.brivatec.invobroker.controller.OutputController;
import com.brivatec.invobroker.dataRepository.configurationManagement.ConfigurationManager;
import com.brivatec.invobroker.dataRepository.configurationManagement.exception.ConfigurationException;
import com.brivatec.invobroker.dataRepository.exception.RepositoryLocateException;
import com.brivatec.invobroker.dataSet.connectorManagement.FileTransferConnector;
import com.brivatec.invobroker.imsManager.ImsManager;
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
    @Override
    protected Controller createInputController() {
        return new InputController();
    }
    @Override
    protected Controller createIntegrationController() {
        return new IntegrationController();
    }
    @Override
    protected Controller createOutputController() {
        return new OutputController();
    }
    @Override
    public void init() throws ConfigurationException, ImsException {
        super.init();
        // initFtp() reads outputControllers, so it runs only after super.init() has finished.
        initFtp();
    }
    private void initFtp() throws ConfigurationException {
        try {
            final String[] outCont = outputControllers.keySet().toArray(new String[0]);
            // Takes the first data set of the first output controller in the key set's iteration
            // order. With no output controllers, outCont[0] throws ArrayIndexOutOfBoundsException.
            dataSetId = (String) ConfigurationManager.getControllerConfigData(outCont[0], true, "DEFAULT_IGM").getDataSets().get(0);
        } catch (RepositoryLocateException e) {
            throw new ConfigurationException(e);
        }
    }
    @Override
    public void shutdown() {
        log.info("event Agent.shutdown() invoked");
        super.shutdown();
        // Releases the connector so a transfer interrupted by shutdown does not keep it open.
        retireConnection();
    }
    public KeyValuePair<String[], String[][]> executeMySQLQuery(String query) {
        return ImsManager.igm.executeMySQLQuery("E3GAgent", query, true, null, null, "ConcertCore");
    }
    public void transferFiles(String generation, String siteName) throws Exception {
        // For generation "3G" and site "S1", files are read from DIR_PREF + "3G/S1/".
        String dirName = DIR_PREF + generation + '/' + siteName + '/';
        createDir(dirName);
        String dirTrans = dirName + TRANS + '/';
        createDir(dirTrans);
        setConnector();
        final File dir = new File(dirName);
        String[] fileNames = dir.list();
        for(String f : fileNames) {
            // skip timestamped archive directories and the transferred-files directory
            if(! f.startsWith("20") && ! TRANS.equals(f + '/')) {
                // Each file is pushed first and then copied, so it reaches the transferred
                // directory only after putFile succeeds.
                connector.putFile(dirName, f);
                copy(dirName + f, dirTrans + f);
            }
        }
        // Reached only if every transfer succeeds. After an exception the connector stays set
        // until stop, shutdown or a later successful transfer, and setConnector() reuses it.
        retireConnection();
    }
    private void storeFile(String name, String content) throws Exception {
        PrintWriter out = new PrintWriter(name);
        out.println(content);
        out.close();
    }
    private void createDir(String dirName) throws Exception {
        File dir = new File(dirName);
        if(dir.exists()) return;
        if(! dir.mkdirs()) {
            throw new Exception("Could not create directory: " + dir.getPath());
        }
    }
    private String getTstamp() {
        // Produces eight date digits, an underscore and six time digits, so archive directory
        // names start with the year.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return formatter.format(new Date(System.currentTimeMillis()));
    }
    private String cleanUsername(String user) {
        // For example, "a b'c" becomes "abc", which keeps spaces and quotes out of the archive
        // directory name.
        user = user.replace(" ", "");
        user = user.replace("'", "");
        return user;
    }
    /**
     * Only writes the files to the load and archive directories. transferFiles() pushes them
     * later. Each value must be a String, or the cast throws.
     */
    public void storeOssLoadFiles(ArrayList<NameValuePair> files, String generation, String siteName, String username) throws Exception {
        String loadDir = DIR_PREF + generation + '/' + siteName + '/';
        createDir(loadDir);
        String archiveDir = loadDir + getTstamp() + '_' + cleanUsername(username) + '/';
        createDir(archiveDir);
        String dirTrans = loadDir + TRANS + '/';
        createDir(dirTrans);
        for(NameValuePair f : files) {
            String name = f.getName();
            String content = (String) f.getValue(); 
            storeFile(loadDir + name, content);
            storeFile(archiveDir + name, content);
        }
    }    
    /**
     * Handles a single file directly under DIR_PREF. It is stored, archived, pushed, copied to the
     * transferred directory and then deleted from the load directory, leaving only the archive and
     * transferred copies.
     */
    public void storeOssLoadFile(NameValuePair file, String username) throws Exception {
        String loadDir = DIR_PREF;
        createDir(loadDir);
        String archiveDir = loadDir + getTstamp() + '_' + cleanUsername(username) + '/';
        createDir(archiveDir);
        String dirTrans = loadDir + TRANS;
        createDir(dirTrans);
        String name = file.getName();
        String content = (String) file.getValue(); 
        storeFile(loadDir + name, content);
        storeFile(archiveDir + name, content);
        
        setConnector();
        connector.putFile(loadDir, name);
        copy(loadDir + name, dirTrans + name);
        new File(loadDir + name).delete();
        retireConnection();
    }
    private static String DIR_PREF = "../agents/Provisioning/etc/OssLoadFiles/3G/ConcertGUI/";
    private static String TRANS = "_TransferredToOSS/";
    private FileTransferConnector connector;
    private String dataSetId;
    /**
     * Overwrites dst. try-with-resources closes both streams even when a read or write throws.
     */
    private void copy(String src, String dst) throws Exception {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
        }
    }
    @Override
    public void stop() {
        super.stop();
        retireConnection();
    }
    private void retireConnection() {
        if(connector == null) return;
        connector.retireConnection();
        connector = null;
    }
    /**
     * A connector that already exists is reused. For agent id "a1" and data set "ds1" the fdn is
     * "a1/RmiTask/ds1".
     */
    private void setConnector() {
        if(connector != null) return;
        connector = (FileTransferConnector) MoManager.instance.getConnector(dataSetId);
        connector.setFdn(getId() + "/RmiTask/" + dataSetId);
    }
    private void storeFile2(String name, String content) {
        try {
            PrintWriter out = new PrintWriter(name);
            out.println(content);
            out.close();
        } catch (Exception e)   {
        }
    }
    public KeyValuePair<String[], String[][]> getPendingUpdates() {
        String query = "select * from ValueUpdate";
        return ImsManager.igm.executeMySQLQuery("E3GAgent", query, true, null, null, "ConcertCore");
    }
    public void clearPendingUpdates() {
        String query = "delete from ValueUpdate";
        ImsManager.igm.executeMySQLQuery("E3GAgent", query, false, null, null, "ConcertCore");
    }
    public void deleteCommitedUpdates() {
        // Removes only the pending updates whose requested value now matches the stored attribute
        // value. Objects are matched by dn and attributes by name.
        String query = "delete VU " +
                "from ValueUpdate as VU " +
                "inner join Object as O on VU.objectDn = O.dn " +
                "inner join Attribute as A on " + 
                    "(O.id = A.objectId and VU.attributeName = A.name) " +
                "where A.value = VU.value";
        ImsManager.igm.executeMySQLQuery("E3GAgent", query, false, null, null, "ConcertCore");
    }
    public void submitUpdateRequest(NameValuePair file, String moi, String parameter, String newValue, String username) throws Exception {
        // The file is stored and transferred before the row is written, so if the transfer throws,
        // no ValueUpdate row is inserted.
        storeOssLoadFile(file, username);
        // The values fill the columns by position, in the order moi, parameter, newValue and
        // username, followed by the current time.
        String query = "insert into ValueUpdate values('" + escapeSql(moi) + "','" + escapeSql(parameter) + "','" + escapeSql(newValue) + "','" + escapeSql(username) + "',now())";
        ImsManager.igm.executeMySQLQuery("E3GAgent", query, false, null, null, "ConcertCore");
    }
    // escapes a value for use inside a single-quoted MySQL string literal
    private static String escapeSql(String s) {
        if(s == null) return null;
        // Doubles backslashes and single quotes. For example, it's becomes it''s and a\b becomes
        // a\\b.
        return s.replace("\\", "\\\\").replace("'", "''");
    }
}
