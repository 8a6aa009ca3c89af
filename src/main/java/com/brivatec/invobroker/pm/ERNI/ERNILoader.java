/*
 * Loads a quoted, comma-separated feed file into the shared SCStates registry and CRefSiteMap and,
 * when writing, into the database and timestamped CSV outputs. The constructor replays the
 * lexically greatest file in the controller's local directory with writing off, so the registry
 * already holds the known sites and cells. Later files come through run(String), which writes.
 * While writing, only newly seen sites and cell slots go to CSV, and each output file is opened on
 * its first item and closed after the last line.
 */
package com.brivatec.invobroker.pm.ERNI;

import com.brivatec.invobroker.pm.NSN.SCStates;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;

public class ERNILoader
{
  ConfigDB db;  
  CsvDB    csvDb;
  public ERNILoader(String csvFeedDir, String inControllerId, String connectionName)
  {
// create output csv dir
    csvDb = new CsvDB(csvFeedDir);
    db = new ConfigDB(connectionName);
    String localDir = "../localFtpDir/" + inControllerId;
    System.out.println("ERNILoader localDir: " + localDir);
// get latest file
    String latestLocalFile = getLatestLocalFile(localDir);
    System.out.println("ERNILoader latest file: " + latestLocalFile);
    // When there is no file, or no directory, the name is empty and the replay is skipped.
    if(latestLocalFile.equals(""))
      return;
    run(localDir + '/' + latestLocalFile,false); 
  }
  
  /**
   * Keeps the 15 characters that end four before the end, which are the ones just before a
   * four-character extension such as .csv; a name shorter than 19 characters throws.
   */
  private String getFileTstamp(String inFileName)
  {
    int len = inFileName.length();
    return inFileName.substring(len - 19,len - 4);
  }
  public void run(String inFileName)
  {
        this.run(inFileName, true);
  }
  public void run(String inFileName, boolean write)
  {
    System.out.println("ERNI Loader   \ninput: " + inFileName);
    String tstamp = getFileTstamp(inFileName);
    boolean sitesOpened = false;
    boolean cellsOpened = false;

    String line = null;
    BufferedReader br = null;
    try
    {
      FileReader fr = new FileReader(inFileName);
      br = new BufferedReader(fr);
      if(db != null && write)
        db.initialiseDataLoad();
      boolean header = true;
      while((line = br.readLine()) != null)
      {
        // The first line is a header and is neither stored nor parsed.
        if(header)
        {
          header = false;
          continue;
        };
        if(db != null && write)
          db.addRow(line);
        // Splitting on quote-comma-quote leaves the opening quote on field 0 and the closing quote
        // on the last field, hence the leading quote in the technology test.
        String [] fields = line.split("\",\"");
        String tech = fields[0];
        if (tech.equals("\"3G"))// WCDMA
        {
          String status = fields[9];
          if(status.equals("InService"))
          {
            String siteId = fields[1];
            String cId = fields[6];
            String cellNo = fields[8];  
            String rncMme = fields[4];  
            
            // containsSite is checked before addCell on the same line, so a site counts as new
            // only on the line that first registers it.
            if(! SCStates.instance.containsSite(siteId) && write)// new site
            {
              if(! sitesOpened)
              {
                csvDb.openSites(tstamp);
                sitesOpened = true;
              }  
              csvDb.addSite(siteId);
            }
            // addCell runs even when write is false, so a replay still registers cells; a true
            // result marks a newly created slot.
            if (SCStates.instance.addCell(siteId, cId + getRncErni(rncMme), cellNo) && write)// new cellState
            {
              if(!cellsOpened)
              {
                csvDb.openCells(tstamp);
                cellsOpened = true;
              }
              csvDb.addCell(siteId, SCStates.instance.getCellStateNo(cellNo));
            }
            CRefSiteMap.instance.put(fields[2], siteId);
          }// InService
        }// WCDMA
      }
      br.close();
      if(db != null && write)
        db.finaliseDataLoad();
      if(write)
      {
        if(sitesOpened)
        {
          csvDb.closeSites();
          sitesOpened = false;
        }
        if(cellsOpened)
        {
          csvDb.closeCells();
          cellsOpened = false;
        }
      }
    }
    catch(Exception e)
    {
      System.out.println("Error while reading ERNI file" + e);
      System.out.println("Line " + line);
      e.printStackTrace();
      try
      {
        if(sitesOpened)
          csvDb.closeSites();
        if(cellsOpened)
          csvDb.closeCells();
      }
      catch(Exception ce)
      {
        ce.printStackTrace();
      }
      // A failed replay is only logged; a failed writing pass closes the database connection and
      // rethrows to the caller.
      if(write)
      {
        // the next run opens a fresh connection; the controller reports the failed load
        if(db != null)
          db.closeConnection();
        throw new RuntimeException("Error while reading ERNI file " + inFileName, e);
      }
    }
    finally
    {
      try
      {
        if(br != null)
          br.close();
      }
      catch(Exception ce)
      {
        ce.printStackTrace();
      }
    }
  }
  private String getSiteRef(String geoSiteId)
  {
    return geoSiteId.substring(1,9);
  }
  private String stripQM(String field)
  {
    return field.substring(1,field.length() - 1);
  }
  /**
   * Plain string order decides, so the result is the latest file only if names sort by time; null
   * or empty input gives an empty string.
   */
  private String findMax(String [] list)
  {
    if(list == null || list.length == 0)
      return "";
    if(list.length == 1)
      return list[0];
    String max = list[0];
    for(int i = 1; i < list.length; i++)
      if(list[i].compareTo(max) > 0)
        max = list[i];
    return max;
  }
  private String getLatestLocalFile(String localDir)
  {
    File dir = new File(localDir);
    String [] fileNames = dir.list();
    return findMax(fileNames);
  }
  /**
   * Returns rncMme from its first RNC onward, or empty when there is none; for example X-RNC07
   * gives RNC07, which is appended to the cell id to form the cell key.
   */
  private String getRncErni(String rncMme)
  {
    int p = rncMme.indexOf("RNC");
    if(p == -1)
      return "";
    return rncMme.substring(p);
  }
  private void test1()
  {
    int i = 0;
    Map.Entry<String,String> e = null;
    for (Map.Entry<String, String> ei : CIdSiteMap.instance.getEntrySet()) 
    {
      i++;
      e = ei;
    }
    System.out.println(i + " CId: " + e.getKey() + " SiteId: " + e.getValue());
  }
  private void test2()
  {
    System.out.println("SCStates Test ");
    SCStates.instance.setCellState("5215",(byte)0);
    SCStates.instance.setCellState("854",(byte)1);
    SCStates.instance.setCellState("750",(byte)0);
    SCStates.instance.setCellState("522",(byte)1);
    
    String [] sites = SCStates.instance.getAllSites();
    for(String s : sites)
    {
      byte[] states = SCStates.instance.getStates(s);
      System.out.print(s + " ");
      for(byte st : states)
        System.out.print(st + " ");
      System.out.println();
    }
  }
}
