/*
 * Loads cell and site state from RTRV-CELL-STS text logs into a CsvDB. The input path and database
 * URI come from the command-line arguments, with fixed defaults. run takes either one .log/.log.gz
 * file or a directory whose matching files are loaded in name order. For each file, runOne
 * decompresses it if needed, opens a data load keyed by a timestamp taken from the file name, and
 * walks the lines with the lineCount state machine. It commits one site record per block and one
 * cell record per cell row, then finalises the load. The parse fields are shared across lines and
 * cleared by resetFields after each file, and the database is closed once the run has been
 * handled.
 */
package com.brivatec.invobroker.pm.samsung;

import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;

/**
 *   data loader
 */
public class StateLoader
{
  /**
   * One database instance receives the records of every file in a run; run closes it after the
   * last file.
   */
  private CsvDB db;
  private String fileTstamp;	
  /**
   * Values of the block being parsed; they are overwritten block by block and nulled by
   * resetFields after each file.
   */
  private String tstamp;
  private String site;
  private String status;
  private String cell;
  private String operatState;
  private String usageState;
  
  private String count;

  private String result;
  private String reason;

  /**
   * The first argument is the input path and the second the database URI; each falls back to a
   * fixed path when it is absent.
   */
  public static void main(String[] args) throws Exception {
    String inFileName = getInFileName(args);
    String dbUri = getDbUri(args);

    StateLoader sl = new StateLoader(dbUri);
    sl.run(inFileName);
  }

  public StateLoader(String dbUri) {
    db = new CsvDB(dbUri);
  }

  private static String getInFileName(String[] args) {
    if(args!=null && args.length > 0) {
      return args[0];
    }
    return "/Dataduct/Work/3test/input";
  }

  private static String getDbUri(String[] args) {
    if(args!=null && args.length > 1) {
      return args[1];
    }
    return  "/Dataduct/Work/3test/output";
  }
  
  /**
   * The decision rests only on the suffix; any other path is handled as a directory.
   */
  private boolean isSingleFile(String name) {
    return name.endsWith(".log") || name.endsWith(".log.gz");
  }

  /**
   * Each path goes straight to runOne, so directories are not expanded here, and the database is
   * closed once after all of them.
   */
  public void run(String[] inFileNames) throws Exception {
    for(String inFileName: inFileNames)
      runOne(inFileName);
    db.close();
  }      

  public void run(String inFileName) throws Exception {
    if(isSingleFile(inFileName)) { // single file
      runOne(inFileName);
      db.close();
    } else { // directory with files
      File dir = new File(inFileName);
      if(!dir.exists() || !dir.isDirectory()) {
         InvobrokerLogger.error("Directory " + inFileName + " does not exist!");
         return;
      }
         
      // Accepts names such as "20091211_200001.log.gz": they must start with "20" and end in .log
      // or .log.gz.
      FilenameFilter filter = new FilenameFilter() {
          public boolean accept(File dir, String name) {
             return name.startsWith("20") &&
                   (name.endsWith(".log") || name.endsWith(".log.gz"));
          }
      };
         
      String[] fileNames = dir.list(filter);
      if (fileNames == null || fileNames.length == 0) {
         InvobrokerLogger.error("No Samsung files in " + inFileName + " directory");
         return;
      }
         
      // The names start with a timestamp, so sorting them by name loads the files in time order
      // when the names have the same width.
      java.util.Arrays.sort(fileNames);
      for(String f: fileNames) {
        runOne(dir + "/" + f);
      }
      db.close();
    }
  }

  
  /**
   * Parse state: 0 outside a block, 1 after the header line, 2 waiting for the site line, 3
   * status, 4 result or separator, 5 reason, 6 before the cell header, and 7 inside the cell rows.
   */
  private int lineCount=0;
  private int objCount;
  
  
  private void resetFields() {
    fileTstamp=null;
    tstamp=null;
    site=null;
    status=null;
    cell=null;
    operatState=null;
    usageState=null;
    count=null;
    result=null;
    reason=null;
    lineCount=0;
  }
  
  
  /** load to database obligatory cell data and optional site data
   *  @param inFileName  the name of input file
   */
  public void runOne(String inFileName) throws Exception {
    File inputFile = new File(inFileName);

    if (!inputFile.exists()) {
      InvobrokerLogger.error("Input file "+inFileName+", does not exist.");
      return;
    }
    boolean isGz = inFileName.endsWith(".gz");
    if(isGz) {
      inFileName=unGzip(inFileName);
      inputFile = new File(inFileName);	
      if (!inputFile.exists()) {
        InvobrokerLogger.error("Decompressed Input file "+inFileName+", does not exist.");
        return;
      }
    }

    // get timestamp
    db.initialiseDataLoad(getFileTstamp(inFileName),60);

    
    // parse input file

    String line = null;
    BufferedReader br = null;
    try {
      FileReader fr = new FileReader(inFileName);
      br = new BufferedReader(fr);

      objCount=0;
      boolean isStatusOk = false;
      while ((line = br.readLine()) != null) {
        // skip blank lines, advancing the counter inside a block
        if(line.length()==0) {
          // A blank line moves a started block forward by one state, except at 2, where any number
          // of blanks may come before the site line; at 0 it is ignored.
          if(lineCount>0 && lineCount!=2) lineCount++;
          continue;
        }

        // Only a line shaped like "[ ... ] RTRV-CELL-STS" starts a block, and only when no block
        // is open.
        if(lineCount==0 && starts(line,"[ ") && ends(line," ] RTRV-CELL-STS")) {
          lineCount=1;
          continue;
        }

        // if counter at tstamp
        if(lineCount==2) {
          // For example, "SITEA 2009-12-11 X 20:00:01" gives site "SITEA" and tstamp "2009-12-11"
          // plus " 20:00:01". A line without a space throws, which ends the parsing of this file.
          line = line.trim();
          int pos = line.indexOf(' ');
          site = line.substring(0,pos);
          tstamp = line.substring(pos+1,pos+11);
          tstamp += line.substring(line.lastIndexOf(' '));
          lineCount=3;
          continue;
        }
        // if counter at status
        if(lineCount==3) {
          // Takes the text two characters after the last colon, so "STATUS : COMPLD" gives
          // "COMPLD"; only COMPLD counts as success.
          status = line.substring(line.lastIndexOf(':')+2);
          status=status.trim();
          lineCount=4;
          isStatusOk = status.equals("COMPLD");
          continue;
        }

        // if counter after status, if line starts almost with '-'
        if(lineCount==4) {
          // The result value starts 9 characters after "RESULT", so "RESULT = FAIL" gives "FAIL".
          // A COMPLD block whose line has no '-' at index 5 is turned into a DENY error block.
          if(!isStatusOk) {
            result = line.substring(line.indexOf("RESULT")+9);
            result = result.trim();
          } else {
            if(line.charAt(5)!='-') {
              result = line.substring(line.indexOf("RESULT")+9);
              result = result.trim();
              isStatusOk=false;
              status="DENY";
            }
          }
          lineCount=5;
          continue;
        }
        // if counter after separator
        // appears only if status!=ok
        if(lineCount==5) {
          if(!isStatusOk) {
            // As with RESULT, "REASON = TIMEOUT" gives "TIMEOUT".
            reason = line.substring(line.indexOf("REASON")+9);
            reason = reason.trim();
          }
          lineCount=6;
          continue;
        }

        // if counter just before header of cell states
        if(lineCount==6) {
          // A successful block goes on to the cell rows. An error block is committed here as a
          // site record with count "0" and its result and reason, and the parser returns to state
          // 0.
          if(isStatusOk) {
            lineCount=7;
            continue;
          }

          // commit error status
          lineCount=0;
          db.addSiteState(tstamp,site,status,"0",result,reason);
          objCount++;
          continue;
        }

        // if counter at cell statuses header
        if(lineCount==7) {
          // remember the cell count of the site
          if(starts(line,"   COUNT")) {
              // "   COUNT = 12" gives "12": the 8-character label is followed by " = ".
              count = line.substring(11);
              continue;
          }
        
          // commit site characteristics if the end of portion
          if(line.charAt(0)==';') {
            lineCount=0;

            db.addSiteState(tstamp,site,status,count,"","");
            objCount++;
            continue;
          }          
          
          
          if(line.charAt(3)=='-') {
            continue; //header separator
          }

          // commit cell
          line = line.trim();
          // The row is split on runs of whitespace into cell, operational state and usage state,
          // and any further columns are ignored. A row with fewer than three columns throws and
          // stops the parsing of this file.
          String[] parts = line.split("\\s+");
          cell = parts[0];
          operatState = parts[1];
          usageState = parts[2];
          db.addCellState(tstamp,site,cell,operatState,usageState);
        }
      }

      br.close();
    } catch (Exception e) {
      // After the error is logged, the rest of the file is skipped, but finaliseDataLoad below
      // still runs.
      InvobrokerLogger.error("Error while parsing file"+e,e);
      InvobrokerLogger.error("Line "+line);
    } finally {
      try { if(br!=null) br.close(); } catch (Exception e) {}
    }
	  
	db.finaliseDataLoad();

    // The next file then starts in state 0 even if this one ended inside a block.
    resetFields();
   
    // Only the decompressed copy is removed; the original .gz stays.
    if(isGz) inputFile.delete();
  }

  /**
   * Uses the first 19 characters of the base name, so "2009-12-11_20.00.01.log" gives "2009-12-11
   * 20:00:01". A shorter name throws outside runOne's try, and the exception leaves run.
   */
  private String getFileTstamp(String fileName) {
    //      20091211_200001
    fileName = fileName.substring(fileName.lastIndexOf('/')+1);
    String fts = fileName.substring(0,19);
    return fts.replace('_',' ').replace('.',':');
  }

  /**
   * Reads the six characters before the last dot as yyMMdd, so "x_091211.log" gives midnight of 11
   * Dec 2009 in local time; on any failure it gives the current time.
   */
  private long getFileTstamp2(String fileName) {
    try {
      String tstampFormat = "yyMMdd";
      int pos = fileName.lastIndexOf(".");
      String tstamp = fileName.substring(pos-tstampFormat.length(),pos);
      SimpleDateFormat formatter = new SimpleDateFormat (tstampFormat);
      Date d = formatter.parse(tstamp);
      return d.getTime();
    } catch(Exception e) {}
    return System.currentTimeMillis();
  }	

  /**
   * The output name is the input name without its last three characters. Data is copied in
   * 1024-byte chunks; on error the partial output is deleted, but the name is still returned, and
   * runOne then finds that the file is missing.
   */
  private String unGzip(String inFileName) {
    String outFileName = inFileName.substring(0,inFileName.length()-3);

    FileInputStream fis = null;
    GZIPInputStream gis = null;
    FileOutputStream fos = null;
    try {
      fis = new FileInputStream(inFileName);
      gis = new GZIPInputStream(fis);
      fos = new FileOutputStream( outFileName);
      byte[] buffer = new byte[1024];
      int len;
      while((len = gis.read(buffer)) != -1){
        fos.write(buffer, 0, len);
      }

      //close resources
      fos.close();
      gis.close();
    } catch (Exception e) {
         InvobrokerLogger.error("StateLoader.unGzip error: "+e);
         if(fos!=null) {
           try { fos.close(); } catch (Exception e2) {}
           new File(outFileName).delete();
         }
    } finally {
      try { if(fos!=null) fos.close(); } catch (Exception e) {}
      // Closing the GZIP stream also closes the file stream, which is closed directly only when
      // the GZIP stream was never built.
      try { if(gis!=null) gis.close(); else if(fis!=null) fis.close(); } catch (Exception e) {}
    }
    return outFileName;
  }

  private int objProg=0;
  private static final int PROG_UNIT = 4000;
  private void printProgress() {
    if(objProg==PROG_UNIT) {
      System.out.print(objCount+" ... ");
      objProg=0;
    }	  
  }

  private boolean starts(String str, String pref) {
    return str.indexOf(pref)==0;
  }
  private boolean ends(String str, String suf) {
    return str.indexOf(suf)==str.length()-suf.length();
  }

  /**
   * Splits at the first colon, so "a:b:c" gives ["a","b:c"]; a value without a colon throws.
   */
  private String[] splitMoi2(String moi) {
    int pos = moi.indexOf(':');
    return new String[] {moi.substring(0,pos),moi.substring(pos+1)};
  }
  /**
   * Splits at the first and last colons, so "a:b:c:d" gives ["a","b:c","d"].
   */
  private String[] splitMoi3(String moi) {
    int pos = moi.indexOf(':');
    int pos2 = moi.lastIndexOf(':');
    return new String[] {moi.substring(0,pos),moi.substring(pos+1,pos2), moi.substring(pos2+1)};
  }

  // replace comma with '|' if the comma is out of qoutation marks
  // remove quotation marks  
  private String clean(String val) { 
	// The array is compacted in place: quote characters are dropped, and commas outside quotes
	// become '|', so a,"b,c" gives a|b,c. A new string is built only if something changed.
	char[] v = val.toCharArray();
	int l = v.length;
	int j=0;
	boolean quoted=false;
	boolean replaced=false;
	for(int i=0; i<l; i++) {
	  char c = v[i];
      if(c=='"') quoted=!quoted;
      else {
		if(c==',' && !quoted) {
		  c='|';
		  replaced=true;
		}
        v[j++]=c;
      }
	}
	if(j<l || replaced) return new String(v,0,j);	
    return val;
  }

  private String removeQm(String val) { 
	char[] v = val.toCharArray();
	int l = v.length;
	int j=0;
	for(int i=0; i<l; i++) {
      if(v[i]!='"')
        v[j++]=v[i];
	}
	if(j<l) return new String(v,0,j);	
    return val;
  }

  // cell is stored like: "hosts=genename=Stream5QEVariantMIPSALU,state=5,score=0.16216216216216217"
  // replace all separating commas with '|'
  private String replaceMVAseparator(String val) { 
	// Unlike clean, it keeps the quotes and the length, so a,"b,c" gives a|"b,c".
	char[] v = val.toCharArray();
	int l = v.length;
	int j=0;
	boolean quoted=false;
	for(int i=0; i<l; i++) {
	  char c = v[i];
      if(c=='"') quoted=!quoted;
      else {
		if(c==',' && !quoted) {
		  v[i]='|';
		}
	  }
	}
    return new String(v);
  }

  private boolean isEofOk(String file, String eof) {
	boolean rv=false;  
	// Reads the last len+2 bytes. If byte len is CR, the file ends in CRLF and the first len bytes
	// are compared; otherwise the first byte is skipped. With "..end", "..end\r\n" and "x..end\n"
	// both match, case-insensitively. Any exception, such as a file shorter than len+2, gives
	// false.
	try {
	  int len = eof.length();
	  int len2 = len+2;
	  byte[] ba = new byte[len2];

	  File f = new File(file); 
	  RandomAccessFile raf = new RandomAccessFile(f, "r");
	  raf.seek(f.length()-len2);
      raf.read(ba,0,len2);
	  String tail;
	  if(ba[len]==13) { //windows
        tail = new String(ba,0,len);
        System.out.println("win ");
      } else {
        tail = new String(ba,1,len);
      }
      System.out.println("tail: "+tail);
      System.out.println(new String(ba));
      rv = eof.equalsIgnoreCase(tail);
      System.out.println("rv: "+rv);
      raf.close();
    } catch(Exception e) {
      System.out.println("isEofOk "+e);
    }
    return rv;
  }
  
  private void checkEof(String file) {
	  try {
	    String end = "..end";
	    int n = 7;
	    byte[] ba = new byte[n];

	    File f = new File(file); 
	    RandomAccessFile raf = new RandomAccessFile(f, "r");
	    raf.seek(f.length()-n);
        raf.read(ba,0,n);
	    String tail = new String(ba);
        System.out.println("checkEof: "+tail+"   comp: "+end.equals(tail));
        
        boolean rv;
        // The same tail check, fixed to "..end" and 7 bytes; it only prints the outcome.
        if(ba[5]=='\r') { //windows
          rv = 
        		ba[0]=='.' &&
        		ba[1]=='.' &&
        		ba[2]=='e' &&
                ba[3]=='n' && 
                ba[4]=='d';
        } else {
          rv = 
           		ba[1]=='.' &&
        		ba[2]=='.' &&
        		ba[3]=='e' &&
                ba[4]=='n' && 
                ba[5]=='d';
        }
        System.out.println("rv: "+rv);
        raf.close();
	  } catch(Exception e) {
	    System.out.println("checkEof "+e);
	  }
  }

  private long getTimestamp(String fileName) {
    try {
      // Parses the last 10 characters as dd_MM_yyyy, so "…11_12_2009" gives 11 Dec 2009 in local
      // time; a failure is logged and the current time is returned.
      String timestamp = fileName.substring(fileName.length()-10);
      String format = "dd_MM_yyyy";
      SimpleDateFormat formatter = new SimpleDateFormat (format);
      Date d = formatter.parse(timestamp);
		
      return d.getTime();
    } catch(Exception e) {
      InvobrokerLogger.error("getTimestamp: "+e,e);
    }
    return System.currentTimeMillis();
  }	
  
}
