/*
 * Writes site and cell records as comma-separated lines to two files in an output directory, each
 * named from a compact form of the sample time. openSites and openCells create the files with a
 * .tmp suffix. addSite and addCell append lines stamped with the shared sampleTime, and closeSites
 * and closeCells rename the files to .dat. Each add call needs its matching open to have succeeded
 * first.
 */
package com.brivatec.invobroker.pm.ERNI;

import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

public class CsvDB {
    /**
     * A missing or non-directory path is logged, and output goes to /tmp.
     */
    public CsvDB(String outDir) {
        final File dir = new File(outDir);
        if(! dir.exists() || ! dir.isDirectory()) {
            InvobrokerLogger.error("Directory " + outDir + " does not exist!");
            outDir = "/tmp";
        }
        this.outDir = outDir;
    }
    private StringBuilder line = new StringBuilder();
    private Writer stateWriter;
    private int cellCount = 0;
    private static final char SEP = ',';
    private String sampleTime;
    private String outDir;
    private String newSitesFileName, newCellsFileName;
    private Writer newSitesWriter, newCellsWriter;
    public void openSites(String tstamp) 
    {
    	if(newSitesWriter != null) return;
        // The timestamp conversion runs before the try, so a stamp shorter than 13 characters
        // throws to the caller.
        sampleTime = getSampleTstamp(tstamp);
        fts = getFileTstamp(sampleTime);
        try {
            newSitesFileName = outDir + '/' + fts + "-3-site-nsn.tmp";
            newSitesWriter = new BufferedWriter(new FileWriter(newSitesFileName));
        }catch (Exception e) {
        	InvobrokerLogger.error("CsvDB.openSites() " + e, e);
        }
    }
    public void openCells(String tstamp) 
    {
    	if(newCellsWriter != null) return;
        // When the sites file is already open, its sampleTime and fts are reused, so both files
        // carry the same stamp.
        if(newSitesWriter == null) {
            sampleTime = getSampleTstamp(tstamp);
            fts = getFileTstamp(sampleTime);
        }
        try {
            newCellsFileName = outDir + '/' + fts + "-3-cell-nsn.tmp";
            newCellsWriter = new BufferedWriter(new FileWriter(newCellsFileName));
        }catch (Exception e) {
        	InvobrokerLogger.error("CsvDB.openCells() " + e, e);
        }
    }
    public void closeSites() {
        try {
            if(newSitesWriter != null) {
                newSitesWriter.close();
                newSitesWriter = null;
                final File f = new File(newSitesFileName);
                // Drops the trailing "tmp" and appends "dat", so a name ending in
                // "-3-site-nsn.tmp" becomes "-3-site-nsn.dat" once the file is complete.
                f.renameTo(new File(newSitesFileName.substring(0, newSitesFileName.length() - 3) + "dat"));
            }
        }catch (Exception e) {
        	InvobrokerLogger.error("CvsDB.closeSites() " + e, e);
        }
    }
    public void closeCells() {
        try {
            if(newCellsWriter != null) {
                newCellsWriter.close();
                newCellsWriter = null;
                final File f = new File(newCellsFileName);
                f.renameTo(new File(newCellsFileName.substring(0, newCellsFileName.length() - 3) + "dat"));
            }
        }catch (Exception e) {
        	InvobrokerLogger.error("CvsDB.closeCells() " + e, e);
        }
    }
    String fts;
    private String getFileTstamp(String st) {
    	System.out.println("getFileTstamp st: " + st);
        // From "yyyy-MM-dd HH:mm" it keeps characters 0-3, 5-6, 8-9, 11-12 and 14-15, which gives
        // "yyyyMMddHHmm" with the seconds dropped.
        return st.substring(0, 4) + st.substring(5, 7) + st.substring(8, 10) + st.substring(11, 13) + st.substring(14, 16);
    }
    private String getSampleTstamp(String st) {
    	System.out.println("getSampleTstamp st: " + st);
        // Expects "yyyyMMdd", one separator character at index 8, then "HHmmss". Index 8 is
        // skipped and everything from index 13 becomes the seconds part, which gives "yyyy-MM-dd
        // HH:mm:ss".
        return st.substring(0, 4) + '-' + st.substring(4, 6) + '-' + st.substring(6, 8) + ' ' +
        st.substring(9, 11) + ':' + st.substring(11, 13) + ':' + st.substring(13);
    }
    public void addSite(String siteId) {
    	try {
        	line.append(siteId).append(SEP).append(sampleTime).append('\n');
        	// If openSites has not succeeded, the writer is null. The exception is logged, and the
        	// line buffer is still cleared so the next record starts empty.
        	newSitesWriter.write(line.toString());
        	line.setLength(0);
    	}catch (Exception e) {
        	InvobrokerLogger.error("CvsDB.addSite() " + e, e);
        	line.setLength(0);
        }
    }
    public void addCell(String siteId, int cellStateNo) {
    	try {
        // Each cell line holds the siteId, the constant 3, the state number and the sample time.
        line.append(siteId).append(SEP).append('3').append(SEP).append(cellStateNo).append(SEP).append(sampleTime).append('\n');
        newCellsWriter.write(line.toString());
        line.setLength(0);
    	}catch (Exception e) {
        	InvobrokerLogger.error("CvsDB.addCell() " + e, e);
        	line.setLength(0);
        }
    }
}
