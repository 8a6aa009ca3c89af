/*
 * Writes the per-site cell states held in SCStates to one CSV file per sample time, in a directory
 * checked once at construction. Each load builds a shared line prefix and adds one row per site
 * that has reported states. It then publishes the file by renaming it from .tmp to .dat after
 * closing it.
 */
package com.brivatec.invobroker.pm.NSN;

import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CsvDB 
{
  private StringBuilder line = new StringBuilder();
  private static final char SEP = ',';
  private String outDir;
  public CsvDB(String outDir)
  {
// check folder
    File dir = new File(outDir);
    if(!(dir.exists() && dir.isDirectory()))
    {
      InvobrokerLogger.error("Directory " + outDir + " does not exist!");
      outDir = "/tmp";
    }
    this.outDir = outDir;
  }
  public void load(long tstamp, int samplePeriod)
  {
    String sampleTime = getTstamp(tstamp);
    String fts = getFileTstamp(sampleTime);
    try
    {
      String statesFileName = outDir + '/' + fts + "-3-state-nsn.tmp";
      Writer stateWriter = new BufferedWriter(new FileWriter(statesFileName));
      try
      {
      
      line.append(sampleTime).append(SEP).append(samplePeriod).append(SEP).
              append('3').append(SEP).append("OSS").append(SEP);
      line.append(sampleTime).append(SEP);

      // len marks the end of the shared prefix, and each site's row is cut back to it whether or
      // not it was written.
      int len = line.length();
      String [] sites = SCStates.instance.getAllSites();
      for(String site : sites)
      {
        if(SCStates.instance.getStates(site,line))
        { 
          stateWriter.write(line.toString());
        }
        line.setLength(len);
      }
      }
      finally
      {
        stateWriter.close();
      }
// rename file
      File f = new File(statesFileName);
      // The .dat name appears only after the writer is closed; the trailing tmp is replaced by
      // dat.
      f.renameTo(new File(statesFileName.substring(0, statesFileName.length() - 3) + "dat"));
    }
    catch(Exception e)
    {
      InvobrokerLogger.error("NSN CvsDB.load() " + e);
    }
    line.setLength(0);
  }
  private String getTstamp(long ts)
  {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return formatter.format(new Date(ts));
  }
  private String getFileTstamp(String st)
  {
    // Takes year, month, day, hour and minute from the yyyy-MM-dd HH:mm:ss text, dropping
    // separators and seconds, to give twelve digits.
    return st.substring(0,4) + st.substring(5,7) + st.substring(8,10) + st.substring(11,13) + st.substring(14,16);
  }
}
