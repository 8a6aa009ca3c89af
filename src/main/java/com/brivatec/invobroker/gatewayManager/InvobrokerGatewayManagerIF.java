package com.brivatec.invobroker.gatewayManager;

import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams;
import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;
import com.brivatec.invobroker.utils.NameValuePair;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Remote contract for the invobroker gateway manager, called through Java RMI. Because the
 * interface extends Remote, every method must declare RemoteException or one of its superclasses.
 * A method without it makes exporting the implementation fail. Parameters and return values, such
 * as GWParams, SolutionParams, ExtDevParams, NameValuePair and the raw HashMap and Vector results,
 * are marshalled across the RMI boundary. They must stay serializable, or be remote objects
 * themselves, and so must everything they contain. A type that stops being serializable breaks
 * calls only at run time, since the compiler does not check it. Methods that declare only
 * RemoteException, such as loginInvobroker, backupRepository and the getAll lookups, cannot pass a
 * checked InvobrokerGatewayException to the caller. Their implementations have to handle such
 * failures themselves or report them through the return value. Adding a checked exception to one
 * of them changes what every caller must catch.
 */
public interface InvobrokerGatewayManagerIF extends Remote {

	/**
	 * Associated method to the invobroker gateway manager logIn method.
	 * 
	 * @param userName The user name of the user loging in to this functionality.
	 * @param password The password of the user loging in to this functionality.
	 * @return String representing the user's role.
	 * @exception RemoteException Thrown if there is a problem with the invobroker gateway manager 
	 * logIn service.
	 */
	public String loginInvobroker(String userName, String password) throws RemoteException;

	/**
	 * Associated method to the invobroker gateway manager shutdown functionality.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.  
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public void shutdownInvobroker() throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager start functionality.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public void startInvobroker(String aConfigFile) throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager start functionality for a gateway.
	 * @param gatewayID The id of the gateway to start.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.  
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public void startGateway(String gatewayID) throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager stop functionality for a gateway.
	 * @param gatewayID The id of the gateway to stop.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.  
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public void stopGateway(String gatewayID) throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager shutdown functionality for a gateway.
	 * @param gatewayID The id of the gateway to shutdown.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.  
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public void shutdownGateway(String gatewayID) throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager audit functionality for a gateway.
	 *
	 * @param gatewayID The id of the gateway to audit.
	 *
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public void auditGateway(String gatewayID) throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager refresh functionality for a gateway.
	 * @param gatewayID The id of the gateway to refresh.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.  
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public void refreshGateway(String gatewayID) throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager retrieve state functionality for a gateway.
	 * @param gatewayID The id of the gateway to retrieve state for.
	 * @return State for of the gateway.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.  
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public String retrieveGatewayState(String gatewayID) throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager update configuration data functionality
	 * for a gateway.
	 * @param gatewayID The id of the gateway to get configuration data for.
	 * @param data The filled in configuration data structure.
	 * @return The configuration data structure passed back in.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.  
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public GWParams updateGatewayConfigData(String gatewayID, GWParams data) throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager retrieve configuration data functionality
	 * for a gateway.
	 * @param gatewayID The id of the gateway to get configuration data for.
	 * @return The configuration data structure filled in.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.  
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public GWParams retrieveGatewayConfigData(String gatewayID) throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager backup repository
	 * functionality.
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public void backupRepository() throws RemoteException;

	/**
	 * Associated method to the invobroker gateway manager audit functionality
	 * for all gateways.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.  
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public void auditGateways() throws InvobrokerGatewayException, RemoteException;


	/**
	 * Associated method to the invobroker gateway manager refresh functionality
	 * for all gateways.
	 * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
	 * manager service.  
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public void refreshGateways() throws InvobrokerGatewayException, RemoteException;

	/**
	 * Associated method to the invobroker gateway manager get gateway states
	 * functionality.
	 * @return HashMap of all gateways and their states.
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public HashMap getGatewayStates() throws RemoteException;

	/**
	 * Associated method to the invobroker gateway manager getSolutions
	 * functionality.
	 * @return HashMap of all solutions and their jndi names.
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public HashMap getSolutions() throws RemoteException;

	/**
	 * Associated method to the invobroker gateway manager getSolutions with
	 * security
	 * functionality.
	 * @param userID The userID’s role is used as part of a filter that is
	 * applied while processing getSolutions call.
	 * @return HashMap of all solutions to display that are each keyed by a
	 * solution service name with a value that consists of a solution name and
	 * solution description.
	 * @exception RemoteException Thrown if there is a problem in the repoision
	 * manager service.
	 */
	public HashMap getSolutionsForUser(String userID) throws RemoteException;
  
  /**
   * Associated method to the invobroker gateway manager retrieve solution
   * configuration data functionality.
   * @param solutionServiceName
   * @return SolutionParams.
   * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
   * manager service.
   * @exception RemoteException Thrown if there is a problem in the repoision
   * manager service.
   */
  public SolutionParams retrieveSolutionConfigData(String solutionServiceName)
          throws InvobrokerGatewayException, RemoteException;
  
  /**
   * Associated method to the invobroker gateway manager update solution
   * configuration data functionality.
   * @param solutionServiceName
   * @param model
   * @return SolutionParams.
   * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
   * manager service.
   * @exception RemoteException Thrown if there is a problem in the repoision
   * manager service.
   */
  public SolutionParams updateSolutionConfigData(String solutionServiceName, 
      SolutionParams model) throws InvobrokerGatewayException, RemoteException;
  
  /**
   * Associated method to the invobroker gateway manager get solutions that
   * depend on the external application gateway id functionality.
   * @param gatewayServiceName
   * @return Vector
   * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
   * manager service.
   * @exception RemoteException Thrown if there is a problem in the repoision
   * manager service.
   */
  public Vector getSolutionsForGatewayId(String gatewayServiceName) 
      throws InvobrokerGatewayException, RemoteException;
  
  /**
   * Associated method to the invobroker gateway manager get solutions
   * that depend on the external device id functionality.
   * @param deviceServiceName
   * @return Vector
   * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
   * manager service.
   * @exception RemoteException Thrown if there is a problem in the repoision
   * manager service.
   */
  public Vector getSolutionsForExternalDeviceId(String deviceServiceName)
      throws InvobrokerGatewayException, RemoteException;
  
  /**
   * Installs the gateway whose install folder is anInstallDir. The isOverwrite and shouldStart flags
   * are passed through unchanged to the implementation. Like the other gateway lifecycle calls, it declares both
   * InvobrokerGatewayException and RemoteException. Callers can therefore tell a refused or failed
   * install, reported as InvobrokerGatewayException, from a transport failure reported as
   * RemoteException.
   */
  public void installGateway(String anInstallDir, boolean isOverwrite, boolean shouldStart) 
      throws InvobrokerGatewayException, RemoteException;
  
  
  /**
   * Associated method to the invobroker gateway manager retrieve device
   * configuration data functionality.
   * @param deviceServiceName
   * @exception InvobrokerGatewayException Thrown if there is a problem in the repoision
   * manager service.
   * @exception RemoteException Thrown if there is a problem in the repoision
   * manager service.
   */
  public ExtDevParams retrieveExternalDeviceConfigData(String deviceServiceName)
          throws InvobrokerGatewayException, RemoteException;
  
  /**
   * Associated method to the invobroker gateway manager update device config
   * data functionality.
   * @param deviceServiceName
   * @param params
   * @param instanceId
   * @throws InvobrokerGatewayException
   * @throws RemoteException
   */
  public ExtDevParams updateExternalDeviceConfigData(String deviceServiceName,
      ExtDevParams params, String instanceId) throws InvobrokerGatewayException, RemoteException;

  /**
   * Returns the last processed file data for the given gateway as a single NameValuePair. Unlike
   * retrieveGatewayConfigData and retrieveGatewayState, it declares only RemoteException. An
   * implementation therefore cannot throw the checked InvobrokerGatewayException for an unknown or
   * failing gateway id. It must handle that case itself, and callers get no checked signal for it
   * beyond RemoteException.
   */
  public NameValuePair retrieveLastProcessedFileData(String gatewayID) throws RemoteException;
  
  /**
   * Associated method to the invobroker gateway manager getAllImportGatewayIds
   * functionality.
   * @return HashMap of all import configurable gateway ids and the values are their component types.
   * @exception RemoteException Thrown if there is a problem in the repoision
   * manager service.
   */
  public HashMap getAllImportGatewayIds() throws RemoteException;
  
  /**
   * Associated method to the invobroker gateway manager getAllExportGatewayIds
   * functionality.
   * @return HashMap of all export configurable gateway ids and the values are their component types.
   * @exception RemoteException Thrown if there is a problem in the repoision
   * manager service.
   */
  public HashMap getAllExportGatewayIds() throws RemoteException;
  
  /**
   * Associated method to the invobroker gateway manager getAllExternalDeviceIds
   * functionality.
   * @return HashMap of all external devices that are configurabe and the values are their component types.
   * @exception RemoteException Thrown if there is a problem in the repoision
   * manager service.
   */
  public HashMap getAllExternalDeviceIds() throws RemoteException;
  
  /**
   * Associated method to the invobroker gateway manager getLogTags
   * functionality.
   * @return Vector of two element (service name, display name) elements
   * @exception RemoteException Thrown if there is a problem in the repoision
   * manager service.
   */
  public Vector getLogTags() throws RemoteException;
  
}
