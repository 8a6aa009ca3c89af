/*
 * Builds a navigation tree for the struts-layout menu tag and stores it in the HTTP session under
 * the MENU_REPOSITORY key; clearPreviousSolutionTree can remove an earlier tree first.
 * createSolutionTree reads solution overview items and drops those the user may not see. It then
 * nests solutions, agents, controllers and datasets as four levels of MenuComponent below a fixed
 * root and title node. createSolutionTreeOld builds a similar tree from solution and gateway
 * parameters, with import and export gateway groups and their managed devices. In both, the
 * TreeType argument decides which display action, if any, each node links to.
 */
package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.utils.Item;

import fr.improve.struts.taglib.layout.menu.MenuComponent;
import fr.improve.struts.taglib.layout.menu.MenuRepository;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class InitialiseSolutionTreeAction extends IGMBaseAction
{

  /**
   * Selects the link targets: CONTROL points nodes at updateControlDisplay.do and CONFIG at
   * updateConfigDisplay.do. MONITOR points only agent and gateway nodes at updateMonitorDisplay.do
   * and leaves solution and lower nodes without a link.
   */
  protected enum TreeType {
    CONFIG,
    CONTROL,
    MONITOR
  }
  
  protected void clearPreviousSolutionTree(HttpServletRequest request) throws Exception
  {
    // Clear the MENU_REPOSITORY for this session
    Object prevMenu = request.getSession().getAttribute("fr.improve.struts.taglib.layout.menu.MENU_REPOSITORY");
    // The attribute is removed only when present, so calling this on a fresh session has no
    // effect.
    if (null != prevMenu)
    {
      request.getSession().removeAttribute("fr.improve.struts.taglib.layout.menu.MENU_REPOSITORY");
    }    
    
  }
  
  /**
   * A RemoteException is logged and rethrown, so no tree is stored when fetching fails. When a
   * non-manager gets no solution map back, the method returns without storing anything, and
   * whatever the session held stays as it was.
   */
  protected void createSolutionTree(HttpServletRequest request, TreeType aType) throws Exception
  {
    List solutions = null;
    try 
    {
      if (request.isUserInRole("platformManager"))
      {
        solutions = ims.getImsOverviewL();      
      }
      else 
      {
        Principal p = request.getUserPrincipal();
        logger.info("Only the solutions relevant to user:" + p.getName() + " will be retrieved");
        HashMap userSolutions = ims.getSolutionsForUser(p.getName());
        if (null != userSolutions)
        {
          solutions = ims.getImsOverviewL();
          // Keeps only overview items whose id is a key in the user's map, removing the rest in
          // place through the iterator; for ids S1, S2, S3 and keys {S2}, only S2 remains.
          for (Iterator it = solutions.iterator(); it.hasNext();)
            if (!userSolutions.containsKey(((Item)it.next()).getId())) it.remove();
        }
      }
    } catch (RemoteException rEx) {
      logger.error("Error getting solutions:" + rEx.getMessage());
      throw rEx;
    }
    
    if (solutions == null) return;
    
    MenuComponent menuRoot = new MenuComponent();
    menuRoot.setName("SolutionsTree");
    menuRoot.setTitle("SolutionsTree");
    menuRoot.closeAll();

    MenuComponent mainItem = null;
    mainItem = new MenuComponent();
    mainItem.setName("Concert Solutions");
    mainItem.setTitle("Concert Solutions");

    for (int i=0; i<solutions.size(); i++)
    {
      String solutionId = ((Item)solutions.get(i)).getId();
      
      MenuComponent level_1_Item = new MenuComponent();
      level_1_Item.setTitle(solutionId);      
      // In MONITOR mode the solution node gets no location and is only collapsed.
      if (TreeType.CONTROL == aType)
      {
        level_1_Item.setLocation("updateControlDisplay.do?selectedType=solution&selectedId="+solutionId);
        level_1_Item.closeAll();
      }
      else if (TreeType.CONFIG == aType)
      {
        level_1_Item.setLocation("updateConfigDisplay.do?selectedType=solution&selectedId="+solutionId);
        level_1_Item.closeAll();
      }
      else if (TreeType.MONITOR == aType)
      {
        level_1_Item.closeAll();
      }

      mainItem.addMenuComponent(level_1_Item);
      mainItem.closeAll();

      // The solution item's values are its agent items, which createAgentItems turns into levels 2
      // to 4 under this node.
      List agents = ((Item)solutions.get(i)).getValues();
      createAgentItems(agents, level_1_Item, aType);
    }

    menuRoot.addMenuComponent(mainItem);
    menuRoot.closeAll();

    // Add the menu to the MENU_REPOSITORY
    MenuRepository menuRepos = new MenuRepository();
    menuRepos.addMenu(menuRoot);
    request.getSession().setAttribute("fr.improve.struts.taglib.layout.menu.MENU_REPOSITORY",menuRepos);
  }

  private void createAgentItems(List agents, MenuComponent containingComponent, TreeType aType) throws Exception
  {
    // A solution with no agent list keeps its level 1 node but gets no children.
    if (agents == null) return;

    for (int j=0; j<agents.size(); j++)
    {
      // Add the agent to level 2 of the tree
      String agentId = ((Item)agents.get(j)).getId();
      MenuComponent level_2_Item = new MenuComponent();
      level_2_Item.setTitle(agentId);
      
      // Agent nodes link with selectedType=gateway in CONTROL and MONITOR modes but with
      // selectedType=agent in CONFIG mode.
      if (TreeType.CONTROL == aType)
      {
        level_2_Item.setLocation("updateControlDisplay.do?selectedType=gateway&selectedId="+agentId);
        level_2_Item.closeAll();
      }
      else if (TreeType.CONFIG == aType)
      {
        level_2_Item.setLocation("updateConfigDisplay.do?selectedType=agent&selectedId="+agentId);
        level_2_Item.closeAll();
      }
      else if (TreeType.MONITOR == aType)
      {
        level_2_Item.setLocation("updateMonitorDisplay.do?selectedType=gateway&selectedId="+agentId);
        level_2_Item.closeAll();
      }

      containingComponent.addMenuComponent(level_2_Item);
      containingComponent.closeAll();
      
      // Add the controllers to level 3 of the tree
      List ctrls = ((Item)agents.get(j)).getValues();
      if (ctrls != null)
      {
        for (int k=0; k<ctrls.size(); k++)
        {
          String controllerId = ((Item)ctrls.get(k)).getId();
          MenuComponent level_3_Item = new MenuComponent();
          level_3_Item.setTitle(controllerId);
          
          // Controller nodes get a link only in CONTROL and CONFIG modes.
          if (TreeType.CONTROL == aType)
          {
            level_3_Item.setLocation("updateControlDisplay.do?selectedType=device&selectedId="+controllerId);
            level_3_Item.closeAll();
          }
          else if (TreeType.CONFIG == aType)
          {
            // The owning agent id travels as gatewayId: controller C1 under agent A1 gives
            // updateConfigDisplay.do?selectedType=gateway&selectedId=C1&gatewayId=A1.
            level_3_Item.setLocation("updateConfigDisplay.do?selectedType=gateway&selectedId="+controllerId+"&"+"gatewayId"+"="+agentId);
            level_3_Item.closeAll();
          }
          level_2_Item.addMenuComponent(level_3_Item);

          // Add the datasets to level 4 of the tree, skipping the first two values
          List data = ((Item)ctrls.get(k)).getValues();
          if (data != null)
          {
            // Starting at index 2 leaves out the first two values, so a controller with two or
            // fewer values gets no dataset nodes. Unlike the upper levels, these values are
            // Strings rather than Items.
            for (int l=2; l<data.size(); l++)
            {
              String datasetId = getDatasetName((String)data.get(l));
              MenuComponent level_4_Item = new MenuComponent();
              level_4_Item.setTitle(datasetId);
              
              level_4_Item.closeAll();
              
              if (TreeType.CONFIG == aType)
              {
                // Here gatewayId carries the controller id, not the agent id: dataset T under
                // controller C1 gives selectedId=T&gatewayId=C1.
                level_4_Item.setLocation("updateConfigDisplay.do?selectedType=device&selectedId="+datasetId+"&"+"gatewayId"+"="+controllerId);
              }

              level_3_Item.addMenuComponent(level_4_Item);
            }
          }
        }
      }
    }

  }

  private String getDatasetName(String data)
  {
    int pos = data.indexOf('@');
    if (pos == -1) return data;
    return data.substring(0, pos);
  }

/*
 * Old Tree Methods
 */
  
  protected void createSolutionTreeOld(HttpServletRequest request, TreeType aType) throws Exception
  {
    // The map is keyed by solution id with a SolutionParams per key; for a non-manager user the
    // map returned for that user is used as is, with no filtering here.
    HashMap solutions = null;
    try 
    {
      if (request.isUserInRole("platformManager"))
      {
        solutions = igm.getSolutions();      
      }
      else 
      {
        Principal p = request.getUserPrincipal();
        logger.info("Only the solutions relevant to user:" + p.getName() + " will be retrieved");
        solutions = igm.getSolutionsForUser(p.getName());        
      }
    } catch (RemoteException rEx) {
      logger.error("Error getting solutions:" + rEx.getMessage());
      throw rEx;
    }
    
    MenuComponent menuRoot = null;
    MenuComponent mainItem = null;
    MenuComponent level_1_Item = null;
    // A null map stores nothing and leaves the session untouched.
    if (null != solutions)
    {
      menuRoot = new MenuComponent();
      menuRoot.setName("SolutionsTree");
      menuRoot.setTitle("SolutionsTree");
      menuRoot.closeAll();
  
      // Main title item holding the solutions as its children
      mainItem = new MenuComponent();
      mainItem.setName("Concert Solutions");
      mainItem.setTitle("Concert Solutions");
  
  
      // HashMap key order is unspecified, so solutions here appear in no fixed order, unlike the
      // list order kept by createSolutionTree.
      Iterator solIt = solutions.keySet().iterator(); 
      Iterator gwIt = null;
      String solutionId = null;
      Vector igs = null;
      Vector egs = null;
      SolutionParams solParams = null;
      while (solIt.hasNext())
      {
        solutionId = (String)solIt.next();
        level_1_Item = new MenuComponent();
        level_1_Item.setTitle(solutionId);
        
        if (TreeType.CONTROL == aType)
        {
          level_1_Item.setLocation("updateControlDisplay.do?selectedType=solution&selectedId="+solutionId);
          level_1_Item.closeAll();
        }
        else if (TreeType.CONFIG == aType)
        {
          level_1_Item.setLocation("updateConfigDisplay.do?selectedType=solution&selectedId="+solutionId);
          level_1_Item.closeAll();
        }
        else if (TreeType.MONITOR == aType)
        {
          level_1_Item.closeAll();
        }
        
        mainItem.addMenuComponent(level_1_Item);
        mainItem.closeAll();
        
        solParams = (SolutionParams)solutions.get(solutionId);
        igs = solParams.getImportGatewayIds();
        // Import gateways are added before export gateways, each under its own level 2 group node,
        // with gateways at level 3 and their devices at level 4.
        createGatewayItems(igs, "Import Gateways", level_1_Item, aType);
        egs = solParams.getExportGatewayIds();
        createGatewayItems(egs, "Export Gateways", level_1_Item, aType);
      }
      menuRoot.addMenuComponent(mainItem);
      menuRoot.closeAll();
  
      // Add the menu to the MENU_REPOSITORY
      MenuRepository menuRepos = new MenuRepository();
      menuRepos.addMenu(menuRoot);
      request.getSession().setAttribute("fr.improve.struts.taglib.layout.menu.MENU_REPOSITORY",menuRepos);
    }
  }    

  private void createGatewayItems(Vector gateways, String gatewayGroup, MenuComponent containingComponent, TreeType aType) throws Exception
  {
    // A null vector adds no group node, but an empty one still adds the group title with no
    // children.
    if (null != gateways)
    {
      String gatewayId = null;
      GWParams gwParams = null;
      Vector extDevs = null;
      String extDevId = null;
      MenuComponent level_2_Item = null;
      MenuComponent level_3_Item = null;
      MenuComponent level_4_Item = null;
      level_2_Item = new MenuComponent();
      level_2_Item.setTitle(gatewayGroup);
      containingComponent.addMenuComponent(level_2_Item);
      for (int i=0; i<gateways.size(); i++)
      {
        gatewayId = (String)gateways.get(i);
        level_3_Item = new MenuComponent();
        level_3_Item.setTitle(gatewayId);
        
        if (TreeType.CONTROL == aType)
        {
          level_3_Item.setLocation("updateControlDisplay.do?selectedType=gateway&selectedId="+gatewayId);
          level_3_Item.closeAll();
        }
        else if (TreeType.CONFIG == aType)
        {
          level_3_Item.setLocation("updateConfigDisplay.do?selectedType=gateway&selectedId="+gatewayId);
          level_3_Item.closeAll();
        }
        else if (TreeType.MONITOR == aType)
        {
          level_3_Item.setLocation("updateMonitorDisplay.do?selectedType=gateway&selectedId="+gatewayId);
          level_3_Item.closeAll();
        }
        
        level_2_Item.addMenuComponent(level_3_Item);
        level_2_Item.closeAll();
        // One configuration lookup is made per gateway while the tree is built.
        gwParams = igm.retrieveGatewayConfigData(gatewayId);
        extDevs = gwParams.getManagedDeviceIds();
        if (null != extDevs)
        {
          for (int j=0; j<extDevs.size(); j++)
          {
            extDevId = (String)extDevs.get(j);
            level_4_Item = new MenuComponent();
            level_4_Item.setTitle(extDevId);
            
            level_4_Item.closeAll();
            
            if (TreeType.CONFIG == aType)
            {
              // Device links carry the gateway id: device D1 under gateway G1 gives
              // selectedId=D1&gatewayId=G1. Other modes leave devices without a link.
              level_4_Item.setLocation("updateConfigDisplay.do?selectedType=device&selectedId="+extDevId+"&"+"gatewayId"+"="+gatewayId);
            }
            level_3_Item.addMenuComponent(level_4_Item);
          }
        }
      }
    }
  }
  
}
