/*
 * Writes Samsung site and cell state rows as comma-separated files, one sample at a time, and
 * records sites not seen before. A load calls initialiseDataLoad first, which fixes the sample
 * time and opens the state file. It then makes site and cell calls, and ends with
 * finaliseDataLoad, which closes the files and renames them from .tmp to .dat (an empty state file
 * is deleted instead). Three call pairs (addSiteState/addCellState and the versions suffixed 3 and
 * 2) build rows in the shared line buffer; they differ in call order and in what the cell columns
 * hold.
 */
package com.brivatec.invobroker.pm.samsung;

import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;

public class CsvDB
{
    /**
     * A missing or non-directory outDir is logged and replaced by /tmp; known sites are loaded
     * once here and kept for the object's life.
     */
    public CsvDB(String outDir)
    {
        File d = new File(outDir) ;
        if(!d.exists() || !d.isDirectory())
        {
            InvobrokerLogger.error("Directory "+outDir+" does not exist!") ;
            outDir = "/tmp" ;
        }
        this.outDir = outDir ;
        loadSites() ;
    }

    public void initialiseDataLoad(String sampleTime, int samplePeriod)
    {
        this.sampleTime = sampleTime ;
        this.samplePeriod = samplePeriod ;
        // Needs sampleTime of at least 16 characters in the form yyyy-MM-dd HH:mm; fts becomes
        // yyyyMMddHHmm and prefixes every output file name, including those openNews opens later.
        fts = getFileTstamp(sampleTime) ;
        try
        {
            statesFileName = outDir+'/'+fts+"-4-state-samsung.tmp" ;
            // A failure here is only logged, leaving stateWriter unset or still pointing at a
            // previous load's writer.
            stateWriter = new BufferedWriter(new FileWriter(statesFileName));            
            
        }
        catch(Exception e)
        {
            InvobrokerLogger.error("CvsDB.initialiseDataLoad() "+e, e) ;
        }
    }

    public void finaliseDataLoad()
    {
        try
        {
            // Closing flushes the buffered writer, which must come before the length check or
            // buffered rows would not be counted.
            stateWriter.close() ;
            File f = new File(statesFileName) ;
            if(f.length()==0)
            {
                f.delete() ;
            }
            else
            {            
                // Cutting the last three characters turns the .tmp name into the .dat name; the
                // results of renameTo and delete are not checked.
                f.renameTo(new File(statesFileName.substring(0, statesFileName.length()-3)+"dat")) ;
            }

            // SitesWriter is set only once openNews has run during this load; nulling it lets
            // openNews open fresh files for the next load.
            if(SitesWriter!=null)
            {
                SitesWriter.close() ;
                SitesWriter = null ;
                newSitesWriter.close() ;
                newCellsWriter.close() ;
                f = new File(newSitesFileName) ;
                f.renameTo(new File(newSitesFileName.substring(0, newSitesFileName.length()-3)+"dat")) ;
                f = new File(newCellsFileName) ;
                f.renameTo(new File(newCellsFileName.substring(0, newCellsFileName.length()-3)+"dat")) ;
            }
        }
        catch(Exception e)
        {
            // Any exception skips the remaining closes and renames.
            InvobrokerLogger.error("CvsDB.finaliseDataLoad() "+e, e) ;
        }
    }

    public void close()
    {
    }

    private String getFileTstamp(String st)
    {
        // Takes positions 0-3, 5-6, 8-9, 11-12 and 14-15, dropping the separators between them; a
        // shorter string throws StringIndexOutOfBoundsException.
        return st.substring(0,4) + st.substring(5,7) + st.substring(8,10) +
               st.substring(11,13) + st.substring(14,16) ;
    }

    /**
     * The addCellState calls for this site must come first, since their states are gathered in
     * cellArr and consumed here.
     */
    public void addSiteState(String tstamp, String site, String status, String count, 
                             String result, String reason)
    {
        try
        {        
            line.append(sampleTime).append(SEP) ;
            line.append(samplePeriod).append(SEP) ;
            // The prefix has seven fields: sample time, period, the literal 4, OSS, tstamp, site
            // and the mapped site status.
            line.append('4').append(SEP).append("OSS").append(SEP) ;
            
            line.append(tstamp).append(SEP) ;
            line.append(site).append(SEP) ;
            line.append(convertSiteStatus(status)).append(SEP) ;
            // A non-numeric count throws NumberFormatException; the catch clears line so no
            // partial row reaches the next call.
            int cellCount = Integer.parseInt(count) ;
            if(cellCount==0)
            {
                // With no cells, RESULT and REASON share one field, followed by sixteen empty
                // fields matching the cell columns of the other branch, so both kinds of row have
                // 24 fields.
                line.append("RESULT:"+result).append(' ').append("REASON:"+reason).
                                            append(",,,,,,,,,,,,,,,,\n") ;
                stateWriter.write(line.toString()) ; 
                line.setLength(0) ;
            }
            else
            {
                // With a nonzero count but no accepted cell number since the last site, the row is
                // dropped and the site is not registered.
                if(!onceValidCellNo)
                {
                    line.setLength(0) ;
                    return ; // non-valid cellno => site rec not written either
                }
                line.append("CELL_COUNT:"+count) ;
                // All MAX_CELLS columns are written but only indices 0 to 2 are ever filled; cells
                // 0 UP and 2 DOWN give CELL_COUNT:n,UP,,DOWN followed by thirteen empty fields.
                for(int i=0; i<MAX_CELLS; i++)
                {
                    line.append(SEP) ;
                    if(cellArr[i]!=null)
                        line.append(cellArr[i]) ;
                }
                line.append('\n') ;
                stateWriter.write(line.toString()) ;
                line.setLength(0) ;
            }
            
            // Only the map's keys are consulted. The site is added before its files are written,
            // so a failure below is not retried for that site.
            if(!sites.containsKey(site))
            {
                sites.put(site,count) ;
                openNews() ;
                // This local builder shadows the line field, keeping site and cell records apart
                // from the state row buffer.
                StringBuilder line = new StringBuilder() ;
                line.append(site).append(SEP).append(sampleTime).append('\n') ;
                // Each new site goes to the appended shared sites file, which loadSites reads on
                // the next construction, and to this load's new-sites file.
                SitesWriter.write(line.toString()) ;
                newSitesWriter.write(line.toString()) ;
                
                // Only cells 0 to 2 that reported a state are listed, each as
                // site,4,cell,sampleTime.
                for(int i=0; i<3; i++)    
                {
                    if(cellArr[i]!=null)
                    {
                        line.setLength(0) ;
                        line.append(site).append(SEP).append('4').append(SEP) ;
                        line.append(i).append(SEP).append(sampleTime).append('\n') ;
                        newCellsWriter.write(line.toString()) ;
                    }
               }
            }       
             // Resets the flag and cells 0 to 2 for the next site; an exception above skips this
             // reset.
             onceValidCellNo = false ;
            clearCellArr() ;
        }
        catch(Exception e)
        {
            line.setLength(0) ;
            InvobrokerLogger.error("addSiteState() "+e, e) ;
        }
    }
    
    /**
     * Fixes the number of cell columns in every state row.
     */
    private static int MAX_CELLS = 16 ;
    private String cellArr[] = new String[MAX_CELLS] ;
    private boolean onceValidCellNo = false ;
    private void clearCellArr()
    {
        // Clearing 0 to 2 is enough because addCellState never stores a higher index.
        for(int i=0; i<3; i++)
        {
            cellArr[i] = null ;
        }
    }
    
    public void addCellState(String tstamp, String site, String cell, String operatState,
                             String usageState)
    {
        try
        {
            // A non-numeric cell is logged by the catch; a negative number sets onceValidCellNo
            // and then fails on the array index.
            int cellNo = Integer.parseInt(cell) ;
            if(cellNo>=3)
                return ; // hard-wired to collect only cells 0..2
            onceValidCellNo = true ;
            // A later call for the same cell number overwrites the earlier state; tstamp, site and
            // usageState are not used.
            cellArr[cellNo] = convertCellStatus(operatState);
        }
        catch(Exception e)
        {
            InvobrokerLogger.error("addCellState() "+e, e) ;
        }
    }
    
    /**
     * Unlike addSiteState, cell states come from cellBuf, filled beforehand by addCellState3 in
     * arrival order, and any cell count is accepted.
     */
    public void addSiteState3(String tstamp, String site, String status, String count, 
                             String result, String reason)
    {
        try
        {        
            line.append(sampleTime).append(SEP) ;
            line.append(samplePeriod).append(SEP) ;
            line.append('4').append(SEP).append("OSS").append(SEP) ;
            
            line.append(tstamp).append(SEP) ;
            line.append(site).append(SEP) ;
            line.append(convertSiteStatus(status)).append(SEP) ;
            int cellCount = Integer.parseInt(count) ;
            if(cellCount==0)
            {
                line.append("RESULT:"+result).append(' ').append("REASON:"+reason).
                                            append(",,,,,,,,,,,,,,,,\n") ;
                stateWriter.write(line.toString()) ;
                line.setLength(0) ;
            }
            else
            {
                // Each entry in cellBuf already starts with a separator, so padding with MAX_CELLS
                // minus count separators gives sixteen cell fields when cellBuf holds exactly
                // count states: count 3 gives ,UP,DOWN,UP plus thirteen empty fields. A count
                // above 16 makes cc negative and adds no padding.
                line.append("CELL_COUNT:"+count).append(cellBuf) ;
                int cc = MAX_CELLS-cellCount ;
                for(int i=0; i<cc; i++)
                    line.append(SEP) ;
                line.append('\n') ;
                stateWriter.write(line.toString()) ;                
                cellBuf.setLength(0) ;
                line.setLength(0) ;
            }
            
            if(!sites.containsKey(site))
            {
                sites.put(site,count) ;
                openNews() ;
                StringBuilder line = new StringBuilder() ;
                line.append(site).append(SEP).append(sampleTime).append('\n') ;
                SitesWriter.write(line.toString()) ;
                newSitesWriter.write(line.toString()) ;
                
                // New cells are numbered from 0 up to the count, capped at three, regardless of
                // which states were reported.
                cellCount = cellCount>3?3:cellCount ;
                for(int i=0; i<cellCount; i++)    
                {
                        line.setLength(0) ;
                        line.append(site).append(SEP).append('4').append(SEP) ;
                        line.append(i).append(SEP).append(sampleTime).append('\n') ;
                        newCellsWriter.write(line.toString()) ;                    
                }
            }
        }
        catch(Exception e)
        {
            InvobrokerLogger.error("addSiteState() "+e, e) ;
        }
    }    
    public void addCellState3(String tstamp, String site, String cell, String operatState,
                             String usageState)
    {
        try
        {
            // Only the operational state is kept and the cell number is ignored, so the order and
            // number of calls alone place each state.
            cellBuf.append(SEP).append(convertCellStatus(operatState)) ;
        }
        catch(Exception e)
        {
            InvobrokerLogger.error("addCellState() "+e, e) ;
        }
    }

    /**
     * Here the site call comes first and opens a row that the addCellState2 calls complete;
     * status, result and reason are written without mapping or labels.
     */
    public void addSiteState2(String tstamp, String site, String status, String count, 
                             String result, String reason)
    {
        try
        {
        
            line.append(this.sampleTime).append(SEP) ;
            line.append(samplePeriod).append(SEP) ;
            line.append('4').append(SEP).append("OSS").append(SEP) ;
            
            line.append(tstamp).append(SEP) ;
            line.append(site).append(SEP) ;
            line.append(status).append(SEP) ;
            // Kept in the field so addCellState2 can detect the last cell.
            cellCount = Integer.parseInt(count) ;
            if(cellCount==0)
            {
                line.append(result).append(' ').append(reason).append(",,,,,,,,,,,,,,,,\n") ;
                stateWriter.write(line.toString()) ; 
                line.setLength(0) ;
            }
            else
            {
                // With cells, the row stays unwritten in line until addCellState2 sees the last
                // cell number.
                line.append(count).append(SEP) ;
            }
            
            if(!sites.containsKey(site))
            {
                sites.put(site,count) ;
                openNews() ;
                StringBuffer line = new StringBuffer() ;
                // The city field is the site's first two characters, or X when the first is a
                // lowercase x; a site shorter than two characters throws.
                String city = site.substring(0,2) ;
                city = city.charAt(0)=='x'?"X":city;
                line.append(city).append(SEP).append(site).append(SEP).
                     append(count).append(SEP).append(sampleTime) ;
                line.append(SEP).append("3000-12-12 00:00:00").append(SEP).
                     append('f').append('\n') ;
                SitesWriter.write(line.toString()) ;
                newSitesWriter.write(line.toString()) ;                
                // Unlike the other variants, every cell up to the count is recorded, not just
                // three.
                for(int i=0; i<cellCount; i++)    
                {
                    line.setLength(0) ;
                    line.append(site).append(SEP).
                         append(i).append(SEP).append(sampleTime) ;
                    line.append(SEP).append("3000-12-12 00:00:00").append(SEP).
                         append('f').append('\n') ;
                    newCellsWriter.write(line.toString()) ;
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("addSiteState() "+e) ;
        }
    }
    
    public void addCellState2(String tstamp, String site, String cell, String operatState,
                             String usageState)
    {
        try
        {
            // Appends the cell number itself, not its state: with count 3, cells 0, 1 and 2 give
            // 0,1,2 and then thirteen separators, sixteen cell fields in all.
            line.append(cell) ;   
            if(Integer.parseInt(cell)==(cellCount-1)) // last cell of the site ends the line
            {
                int cc = MAX_CELLS-cellCount ;
                for(int i=0; i<cc; i++)
                    line.append(SEP) ;
                line.append('\n') ;
                stateWriter.write(line.toString()) ;
                // Resets cellCount and line for the next site.
                cellCount = 0 ;
                line.setLength(0) ;
            }
            else
            {
                line.append(SEP) ;
            }
        }
        catch(Exception e)
        {
            System.out.println("addCellState() "+e) ;
        }
    }
    
    /**
     * COMPLD maps to UP and DENY to DOWN; anything else, including other letter case, becomes
     * UNKNOWN, and null throws.
     */
    private String convertSiteStatus(String status)
    {
        if(status.equals("COMPLD"))
            return "UP" ;
        if(status.equals("DENY"))
            return "DOWN" ;
        return "UNKNOWN" ;
    }
    
    private String convertCellStatus(String status)
    {
        if(status.equals("enabled"))
            return "UP" ;
        if(status.equals("disabled"))
            return "DOWN" ;
        return "UNKNOWN" ;
    }

    /**
     * Shared row buffer; the 2 pair relies on it persisting between the site call and its cell
     * calls.
     */
    private StringBuilder line = new StringBuilder() ;
    private StringBuilder cellBuf = new StringBuilder() ; // only used by addSiteState3/addCellState3
    private Writer stateWriter ; // state-samsung.tmp
    private String statesFileName ;
    private int cellCount = 0 ;  // only used by addSiteState2/addCellState2
    private static final char SEP = ',' ;
    private String sampleTime ;
    private int samplePeriod ;

    private String outDir ; // for state-samsung.dat
     
    // samsung sites file & cells design file      
    private Writer SitesWriter ; // reference sites file
    private String newSitesFileName ; // temp new site/cell files
    private Writer newSitesWriter ; // new sites
    private String newCellsFileName ;
    private Writer newCellsWriter ; // newCells
    /**
     * Set by initialiseDataLoad and reused by openNews, so new site and cell files share the state
     * file's time prefix.
     */
    String fts ;
    /**
     * Known site ids: those read from the shared sites file at construction plus each new site
     * seen.
     */
    private HashMap<String,String> sites = new HashMap<>() ;
    
    /**
     * Opens the site writers once per load; the early return keeps later new sites in the same
     * files.
     */
    private void openNews()
    {
        if(SitesWriter!=null)
            return ;
        try
        {   // append to SamsungSites
            // The path is relative to the working directory, the same one loadSites reads; true
            // opens it for appending.
            SitesWriter = new BufferedWriter(new FileWriter("../etc/SamsungSites.txt",true)) ; 
            newSitesFileName = outDir+'/'+fts+"-4-site-samsung.tmp" ;
            newSitesWriter = new BufferedWriter(new FileWriter(newSitesFileName)) ;
            newCellsFileName = outDir+'/'+fts+"-4-cell-samsung.tmp" ;
            newCellsWriter = new BufferedWriter(new FileWriter(newCellsFileName)) ;                  
        }
        catch(Exception e)
        {
            InvobrokerLogger.error("openNews() "+e, e) ;
        }
    }
    
    private void loadSites()
    {
        // If the file is missing, sites stays empty and every site seen is treated as new.
        String inFileName = "../etc/SamsungSites.txt" ;
        File inputFile = new File(inFileName);
        if (!inputFile.exists())
        {
            InvobrokerLogger.error("Input file "+ inFileName +", does not exist.") ;
            return ;
        }

        String line = null ;
        try(FileReader fr = new FileReader(inFileName) ;
            BufferedReader br = new BufferedReader(fr))
        {
            while((line = br.readLine())!= null)
            {
                // A line without a comma throws on fields[1]; the catch logs it and stops reading,
                // keeping the entries read before it.
                String fields[] = line.split(",") ;
                sites.put(fields[0],fields[1]) ;
            }
        }
        catch(Exception e)
        {
            InvobrokerLogger.error("Error while reading SamsungSites file"+e, e) ;
            InvobrokerLogger.error("Line "+line) ;
        }
    }
}
