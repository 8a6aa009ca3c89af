package com.brivatec.invobroker.struts.actions;

import com.brivatec.invobroker.struts.utils.StrutsSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class that initialises the solution control tree.
 */
public class InitialiseSolutionControlTreeAction extends InitialiseSolutionTreeAction {

  /**
   * Removes the previous solution tree from the session, then creates
   * the solution control tree for the user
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


    // The logger is set by preExecute, so this log line must come after it.
    logger.debug("[" + request.getSession().getId() +
                 "] In the initialise solution control tree action");
    // forwardPage is set in the try block; if createSolutionTree throws, the exception is rethrown.
    String forwardPage = null;

    // Remove all session data from previous commands
    StrutsSessionManager.clearFormSessionAttributes(request);
    // The old tree must be gone before createSolutionTree. Otherwise a stale MENU_REPOSITORY would
    // hide the no-solutions case.
    clearPreviousSolutionTree(request);

    // Create the menu tree for the user

    try {
      createSolutionTree(request, TreeType.CONTROL);
      /*
       * If the MENU_REPOSITORY Session Attribute is absent, then there are
       * no solutions available for this user, so the showNoSolutions
       * page will be shown
       */
      if (null == request.getSession().getAttribute("fr.improve.struts.taglib.layout.menu.MENU_REPOSITORY")) {
        forwardPage = "noSolutionsForUserPage";
      }
      else {
        forwardPage = "showMainSolutionControlPage";
      }

    }
    catch (Exception ex) {
      // Failures are logged only at debug level. getCause may be null, in which case null is
      // logged.
      logger.debug("Error creating menu tree:" + ex.getMessage());
      logger.debug(ex.getCause());
      throw ex;
    }


    return mapping.findForward(forwardPage);
  }


}
