/*
 * Keeps a registry of sites, each with twelve cell slots, and the latest reported state of each
 * cell. A cell's State object is shared between its slot in the site array and the cells map keyed
 * by cell id, so setCellState by id changes what the site export sees. addCell builds the
 * registry, setCellState updates it, and getStates(String, StringBuilder) exports and resets the
 * states.
 */
package com.brivatec.invobroker.pm.NSN;

import com.brivatec.log.InvobrokerLogger;

import java.util.HashMap;

public class SCStates 
{

  class State
  {
    public byte value;
    
    public State()
    {
      this.value = (byte)-1;// unknown
    }
    public State(byte state)
    {
      this.value = state;
    }
  }
  public static final SCStates instance = new SCStates();
  private HashMap<String,State> cells;  
  private HashMap<String,State[]> sites;

  public SCStates()
  {
    cells = new HashMap<>();
    sites = new HashMap<>();
  }
  public synchronized boolean isEmpty()
  {
    return sites.isEmpty();
  }
  public synchronized int size()
  {
    return sites.size();
  }
  public void setCellState(String cId, byte state)
  {
    State s = cells.get(cId);
    if(s == null)
      return;// ignore unknown cells
    s.value = state;
  }
  
  public boolean containsSite(String siteId)
  {
    return sites.containsKey(siteId);
  }
  public byte[] getStates(String siteId)
  {
    State [] states = sites.get(siteId);
    if(states == null)
      return null;
    byte [] statesArr = new byte[12];
    for(int i = 0; i < 12; i++)
    {
      // An empty slot reads -2, which is distinct from -1 for a known cell with no state yet.
      statesArr[i] = (states[i] == null)? (byte)-2 : states[i].value;
    }
    return statesArr;
  }
  public boolean getStates(String siteId, StringBuilder line)
  {
// output in csv line format
    State [] states = sites.get(siteId);
    if(states == null)
      return false;
    // The result is true only if at least one slot had a state, so a site with nothing reported is
    // not written by CsvDB.load.
    boolean added = false;

    // The row is siteId,UP followed by one comma-led field per slot and four trailing empty
    // fields; a slot gets DOWN for 0, UP for any other value, and nothing for -1 or an empty slot.
    line.append(siteId).append(',').
            append("UP").append(',');// site available
    for(State s : states)
    {
      line.append(',');
      if(s != null && s.value != -1)
      {
        if(s.value == 0)
          line.append("DOWN");
        else
          line.append("UP");
        s.value = -1;// reset to unknown
        added = true;
      }
    }
    line.append(",,,,\n");
    return added;
  }

  public synchronized boolean addCell(String siteId, String cId, String cellNo)
  {
    int i = getCellStateNo(cellNo);
    if(i == -1)
    {
      System.out.println("SCStates.addCell error - invalid localCellId " + 
              cellNo + " SiteId " + siteId + " CId " + cId);
      InvobrokerLogger.error("SCStates.addCell error - invalid localCellId " + 
              cellNo + " SiteId " + siteId + " CId " + cId);
      return false;
    }
    // Returns true only when a new slot is created, and false for an invalid number or an existing
    // slot; a second cell id for an existing slot is mapped to the same State.
    State [] states = sites.get(siteId);
    if(states == null)
    {
      states = new State[12];
      states[i] = new State();
      cells.put(cId, states[i]);
      sites.put(siteId, states);
      return true;//new cell
    }
    if(states[i] == null)
    {
      states[i] = new State();
      cells.put(cId, states[i]);
      return true;
    }
    if(!(cells.containsKey(cId)))
      cells.put(cId,states[i]);
    return false;
  }
  public String [] getAllSites()
  {
    return sites.keySet().toArray(new String[0]);
  }
  /**
   * The tens digit picks a group of three and the units digit the position within it, so 1 gives
   * 0, 12 gives 4 and 33 gives 11; anything else gives -1.
   */
  public int getCellStateNo(String cellNo)
  {
    if(cellNo.equals("1"))
      return 0;
    if(cellNo.equals("2"))
      return 1;
    if(cellNo.equals("3"))
      return 2;
    if(cellNo.equals("11"))
      return 3;
    if(cellNo.equals("12"))
      return 4;
    if(cellNo.equals("13"))
      return 5;
    if(cellNo.equals("21"))
      return 6;
    if(cellNo.equals("22"))
      return 7;
    if(cellNo.equals("23"))
      return 8;
    if(cellNo.equals("31"))
      return 9;
    if(cellNo.equals("32"))
      return 10;
    if(cellNo.equals("33"))
      return 11;
    return -1;
  }
}
