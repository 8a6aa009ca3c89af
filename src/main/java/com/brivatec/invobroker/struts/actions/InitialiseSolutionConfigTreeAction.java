package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class that initialises the solution configuration tree.
 */
public class InitialiseSolutionConfigTreeAction
    extends InitialiseSolutionTreeAction {

  /**
   * Gets the tree to display ie the solution to configure (select) and its
   * components
   * @param mapping
   * @param form
   * @param request
   * @param response
   * @return ActionForward
   */
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
    // Initialise the logger and the server references
    preExecute(request);
    // If createSolutionTree throws, the exception is logged and rethrown to the Struts exception handling.
    String forwardPage = null;

    // Remove all session data from previous commands
    StrutsSessionManager.clearFormSessionAttributes(request);

    // Remove the previous tree
    clearPreviousSolutionTree(request);


    // Create the menu tree for the user
    try {
      boolean isControlTree = false;
      // The previous tree was cleared first, so the MENU_REPOSITORY check below reflects only the
      // tree built now.
      createSolutionTree(request, TreeType.CONFIG);
      /*
       * If the MENU_REPOSITORY Session Attribute is absent, then there are
       * no solutions available for this user, so the showNoSolutions
       * page will be shown
       */
      if (null == request.getSession().getAttribute("fr.improve.struts.taglib.layout.menu.MENU_REPOSITORY")) {
        forwardPage = "noSolutionsForUserPage";
      }
      else {
        forwardPage = "showMainSolutionConfigPage";
      }

    }
    catch (Exception ex) {
      // Failures are logged and rethrown. getCause may be null, in which case null is
      // logged.
      logger.error("Error creating menu tree:" + ex.getMessage());
      logger.debug(ex.getCause());
      throw ex;
    }


    return mapping.findForward(forwardPage);
  }


}
