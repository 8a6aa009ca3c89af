/*
 * Turns each call on InvobrokerGatewayManagerIF into a remote call through the RemoteRef inherited
 * from RemoteStub. The static block decides, per loaded class, which of two protocols every method
 * uses. One is the Method-plus-hash invoke, backed by 29 cached Method fields. The other is the
 * older RemoteCall path, keyed by a position in the operations table plus interfaceHash. Each
 * public method marshals its arguments, waits for the server, reads and casts any reply, then
 * rethrows or wraps what went wrong. The static block writes the shared static state, and a stub
 * must hold a RemoteRef before its first call.
 */
package com.brivatec.invobroker.gatewayManager;

import com.brivatec.invobroker.gateway.exception.InvobrokerGatewayException;

import java.rmi.Remote;
import java.rmi.server.Operation;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * This is the client-side proxy for InvobrokerGatewayManagerIF. Every method follows the same
 * pattern: it uses the Method-based invoke when available, and otherwise a RemoteCall that
 * marshals the arguments, invokes, reads the result and releases the call. Its exceptions are
 * narrowed to the interface's throws clause.
 */
public final class InvobrokerGatewayManager_Stub extends RemoteStub implements
		InvobrokerGatewayManagerIF, Remote {
	/**
	 * Position in this array is the operation number passed to newCall on the older call path, so
	 * the order is part of the wire contract. Index 0 is auditGateway and index 28 is
	 * updateSolutionConfigData. Inserting, removing or reordering an entry shifts every later
	 * number, and the server would then run a different method than the one called. The entries
	 * are sorted by method name and must match the server's table entry for entry.
	 */
	private static final Operation[] operations = {
			new Operation("void auditGateway(java.lang.String)"),
			new Operation("void auditGateways()"),
			new Operation("void backupRepository()"),
			new Operation("java.util.HashMap getAllExportGatewayIds()"),
			new Operation("java.util.HashMap getAllExternalDeviceIds()"),
			new Operation("java.util.HashMap getAllImportGatewayIds()"),
			new Operation("java.util.HashMap getGatewayStates()"),
			new Operation("java.util.Vector getLogTags()"),
			new Operation("java.util.HashMap getSolutions()"),
			new Operation(
					"java.util.Vector getSolutionsForExternalDeviceId(java.lang.String)"),
			new Operation(
					"java.util.Vector getSolutionsForGatewayId(java.lang.String)"),
			new Operation(
					"java.util.HashMap getSolutionsForUser(java.lang.String)"),
			new Operation(
					"void installGateway(java.lang.String, boolean, boolean)"),
			new Operation(
					"java.lang.String loginInvobroker(java.lang.String, java.lang.String)"),
			new Operation("void refreshGateway(java.lang.String)"),
			new Operation("void refreshGateways()"),
			new Operation(
					"com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams retrieveExternalDeviceConfigData(java.lang.String)"),
			new Operation(
					"com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams retrieveGatewayConfigData(java.lang.String)"),
			new Operation(
					"java.lang.String retrieveGatewayState(java.lang.String)"),
			new Operation(
					"com.brivatec.invobroker.utils.NameValuePair retrieveLastProcessedFileData(java.lang.String)"),
			new Operation(
					"com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams retrieveSolutionConfigData(java.lang.String)"),
			new Operation("void shutdownGateway(java.lang.String)"),
			new Operation("void shutdownInvobroker()"),
			new Operation("void startGateway(java.lang.String)"),
			new Operation("void startInvobroker(java.lang.String)"),
			new Operation("void stopGateway(java.lang.String)"),
			new Operation(
					"com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams updateExternalDeviceConfigData(java.lang.String, com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams, java.lang.String)"),
			new Operation(
					"com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams updateGatewayConfigData(java.lang.String, com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams)"),
			new Operation(
					"com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams updateSolutionConfigData(java.lang.String, com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams)") };

	/**
	 * Every older-path call sends this value so the server can reject a stub built against a
	 * different InvobrokerGatewayManagerIF. It must equal the server's value, and any change to
	 * the interface's method set needs a matching change on both sides.
	 */
	private static final long interfaceHash = -4481423290376046110L;

	/**
	 * The stub itself travels between JVMs by serialization. Peers must agree on this value, or
	 * reading the stub back fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * This is decided once per JVM in the static block. When true, calls go through
	 * RemoteRef.invoke(Remote, Method, Object[], long); when false, they use the operations table
	 * and interfaceHash.
	 */
	private static boolean useNewInvoke;

	/**
	 * Each of the 29 Method fields is set from InvobrokerGatewayManagerIF in the static block and
	 * read only when useNewInvoke is true. The trailing number in each name equals that method's
	 * index in operations and the literal passed to newCall. For example, auditGateway is 0 in all
	 * three places and updateSolutionConfigData is 28.
	 */
	private static java.lang.reflect.Method $method_auditGateway_0;

	/**
	 * Looked up with an empty parameter array, like the other no-argument methods such as
	 * backupRepository, refreshGateways and shutdownInvobroker.
	 */
	private static java.lang.reflect.Method $method_auditGateways_1;

	private static java.lang.reflect.Method $method_backupRepository_2;

	/**
	 * getAllExportGatewayIds, getAllExternalDeviceIds and getAllImportGatewayIds sit at indices 3,
	 * 4 and 5, which is alphabetical order: "Export" sorts before "External" because p comes
	 * before t.
	 */
	private static java.lang.reflect.Method $method_getAllExportGatewayIds_3;

	private static java.lang.reflect.Method $method_getAllExternalDeviceIds_4;

	private static java.lang.reflect.Method $method_getAllImportGatewayIds_5;

	private static java.lang.reflect.Method $method_getGatewayStates_6;

	private static java.lang.reflect.Method $method_getLogTags_7;

	/**
	 * getSolutions (8) sorts before getSolutionsForExternalDeviceId (9), because a name that is a
	 * prefix of another comes first in the alphabetical order the table follows.
	 */
	private static java.lang.reflect.Method $method_getSolutions_8;

	private static java.lang.reflect.Method $method_getSolutionsForExternalDeviceId_9;

	private static java.lang.reflect.Method $method_getSolutionsForGatewayId_10;

	private static java.lang.reflect.Method $method_getSolutionsForUser_11;

	/**
	 * Matched against (String, boolean, boolean), so this Method carries primitive parameter
	 * types, even though the new path hands it boxed Boolean values.
	 */
	private static java.lang.reflect.Method $method_installGateway_12;

	/**
	 * Resolved with two String parameters, which line up with the userName and password arguments
	 * in that order.
	 */
	private static java.lang.reflect.Method $method_loginInvobroker_13;

	private static java.lang.reflect.Method $method_refreshGateway_14;

	private static java.lang.reflect.Method $method_refreshGateways_15;

	/**
	 * This Method's declared return type is ExtDevParams, but invoke returns Object, so the call
	 * site still casts the result.
	 */
	private static java.lang.reflect.Method $method_retrieveExternalDeviceConfigData_16;

	private static java.lang.reflect.Method $method_retrieveGatewayConfigData_17;

	private static java.lang.reflect.Method $method_retrieveGatewayState_18;

	private static java.lang.reflect.Method $method_retrieveLastProcessedFileData_19;

	private static java.lang.reflect.Method $method_retrieveSolutionConfigData_20;

	private static java.lang.reflect.Method $method_shutdownGateway_21;

	private static java.lang.reflect.Method $method_shutdownInvobroker_22;

	private static java.lang.reflect.Method $method_startGateway_23;

	private static java.lang.reflect.Method $method_startInvobroker_24;

	private static java.lang.reflect.Method $method_stopGateway_25;

	/**
	 * One of two three-parameter lookups, alongside installGateway. Its types are String,
	 * ExtDevParams, String, in that order.
	 */
	private static java.lang.reflect.Method $method_updateExternalDeviceConfigData_26;

	private static java.lang.reflect.Method $method_updateGatewayConfigData_27;

	/**
	 * Index 28 is the last entry, so operations holds 29 elements and valid operation numbers run
	 * from 0 to 28.
	 */
	private static java.lang.reflect.Method $method_updateSolutionConfigData_28;

	/**
	 * These Class objects are resolved by the ternaries in the static block and cached here. Each
	 * name is therefore looked up with Class.forName at most once, however many methods share it.
	 */
	static java.lang.Class<?> remoteRefClass;

	/**
	 * Used only as a parameter type in the probe for the four-argument RemoteRef.invoke, never by
	 * the per-method lookups.
	 */
	static java.lang.Class<?> remoteClass;

	/**
	 * Also used only by the probe, as the Method parameter type of that invoke overload.
	 */
	static java.lang.Class<?> methodClass;

	/**
	 * Loaded from the binary name "[Ljava.lang.Object;", which Class.forName resolves to the
	 * Object[] array class; a plain "java.lang.Object[]" would not be found.
	 */
	static java.lang.Class<?> objectArrayClass;

	/**
	 * Loaded by the auditGateway lookup, the first one, and reused by the 28 lookups after it.
	 */
	static java.lang.Class<?> gatewayManagerIfClass;

	/**
	 * First loaded for auditGateway. Every later String parameter reads this cached value,
	 * including both slots of loginInvobroker and two of the three slots of
	 * updateExternalDeviceConfigData.
	 */
	static java.lang.Class<?> stringClass;

	/**
	 * Loaded only by the updateExternalDeviceConfigData lookup, the one method here with an
	 * ExtDevParams parameter.
	 */
	static java.lang.Class<?> extDevParamsClass;

	/**
	 * Loaded only for updateGatewayConfigData, the one method here that takes a GWParams.
	 */
	static java.lang.Class<?> gwParamsClass;

	/**
	 * Loaded only for updateSolutionConfigData, the one method here that takes a SolutionParams.
	 */
	static java.lang.Class<?> solutionParamsClass;

	static {
		// The probe and all 29 lookups share this one try, so the first NoSuchMethodException
		// abandons the remaining lookups and goes straight to the single catch below. Other
		// exceptions from getMethod, such as SecurityException, are not caught here and would fail
		// class initialisation instead.
		try {
			// Probe for RemoteRef.invoke(Remote, Method, Object[], long); fall back to the old call protocol if missing
			(remoteRefClass != null ? remoteRefClass
					: (remoteRefClass = loadClass("java.rmi.server.RemoteRef")))
					.getMethod("invoke",
					new Class[] {
							remoteClass != null ? remoteClass
									: (remoteClass = loadClass("java.rmi.Remote")),
							methodClass != null ? methodClass
									: (methodClass = loadClass("java.lang.reflect.Method")),
							objectArrayClass != null ? objectArrayClass
									: (objectArrayClass = loadClass("[Ljava.lang.Object;")),
							Long.TYPE });
			// This is set before the per-method lookups below. If any lookup throws
			// NoSuchMethodException, the catch resets it to false, so the flag ends up true only
			// when the probe and all 29 lookups succeed.
			useNewInvoke = true;

			// Each name and parameter list here must match InvobrokerGatewayManagerIF exactly,
			// including boolean versus Boolean. A single mismatch lands in the
			// NoSuchMethodException catch and moves every method of this stub onto the older
			// newCall path.
			$method_auditGateway_0 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("auditGateway", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			// A zero-length Class array asks getMethod for the no-argument form, so a method of
			// this name that took parameters would not match.
			$method_auditGateways_1 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("auditGateways", new Class[0]);
			$method_backupRepository_2 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("backupRepository", new Class[0]);
			// getMethod matches on name and parameter types only, so the HashMap return type plays
			// no part here. A changed return type would show up only at the cast in the call site.
			$method_getAllExportGatewayIds_3 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("getAllExportGatewayIds", new Class[0]);
			$method_getAllExternalDeviceIds_4 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("getAllExternalDeviceIds", new Class[0]);
			$method_getAllImportGatewayIds_5 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("getAllImportGatewayIds", new Class[0]);
			$method_getGatewayStates_6 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("getGatewayStates", new Class[0]);
			$method_getLogTags_7 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("getLogTags", new Class[0]);
			$method_getSolutions_8 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("getSolutions", new Class[0]);
			// This lookup and the next both take a single String, so only the method name tells
			// them apart.
			$method_getSolutionsForExternalDeviceId_9 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod(
							"getSolutionsForExternalDeviceId",
							new Class[] { stringClass != null ? stringClass
									: (stringClass = loadClass("java.lang.String")) });
			$method_getSolutionsForGatewayId_10 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("getSolutionsForGatewayId", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			$method_getSolutionsForUser_11 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("getSolutionsForUser", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			// Boolean.TYPE is the primitive boolean class. Both occurrences match the two boolean
			// parameters that follow the String.
			$method_installGateway_12 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod(
							"installGateway",
							new Class[] {
									stringClass != null ? stringClass
											: (stringClass = loadClass("java.lang.String")),
									java.lang.Boolean.TYPE,
									java.lang.Boolean.TYPE });
			// The first ternary may load String. The second then finds stringClass already set and
			// just reads it, because array initialiser elements are evaluated left to right.
			$method_loginInvobroker_13 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod(
							"loginInvobroker",
							new Class[] {
									stringClass != null ? stringClass
											: (stringClass = loadClass("java.lang.String")),
									stringClass != null ? stringClass
											: (stringClass = loadClass("java.lang.String")) });
			// refreshGateway with one String and refreshGateways with none are distinct names, so
			// neither lookup can pick up the other.
			$method_refreshGateway_14 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("refreshGateway", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			$method_refreshGateways_15 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("refreshGateways", new Class[0]);
			// Only the String parameter is listed; the ExtDevParams return type is not part of the
			// lookup.
			$method_retrieveExternalDeviceConfigData_16 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod(
							"retrieveExternalDeviceConfigData",
							new Class[] { stringClass != null ? stringClass
									: (stringClass = loadClass("java.lang.String")) });
			$method_retrieveGatewayConfigData_17 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("retrieveGatewayConfigData", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			$method_retrieveGatewayState_18 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("retrieveGatewayState", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			$method_retrieveLastProcessedFileData_19 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("retrieveLastProcessedFileData", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			$method_retrieveSolutionConfigData_20 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("retrieveSolutionConfigData", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			$method_shutdownGateway_21 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("shutdownGateway", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			// shutdownInvobroker takes no arguments, unlike shutdownGateway just above, which
			// takes a gateway id.
			$method_shutdownInvobroker_22 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("shutdownInvobroker", new Class[0]);
			$method_startGateway_23 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("startGateway", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			// startInvobroker is looked up with one String, the configFile argument passed later
			// on both paths.
			$method_startInvobroker_24 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("startInvobroker", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			$method_stopGateway_25 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod("stopGateway", new Class[] { stringClass != null ? stringClass
							: (stringClass = loadClass("java.lang.String")) });
			// The parameter types are String, ExtDevParams, String. The String class appears twice
			// but is loaded at most once through the cache field.
			$method_updateExternalDeviceConfigData_26 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod(
							"updateExternalDeviceConfigData",
							new Class[] {
									stringClass != null ? stringClass
											: (stringClass = loadClass("java.lang.String")),
									extDevParamsClass != null ? extDevParamsClass
											: (extDevParamsClass = loadClass("com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams")),
									stringClass != null ? stringClass
											: (stringClass = loadClass("java.lang.String")) });
			// Order matters to getMethod: (GWParams, String) would be a different signature and
			// would raise NoSuchMethodException, sending every method to the older path.
			$method_updateGatewayConfigData_27 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod(
							"updateGatewayConfigData",
							new Class[] {
									stringClass != null ? stringClass
											: (stringClass = loadClass("java.lang.String")),
									gwParamsClass != null ? gwParamsClass
											: (gwParamsClass = loadClass("com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams")) });
			// SolutionParams is loaded here on first use. If it cannot be found, loadClass raises
			// NoClassDefFoundError, which the NoSuchMethodException catch below does not handle.
			$method_updateSolutionConfigData_28 = (gatewayManagerIfClass != null ? gatewayManagerIfClass
					: (gatewayManagerIfClass = loadClass("com.brivatec.invobroker.gatewayManager.InvobrokerGatewayManagerIF")))
					.getMethod(
							"updateSolutionConfigData",
							new Class[] {
									stringClass != null ? stringClass
											: (stringClass = loadClass("java.lang.String")),
									solutionParamsClass != null ? solutionParamsClass
											: (solutionParamsClass = loadClass("com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams")) });

		} catch (java.lang.NoSuchMethodException e) {
			// The Method fields stay null or partly filled. They are only read when useNewInvoke
			// is true, so the older path never touches them.
			useNewInvoke = false;
		}
	}

	/**
	 * This leaves ref unset. Ref has to be filled in before any method is called, as RemoteObject
	 * does when a serialized stub is read back; otherwise the first ref.invoke fails with
	 * NullPointerException.
	 */
	public InvobrokerGatewayManager_Stub() {
		super();
	}

	/**
	 * Ref identifies the remote object and its endpoint, and every call below goes through it.
	 */
	public InvobrokerGatewayManager_Stub(final RemoteRef ref) {
		// RemoteStub passes ref on to RemoteObject, which keeps it in the protected field ref that
		// every method below reads for invoke, newCall and done.
		super(ref);
	}

	/**
	 * Sends a gateway id and returns nothing. Which path it takes depends only on useNewInvoke,
	 * and both paths end in the same four catches.
	 */
	public void auditGateway(final java.lang.String gatewayId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		// One try wraps both paths, so exceptions from either one are sorted by the same catches
		// in the same order.
		try {
			// useNewInvoke is read without locking. Its value is fixed while the class is
			// initialised, and initialisation completes before any instance method can run.
			if (useNewInvoke) {
				// The long is the method hash the server compares against its own for the same
				// signature. Renaming the method or changing its parameter types needs a new value
				// on both sides; otherwise the call is rejected.
				ref.invoke(this, $method_auditGateway_0, new Object[] { gatewayId },
						1992412591605565024L);

				// Leaving here keeps the older-path code out of reach. The other void methods get
				// the same effect from the else branch alone.
				return;

			} else {
				// On the older path, operation 0 is the position of "void
				// auditGateway(java.lang.String)" in operations, and interfaceHash travels
				// alongside it.
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 0, interfaceHash);

				// This inner try covers only writing the argument, so an IOException here is
				// reported as a marshalling error, never as a reply error.
				try {
					// This stream is what invoke will send, so every write must finish before
					// invoke is called.
					final java.io.ObjectOutput out = call.getOutputStream();

					// Arguments must be written in declaration order, because the server reads
					// them back by position.
					out.writeObject(gatewayId);

				} catch (final java.io.IOException e) {
					// Marshalling failures become MarshalException, a RemoteException, so the
					// outer catch passes them on unchanged.
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				// invoke sends the call and waits for the server. An exception raised on the
				// server, such as InvobrokerGatewayException, is rethrown from here into the outer
				// catches.
				ref.invoke(call);
				// Done releases the call once the reply has been consumed. Void methods have no
				// reply body to read first.
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			// Unchecked exceptions pass through unwrapped, including a ClassCastException from a
			// reply of the wrong type.
			throw e;
		} catch (final java.rmi.RemoteException e) {
			// RemoteException, including MarshalException from the inner catch, is rethrown
			// unchanged. Its catch comes ahead of the generic Exception catch, which would
			// otherwise wrap it.
			throw e;
		} catch (final InvobrokerGatewayException e) {
			// An InvobrokerGatewayException thrown on the server reaches the caller with its own
			// type.
			throw e;
		} catch (final java.lang.Exception e) {
			// Any other checked exception is wrapped in UnexpectedException, itself a
			// RemoteException, so the method never throws outside its declared throws clause. This
			// catch must stay after the more specific ones, or they become unreachable.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * auditGateways declares InvobrokerGatewayException, so it keeps a rethrow branch for it,
	 * unlike backupRepository below.
	 */
	public void auditGateways() throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// A null argument array stands for a method with no parameters.
				ref.invoke(this, $method_auditGateways_1, null,
						-291861937023531295L);

			} else {
				// With no arguments there is nothing to write, so invoke follows newCall directly.
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 1, interfaceHash);

				// invoke both sends the call and waits. A void method has no reply body, so done
				// follows immediately.
				ref.invoke(call);
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Only RemoteException is declared here, so the catch chain has three branches rather than the
	 * four that methods declaring InvobrokerGatewayException use.
	 */
	public void backupRepository() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// This hash identifies backupRepository to the server. Each method has its own
				// value, and one that does not match gets the call rejected.
				ref.invoke(this, $method_backupRepository_2, null,
						5373307368257661282L);

			} else {
				// Operation 2: backupRepository is the third entry of operations, counting from
				// zero.
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 2, interfaceHash);

				ref.invoke(call);
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			// BackupRepository does not declare InvobrokerGatewayException, so if the server
			// throws one, it reaches the caller wrapped in UnexpectedException.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A ClassNotFoundException is turned into NoClassDefFoundError, which is an Error. The
	 * NoSuchMethodException handler in the static block does not catch it, so a missing interface
	 * or parameter class makes class initialisation fail instead of falling back to the older
	 * path.
	 */
	static java.lang.Class<?> loadClass(final java.lang.String className) {
		// Class.forName with one argument uses the class loader of this class, so every name
		// passed in must be visible to the loader that loaded the stub.
		try {
			return java.lang.Class.forName(className);
		} catch (final java.lang.ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Returns the raw HashMap read from the server. The key and value types inside it are not
	 * checked here, only the outer class through the cast.
	 */
	public java.util.HashMap getAllExportGatewayIds() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// The reply must be a HashMap. Any other type throws ClassCastException, which
				// passes out unwrapped through the RuntimeException catch.
				return (java.util.HashMap) ref.invoke(this, $method_getAllExportGatewayIds_3, null,
						-3721819934866356470L);
			}
			// This point is reached only when useNewInvoke is false; the early return above takes
			// the place of an else branch.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 3,
					interfaceHash);
			ref.invoke(call);
			try {
				// The return value is read only after invoke has completed. A server-side
				// exception is raised by invoke itself, before this read.
				return (java.util.HashMap) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				// Both a broken stream and an unknown reply class become UnmarshalException, so
				// callers see a single RemoteException type for reply failures.
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				// ClassNotFoundException means the reply names a class this side cannot load. It
				// gets the same wrapper and message as a stream failure.
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				// The call is released in finally, so the connection is freed even when reading or
				// casting the reply fails.
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same flow as getAllExportGatewayIds; only the Method field, the hash and operation number 4
	 * differ.
	 */
	public java.util.HashMap getAllExternalDeviceIds() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (java.util.HashMap) ref.invoke(this, $method_getAllExternalDeviceIds_4, null,
						-5286501658782254348L);
			}
			// Index 4: getAllExternalDeviceIds is the fifth entry of operations, counting from
			// zero.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 4,
					interfaceHash);
			ref.invoke(call);
			try {
				return (java.util.HashMap) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Operation 5 with its own hash; otherwise the same flow as the other two getAll map getters.
	 */
	public java.util.HashMap getAllImportGatewayIds() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (java.util.HashMap) ref.invoke(this, $method_getAllImportGatewayIds_5, null,
						-4511618310081494653L);
			}
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 5,
					interfaceHash);
			ref.invoke(call);
			try {
				return (java.util.HashMap) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A null reply passes the HashMap cast and reaches the caller as null; only a reply of another
	 * class fails.
	 */
	public java.util.HashMap getGatewayStates() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (java.util.HashMap) ref.invoke(this, $method_getGatewayStates_6, null,
						1003578718344106537L);
			}
			// Index 6 selects the "java.util.HashMap getGatewayStates()" entry.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 6,
					interfaceHash);
			ref.invoke(call);
			try {
				return (java.util.HashMap) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * getLogTags expects a Vector, so a HashMap reply here would end in ClassCastException rather
	 * than UnmarshalException.
	 */
	public java.util.Vector getLogTags() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (java.util.Vector) ref.invoke(this, $method_getLogTags_7, null,
						4267073621136209835L);
			}
			// Index 7: getLogTags is the eighth entry of operations, counting from zero.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 7,
					interfaceHash);
			ref.invoke(call);
			try {
				return (java.util.Vector) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * getSolutions takes no argument and returns a HashMap, unlike getSolutionsForUser, which
	 * takes a user name and also returns a HashMap.
	 */
	public java.util.HashMap getSolutions() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (java.util.HashMap) ref.invoke(this, $method_getSolutions_8, null,
						-2358943362962626501L);
			}
			// Index 8 comes right before 9, 10 and 11, the three getSolutionsFor entries that sort
			// after it.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 8,
					interfaceHash);
			ref.invoke(call);
			try {
				return (java.util.HashMap) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Takes a device id and declares InvobrokerGatewayException, so it keeps that rethrow branch
	 * even though it returns a value.
	 */
	public java.util.Vector getSolutionsForExternalDeviceId(
			final java.lang.String deviceId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// Here the single String argument is wrapped in a one-element array, which is the
				// only form invoke accepts.
				return (java.util.Vector) ref.invoke(this, $method_getSolutionsForExternalDeviceId_9,
						new Object[] { deviceId }, 2085809048935875636L);
			}
			// Index 9 is the getSolutionsForExternalDeviceId entry of operations.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 9,
					interfaceHash);
			// Writing sits in its own try, so a write failure becomes MarshalException before any
			// reply is expected.
			try {
				// On the older path the argument must be written before invoke, because invoke
				// sends whatever the output stream holds.
				call.getOutputStream().writeObject(deviceId);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				// The reply must be a Vector or null; any other type ends in ClassCastException.
				return (java.util.Vector) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			// A server-side InvobrokerGatewayException comes out of invoke above and is rethrown
			// here with its own type instead of being wrapped.
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Mirrors getSolutionsForExternalDeviceId, but with a gateway id, operation 10 and its own
	 * hash.
	 */
	public java.util.Vector getSolutionsForGatewayId(final java.lang.String gatewayId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (java.util.Vector) ref.invoke(this, $method_getSolutionsForGatewayId_10,
						new Object[] { gatewayId }, 8344007662137000607L);
			}
			// Index 10 selects "java.util.Vector getSolutionsForGatewayId(java.lang.String)".
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 10,
					interfaceHash);
			try {
				// writeObject accepts null, recording a null reference, so a null gatewayId
				// reaches the server as null.
				call.getOutputStream().writeObject(gatewayId);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				return (java.util.Vector) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * GetSolutionsForUser does not declare InvobrokerGatewayException, so a server-side one
	 * arrives wrapped in UnexpectedException.
	 */
	public java.util.HashMap getSolutionsForUser(final java.lang.String userName)
			throws java.rmi.RemoteException {
		// The three catches cover every Exception: RuntimeException and RemoteException pass
		// through, and any other checked exception is wrapped.
		try {
			if (useNewInvoke) {
				return (java.util.HashMap) ref.invoke(this, $method_getSolutionsForUser_11,
						new Object[] { userName }, -263731417183157669L);
			}
			// Index 11 is the last of the getSolutions entries in operations.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 11,
					interfaceHash);
			try {
				// userName is the only argument, and the only value written before invoke.
				call.getOutputStream().writeObject(userName);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				return (java.util.HashMap) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The one method here with primitive parameters, so its two paths encode them differently:
	 * boxed in an array on one, raw on the stream on the other.
	 */
	public void installGateway(final java.lang.String installDir, final boolean isOverwrite,
			final boolean shouldStart)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// Example: installGateway(dir, true, false) sends the array {dir, Boolean.TRUE,
				// Boolean.FALSE} with this method's hash. Reusing the two Boolean constants means
				// no new objects are created for the flags.
				ref.invoke(this, $method_installGateway_12,
						new Object[] { installDir, isOverwrite ? Boolean.TRUE : Boolean.FALSE,
								shouldStart ? Boolean.TRUE : Boolean.FALSE },
						-4901442460064330686L);
			} else {
				// Operation 12. Its table entry reads (java.lang.String, boolean, boolean), the
				// same order as the three writes below.
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 12, interfaceHash);
				try {
					final java.io.ObjectOutput out = call.getOutputStream();
					// installDir goes first and is written as an object, so it may be null.
					out.writeObject(installDir);
					// The older path writes raw booleans, not Boolean objects, after the String.
					// The server must read a String and then two booleans in exactly this order.
					out.writeBoolean(isOverwrite);
					out.writeBoolean(shouldStart);
				} catch (final java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				// invoke runs only after all three values are on the stream. The server must read
				// exactly one String and two booleans.
				ref.invoke(call);
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The argument order is userName, then password, on both paths. Swapping them on one path only would pass
	 * the values to the wrong parameters.
	 */
	public java.lang.String loginInvobroker(final java.lang.String userName,
			final java.lang.String password)
			throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// userName and password go into the array in parameter order, at index 0 and index
				// 1.
				return (java.lang.String) ref.invoke(this, $method_loginInvobroker_13,
						new Object[] { userName, password }, -137107529434889268L);
			}
			// Index 13 selects the loginInvobroker entry of operations.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 13,
					interfaceHash);
			try {
				final java.io.ObjectOutput out = call.getOutputStream();
				out.writeObject(userName);
				// The second String follows the first on the same stream. Both are written as
				// objects, so null is allowed for either.
				out.writeObject(password);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				// The reply must be a String or null. Anything else ends in ClassCastException.
				return (java.lang.String) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			// loginInvobroker declares only RemoteException, so any other checked exception that
			// reaches here is wrapped in UnexpectedException.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A void method with one String, operation 14, and the same shape as auditGateway.
	 */
	public void refreshGateway(final java.lang.String gatewayId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// The gateway id travels as a one-element array together with this method's own
				// hash.
				ref.invoke(this, $method_refreshGateway_14, new Object[] { gatewayId },
						-4176679996206108970L);
			} else {
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 14, interfaceHash);
				try {
					call.getOutputStream().writeObject(gatewayId);
				} catch (final java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				// done follows invoke at once, because a void method has no reply body to read.
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * RefreshGateways takes no arguments, so both paths carry only the method identity.
	 */
	public void refreshGateways() throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_refreshGateways_15, null,
						-3815604714771587744L);
			} else {
				// Operation 15 follows refreshGateway's 14, because refreshGateways sorts right
				// after it.
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 15, interfaceHash);
				ref.invoke(call);
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the ExtDevParams the server sends for a device id. A null reply passes the cast and
	 * reaches the caller as null.
	 */
	public com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams retrieveExternalDeviceConfigData(
			final java.lang.String deviceId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams) ref.invoke(
						this, $method_retrieveExternalDeviceConfigData_16, new Object[] { deviceId },
						-2066645820065315999L);
			}
			// Index 16 starts the five retrieve entries of operations, which run through index 20.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 16,
					interfaceHash);
			try {
				call.getOutputStream().writeObject(deviceId);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				// The object returned here is read fresh from the reply stream.
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams) call
						.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same flow as retrieveExternalDeviceConfigData, but for a gateway id, returning GWParams
	 * through operation 17.
	 */
	public com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams retrieveGatewayConfigData(
			final java.lang.String gatewayId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams) ref.invoke(
						this, $method_retrieveGatewayConfigData_17, new Object[] { gatewayId },
						2489691299203329034L);
			}
			// Index 17 selects the retrieveGatewayConfigData entry.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 17,
					interfaceHash);
			try {
				call.getOutputStream().writeObject(gatewayId);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams) call
						.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The gateway state arrives as a String or null. The stub does not look at its value.
	 */
	public java.lang.String retrieveGatewayState(final java.lang.String gatewayId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (java.lang.String) ref.invoke(this, $method_retrieveGatewayState_18,
						new Object[] { gatewayId }, -1595513199646639374L);
			}
			// Index 18 selects the retrieveGatewayState entry.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 18,
					interfaceHash);
			try {
				call.getOutputStream().writeObject(gatewayId);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				return (java.lang.String) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * RetrieveLastProcessedFileData does not declare InvobrokerGatewayException, so a server-side
	 * one arrives wrapped in UnexpectedException.
	 */
	public com.brivatec.invobroker.utils.NameValuePair retrieveLastProcessedFileData(
			final java.lang.String gatewayId)
			throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (com.brivatec.invobroker.utils.NameValuePair) ref.invoke(this,
						$method_retrieveLastProcessedFileData_19, new Object[] { gatewayId },
						-4271523807991104236L);
			}
			// Index 19 selects the retrieveLastProcessedFileData entry.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 19,
					interfaceHash);
			try {
				call.getOutputStream().writeObject(gatewayId);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				// The reply class must be loadable on this side. If it is not,
				// ClassNotFoundException becomes UnmarshalException.
				return (com.brivatec.invobroker.utils.NameValuePair) call.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Takes a solution id and returns the SolutionParams the server sends back, through operation
	 * 20.
	 */
	public com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams retrieveSolutionConfigData(
			final java.lang.String solutionId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams) ref.invoke(
						this, $method_retrieveSolutionConfigData_20, new Object[] { solutionId },
						-6716497584728460587L);
			}
			// Index 20 is the last of the retrieve entries; the shutdown entries follow.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 20,
					interfaceHash);
			try {
				call.getOutputStream().writeObject(solutionId);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams) call
						.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A void method with one gateway id, operation 21, and the same shape as stopGateway and
	 * startGateway.
	 */
	public void shutdownGateway(final java.lang.String gatewayId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_shutdownGateway_21, new Object[] { gatewayId },
						-3854195997748226361L);
			} else {
				// Index 21 selects the shutdownGateway entry.
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 21, interfaceHash);
				try {
					call.getOutputStream().writeObject(gatewayId);
				} catch (final java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * ShutdownInvobroker has no arguments and no reply. On the older path it is operation 22.
	 */
	public void shutdownInvobroker() throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_shutdownInvobroker_22, null,
						-3108642988161284207L);
			} else {
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 22, interfaceHash);
				ref.invoke(call);
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Starts a gateway by id. It is a void method on operation 23 with its own hash.
	 */
	public void startGateway(final java.lang.String gatewayId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_startGateway_23, new Object[] { gatewayId },
						-8965572557316046368L);
			} else {
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 23, interfaceHash);
				try {
					call.getOutputStream().writeObject(gatewayId);
				} catch (final java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * configFile is passed through as a String; the stub never reads or checks it.
	 */
	public void startInvobroker(final java.lang.String configFile)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_startInvobroker_24, new Object[] { configFile },
						-8977317939109499979L);
			} else {
				// Index 24 sits between startGateway at 23 and stopGateway at 25.
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 24, interfaceHash);
				try {
					call.getOutputStream().writeObject(configFile);
				} catch (final java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * A void method with one gateway id and operation 25, the last of the void gateway commands in
	 * the table.
	 */
	public void stopGateway(final java.lang.String gatewayId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_stopGateway_25, new Object[] { gatewayId },
						-1795466624653009670L);
			} else {
				final java.rmi.server.RemoteCall call = ref.newCall(this,
						operations, 25, interfaceHash);
				try {
					call.getOutputStream().writeObject(gatewayId);
				} catch (final java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The three arguments travel in the order deviceId, extDevParams, gatewayId. Both paths must keep this
	 * order, and the server reads them back the same way.
	 */
	public com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams updateExternalDeviceConfigData(
			final java.lang.String deviceId,
			final com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams extDevParams,
			final java.lang.String gatewayId)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// The returned ExtDevParams is the object read from the reply, not the
				// extDevParams reference passed in as an argument.
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams) ref.invoke(
						this, $method_updateExternalDeviceConfigData_26,
						new Object[] { deviceId, extDevParams, gatewayId }, -3817553721499794684L);
			}
			// Index 26. Its entry lists (String, ExtDevParams, String), matching the three writes
			// below.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 26,
					interfaceHash);
			try {
				final java.io.ObjectOutput out = call.getOutputStream();
				out.writeObject(deviceId);
				// ExtDevParams is written with writeObject, so it must be serializable. If it is
				// not, the resulting IOException surfaces as MarshalException.
				out.writeObject(extDevParams);
				// gatewayId is written last, after the params object, matching the third
				// parameter.
				out.writeObject(gatewayId);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.ExtDevParams) call
						.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends a gateway id with its GWParams and returns the GWParams the server replies with,
	 * through operation 27.
	 */
	public com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams updateGatewayConfigData(
			final java.lang.String gatewayId,
			final com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams gwParams)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// A two-element array holding gatewayId at index 0 and gwParams at index 1.
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams) ref.invoke(
						this, $method_updateGatewayConfigData_27, new Object[] { gatewayId, gwParams },
						-2669657007141399168L);
			}
			// Index 27 selects the updateGatewayConfigData entry.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 27,
					interfaceHash);
			try {
				final java.io.ObjectOutput out = call.getOutputStream();
				out.writeObject(gatewayId);
				// GWParams goes through writeObject, so the same serializability rule applies: a
				// failure here becomes MarshalException.
				out.writeObject(gwParams);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.GWParams) call
						.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The last method, using operation 28, the final entry of operations, with the same catch
	 * chain as the other update methods.
	 */
	public com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams updateSolutionConfigData(
			final java.lang.String solutionId,
			final com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams solutionParams)
			throws InvobrokerGatewayException, java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// solutionId goes at index 0 and solutionParams at index 1, the parameter order of
				// this method.
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams) ref.invoke(
						this, $method_updateSolutionConfigData_28, new Object[] { solutionId, solutionParams },
						7818957934490482069L);
			}
			// Index 28 is the highest valid operation number.
			final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 28,
					interfaceHash);
			try {
				final java.io.ObjectOutput out = call.getOutputStream();
				out.writeObject(solutionId);
				// SolutionParams is written after the String, matching the parameter order of
				// updateSolutionConfigData.
				out.writeObject(solutionParams);
			} catch (final java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling arguments", e);
			}
			ref.invoke(call);
			try {
				// The server returns a SolutionParams, which must be deserializable here. A
				// missing class yields UnmarshalException.
				return (com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.SolutionParams) call
						.getInputStream().readObject();
			} catch (final java.io.IOException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} catch (final java.lang.ClassNotFoundException e) {
				throw new java.rmi.UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}
		} catch (final java.lang.RuntimeException e) {
			throw e;
		} catch (final java.rmi.RemoteException e) {
			throw e;
		} catch (final InvobrokerGatewayException e) {
			throw e;
		} catch (final java.lang.Exception e) {
			// As in every other method, this catch comes last, so only checked exceptions that no
			// earlier catch claimed are wrapped.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
}
