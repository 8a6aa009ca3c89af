/*
 * Holds one gateway's configuration in the attribute map inherited from Params, with every known
 * name registered as a string, integer or multi-valued attribute. Values arrive as a vector of
 * name-value pairs through the first constructor, or one at a time through setParamsAttribute,
 * which converts or drops each value according to the kind its name was registered as. nameValues
 * turns the map back into pairs, either flat or structured. Numbered "gwparam" entries are packed
 * into one 11-slot String array stored under "gwparams". Typed getters supply defaults for unset
 * numbers and log settings. Managed-device ids, and a map from id to device entry, are derived
 * lazily from the managed-device list and cached in the same map.
 */
package com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData;

import com.brivatec.invobroker.dataRepository.client.utils.ClientNameGenerator;
import com.brivatec.invobroker.dataRepository.configurationManagement.configurationStoreData.exception.BadParameterException;
import com.brivatec.invobroker.utils.NameValuePair;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class GWParams extends Params implements Serializable {

	public static final String GATEWAYID = "cn";
	public static final String HOST = "host";
	public static final String GATEWAYTYPE = "gatewaytype";

	public static final String MANAGEDDEVICES = "manageddevices";
	public static final String DATASETS = "datasets";

	public static final String MAXLOGFILESIZE = "maxlogfilesize";
	public static final String LOGDIRECTORY = "logdirectory";
	
	public static final String DESCRIPTION = "description";
	public static final String CODEBASE = "codebase";

	public static final String MAXCONNRETRIES = "maxconnretries";
	
	public static final String RETRYINTERVAL = "retryinterval";
	public static final String POLLINTERVAL = "pollinterval";
	
	public static final String SCHEDULE = "schedule";
	
	public static final String MAXNUMBERLOGBACKUPS = "maxnumberlogbackups";
	public static final String LOGCONVERSIONPATTERN = "logconversionpattern";
	public static final String LOGLEVEL = "loglevel";
	public static final String GATEWAYBEHAVIOUR = "gatewaybehaviour";

	public static final String GWPARAMS = "gwparams";
	public static final String GWPARAM = "gwparam";

	/**
	 * Keys for the derived managed-device caches; they are in no registered set and don't start
	 * with "gwparam", so nameValues never emits them.
	 */
	public static final String MANAGEDDEVICEIDS = "manageddeviceids";
	public static final String MANAGEDDEVICEIDMAP = "manageddeviceidmap";

	/**
	 * Length of the "gwparams" array, so slot indexes run from 0 to 10.
	 */
	public static final int MAXGWPARAMS = 11;

	public static final String SAFE_MODE = "SAFE";

	/**
	 * Rejects a null or empty vector with BadParameterException. Keys are registered before
	 * setParams because attribute setting dispatches on the registered sets.
	 */
	public GWParams(Vector nameValues) throws BadParameterException {
		super();

		if ( ( null != nameValues ) && ( nameValues.size() >= 1 ) ) {
			setAttributeKeys();

			// setup attributes, including attributes map
			setParams(nameValues);
		} else {
			throw new BadParameterException("ERROR! can't set up GWParams " +
										"with null=nameValues");
		}
	}

	/**
	 * Builds a minimal configuration from four strings. A null argument is not stored, because
	 * setParamsAttribute keeps only String instances for these names; this path also creates the
	 * attribute map.
	 */
	public GWParams(String anId, String aType, String aHost, String aCodeBase) {
		super();
		
		setAttributeKeys();
		
		setParamsAttribute(GATEWAYID, anId);
		setParamsAttribute(GATEWAYTYPE, aType);
		setParamsAttribute(HOST, aHost);
		setParamsAttribute(CODEBASE, aCodeBase);
	}

	/**
	 * A name missing from these sets, and not starting with "gwparam", is ignored both when set
	 * and when converted back to pairs.
	 */
	private void setAttributeKeys() {
		// string values
		stringAttrs.add(GATEWAYID);
		stringAttrs.add(HOST);
		stringAttrs.add(GATEWAYTYPE);
		stringAttrs.add(LOGDIRECTORY);
		stringAttrs.add(DESCRIPTION);
		stringAttrs.add(CODEBASE);
		stringAttrs.add(LOGCONVERSIONPATTERN);
		stringAttrs.add(LOGLEVEL);
		stringAttrs.add(GATEWAYBEHAVIOUR);
		stringAttrs.add(SCHEDULE);
		
		// integer values
		intAttrs.add(MAXLOGFILESIZE);
		intAttrs.add(MAXNUMBERLOGBACKUPS);
		intAttrs.add(MAXCONNRETRIES);
		intAttrs.add(RETRYINTERVAL);
		intAttrs.add(POLLINTERVAL);
		
		// vector values
		vectAttrs.add(MANAGEDDEVICES);
		vectAttrs.add(DATASETS);
		// objectclass is multi-valued, so repeated values accumulate into one Vector.
		vectAttrs.add("objectclass");
		
		// special cases: GWPARAMS name prohibit uniform attribute setting
	}

	/**
	 * Ignores a null or empty name and creates the map on first use. Names are lowercased, so
	 * "HOST" and "host" set the same key.
	 */
	@Override
	protected void setParamsAttribute(String attrName, Object attrValue) {
		
		if ( ( null != attrName ) && ( ! "".equals(attrName) ) ) {
			
			// create hashmap if needed
			if ( null == attributes ) {
				attributes = new HashMap();
			}

			// make attribute names case insensitive
			attrName = attrName.toLowerCase();

			// dispatch on type
			if ( stringAttrs.contains(attrName) ) {
				// A value of any other type for a string attribute is silently dropped.
				if ( attrValue instanceof String ) {
					attributes.put(attrName, attrValue);
				}
			} else if ( intAttrs.contains(attrName) ) {
				if ( attrValue instanceof Integer ) {
					attributes.put(attrName, attrValue);
				} else 	if ( attrValue instanceof String ) {
					Integer i = null;
					if ( ( null != attrValue ) &&
							( ! "".equals(attrValue) ) ) {
						i = new Integer((String)attrValue);
					}
					attributes.put(attrName, i);
				}
			} else if ( vectAttrs.contains(attrName) ) {
				// A Vector replaces the whole list, while a String is appended unless an equal
				// (case-sensitive) string is already present; setting "datasets" to "A", "B", "A"
				// gives [A, B].
				if ( attrValue instanceof Vector ) {
					attributes.put(attrName, attrValue);
				} else if ( attrValue instanceof String ) {
					String aVal = (String)attrValue;
					Vector mvs = null;

					if ( ( attributes.containsKey(attrName) ) &&
							( null != attributes.get(attrName) ) ) {
						// this is our second, etc time: get old list
						mvs = (Vector)attributes.get(attrName);
						if ( ! ( mvs.contains(aVal) ) ) {
							mvs.add(aVal);
							attributes.put(attrName, mvs);
						}
					} else {
						// first time around
						mvs = new Vector();
						mvs.add(aVal);
						attributes.put(attrName, mvs);
					}
				}	
			} else if ( attrName.startsWith(GWPARAM) ) {

				if ( attrValue instanceof String[] ) {
					//check length
					if ( GWParams.MAXGWPARAMS < ((String[])attrValue).length ) {}
					// Stores the caller's array itself, replacing every slot.
					attributes.put(GWPARAMS, attrValue);
				} else if ( attrValue instanceof String ) {
					String aVal = (String)attrValue;
					String[] gps = null;
					//check the number, assuming either 0-10 or 00-10
					// attrName looks like GWPARAM00 or GWPARAM10 or GWPARAM2
					int gpPos = 0;
					// check for double digit numbers
					String gpPosNum = attrName.substring(attrName.length()-2);
					if (Character.isDigit(gpPosNum.charAt(0))) {
						gpPos = Integer.parseInt(gpPosNum);
					} else {
						gpPosNum = attrName.substring(attrName.length()-1);
						gpPos = Integer.parseInt(gpPosNum);			
					}

					// Reuses the existing array so that slots filled by earlier calls are kept;
					// the first call allocates 11 null slots.
					if ( ( attributes.containsKey(GWPARAMS) ) &&
							( null != attributes.get(GWPARAMS) ) ) {
						// this is our second, etc. time: get old list
						gps = (String[])attributes.get(GWPARAMS);
					} else {
						// first time around
						gps = new String[GWParams.MAXGWPARAMS];
					}
					
					gps[gpPos] = aVal;
					attributes.put(GWPARAMS, gps);
				}
			}
		}
	}

	/**
	 * Returns null when no attributes were ever set. Pairs follow HashMap key order, which is
	 * unspecified, and null or empty values are skipped.
	 */
	@Override
	public Vector nameValues(boolean structured) {
		// convert attributes to name-value pairs
		Vector nvs = null;
		if ( null != attributes ) {
			Set nameSet = attributes.keySet();
			Iterator nameIterator = nameSet.iterator();
			NameValuePair nv = null;
			nvs = new Vector();

			String name = null;
			String value = null;
			Vector v = null;
			String[] sa = null;

			while ( nameIterator.hasNext() ) {
				name = (String)nameIterator.next();

				if ( stringAttrs.contains(name) ) {
					value = (String)attributes.get(name);
					if ( ( null != value ) && ( ! "".equals(value) ) ) {
						nv = new NameValuePair(name, value);
						nvs.add(nv);
					}
				} else if ( intAttrs.contains(name) ) {
					if ( null != attributes.get(name) ) {
						value = ((Integer)attributes.get(name)).toString();
						if ( ( null != value ) && ( ! "".equals(value) ) ) {
							nv = new NameValuePair(name, value);
							nvs.add(nv);
						}
					}
				} else if ( vectAttrs.contains(name) ) {
					v = (Vector)attributes.get(name);
					if ( ( null != v ) && ( ! v.isEmpty() ) ) {

						// Structured output gives one pair that holds the whole Vector; flat
						// output gives one pair per non-empty element.
						if ( structured ) {
							nv = new NameValuePair(name, v);
							nvs.add(nv);
						} else {
							Iterator vIterator = v.iterator();
							while( vIterator.hasNext() ) {
								value = (String)vIterator.next();
								if ( ( null != value ) &&
										( ! "".equals(value) ) ) {
									nv = new NameValuePair(name, value);
									nvs.add(nv);
								}
							}
						}

					}
				} else if ( name.startsWith(GWPARAM) ) {

					// Only the "gwparams" key reaches this point. Structured output names every
					// non-empty slot "gwparams". Flat output uses "gwparam" plus the unpadded
					// index, so slot 3 becomes "gwparam3", which setParamsAttribute parses back to
					// slot 3.
					sa = (String[])attributes.get(name);
					if ( ( null != sa ) && ( sa.length > 0 ) ) {
						for ( int i = 0; i < sa.length; ++i ) {
							value = sa[i];
							if ( ( null != value ) && ( ! "".equals(value) ) ) {
								// note: gw param names are numbered.
								if ( structured ) {
									nv = new NameValuePair(name, value);
									nvs.add(nv);
								} else {
									nv = new NameValuePair(GWPARAM + i, value);
									nvs.add(nv);
								}
							}
						}
					}
				}
				name = null;
				value = null;
				v = null;
				sa = null;
				nv = null;
			}
		}

		return nvs;
	}

	/**
	 * Case-insensitive, and stops at the first match. It checks against the lazily built id list
	 * and returns false when there are no managed devices.
	 */
	public boolean containsManagedDeviceId(String anId) {
		boolean containsId = false;

		if ( null != anId ) {
			Vector mds = getManagedDeviceIds();
			if ( null != mds ) {
				Iterator mdsIt = mds.iterator();
				while ( mdsIt.hasNext() && ( ! containsId ) ) {
					if ( anId.equalsIgnoreCase( (String)mdsIt.next() ) ) {
						containsId = true;
					}
				}
				mdsIt = null;
			}
			mds = null;
		}

		return containsId;
	}

	/**
	 * Same case-insensitive search, but over the dataset entries directly.
	 */
	public boolean containsDataSetId(String anId) {
		boolean containsId = false;

		if ( null != anId ) {
			Vector dss = getDataSets();
			if ( null != dss ) {
				Iterator dssIt = dss.iterator();
				while ( dssIt.hasNext() && ( ! containsId ) ) {
					if ( anId.equalsIgnoreCase( (String)dssIt.next() ) ) {
						containsId = true;
					}
				}
				dssIt = null;
			}
			dss = null;
		}

		return containsId;
	}

	public String getGatewayID() {
		return (String)attributes.get(GATEWAYID);
	}
	public String getGatewayHost() {
		return (String)attributes.get(HOST);
	}
	public String getGatewayType() {
		return (String)attributes.get(GATEWAYTYPE);
	}
	public String getCodeBase() {
		return (String)attributes.get(CODEBASE);
	}
	/**
	 * Defaults to 3 when unset, or when set from an empty string.
	 */
	public int getMaxConnectionRetries() {
		Integer i = (Integer)attributes.get(MAXCONNRETRIES);
		if ( null == i ) {
			return 3;
		} else {
			return i.intValue();
		}
	}
	
	/**
	 * Defaults to 900 when unset.
	 */
	public int getRetryInterval() {
		Integer i = (Integer)attributes.get(RETRYINTERVAL);
		if ( null == i ) {
			return 900;
		} else {
			return i.intValue();
		}
	}

	/**
	 * Defaults to 1800 when unset.
	 */
	public int getPollInterval() {
		Integer i = (Integer)attributes.get(POLLINTERVAL);
		if ( null == i ) {
			return 1800;
		} else {
			return i.intValue();
		}
	}

	/**
	 * Defaults to 10000 when unset.
	 */
	public int getMaxLogFileSize() {
		Integer i = (Integer)attributes.get(MAXLOGFILESIZE);
		if ( null == i ) {
			return 10000;
		} else {
			return i.intValue();
		}
	}
	
	// return the max log file size including units (KBytes)
	public String getMaxLogFileSizeKB() {
		// With no size set this returns "10000KB".
		return getMaxLogFileSize() + "KB";
	}
	public String getLogDirectory() {
		return (String)attributes.get(LOGDIRECTORY);
	}
	/**
	 * Defaults to 2 when unset.
	 */
	public int getMaxLogBackups() {
		Integer i = (Integer)attributes.get(MAXNUMBERLOGBACKUPS);
		if ( null == i ) {
			return 2;
		} else {
			return i.intValue();
		}
	}
	/**
	 * An unset or empty pattern falls back to a fixed default pattern.
	 */
	public String getLogConversionPattern() {
		String conversionPattern = (String)attributes.get(LOGCONVERSIONPATTERN);
		if ( ( null == conversionPattern ) || ( "".equals(conversionPattern) ) ) {
			return "%5p [%t] %c - %m%n";
		} else {
			return conversionPattern;
		}
	}
	/**
	 * An unset or empty level yields "DEBUG".
	 */
	public String getLogLevel() {
		String logLevel = (String)attributes.get(LOGLEVEL);
		if ( ( null == logLevel ) || ( "".equals(logLevel) ) ) {
			return "DEBUG";
		} else {
			return logLevel;
		}
	}
	public String getDescription() {
		return (String)attributes.get(DESCRIPTION);
	}
	/**
	 * An unset or empty behaviour yields SAFE_MODE.
	 */
	public String getBehaviour() {
		String gatewayBehaviour = (String)attributes.get(GATEWAYBEHAVIOUR);
		if ( ( null == gatewayBehaviour ) || ( "".equals(gatewayBehaviour) ) ) {
			return GWParams.SAFE_MODE;
		} else {
			return gatewayBehaviour;
		}
	}
	public String getSchedule() {
		return (String)attributes.get(SCHEDULE);
	}
	public String[] getGwParams() {
		return (String[])attributes.get(GWPARAMS);
	}
	public Vector getManagedDevices() {
		return (Vector)attributes.get(MANAGEDDEVICES);
	}
	public Vector getDataSets() {
		return (Vector)attributes.get(DATASETS);
	}

	/**
	 * Built on first call. With no managed devices nothing is cached, so this returns null and
	 * retries on every call. Once cached, the list is not rebuilt when managed devices change, as
	 * nothing here removes the key.
	 */
	public Vector getManagedDeviceIds() {
		if ( ! attributes.containsKey(MANAGEDDEVICEIDS) ) {
			setManagedDeviceIds();
		}
		return (Vector)attributes.get(MANAGEDDEVICEIDS);
	}

	/**
	 * Cached lazily on the same terms as getManagedDeviceIds.
	 */
	public HashMap getManagedDeviceIdMap() {
		if ( ! attributes.containsKey(MANAGEDDEVICEIDMAP) ) {
			setManagedDeviceIdMap();
		}
		return (HashMap)attributes.get(MANAGEDDEVICEIDMAP);
	}

	// string results
	public String getMaxConnectionRetriesString() {
		// These string forms include the getters' defaults, e.g. "3" when retries are unset.
		return (""+getMaxConnectionRetries());
	}
	public String getRetryIntervalString() {
		return (""+getRetryInterval());
	}
	public String getPollIntervalString() {
		return (""+getPollInterval());
	}
	public String getMaxLogFileSizeString() {
		return (""+getMaxLogFileSize());
	}
	public String getMaxLogBackupsString() {
		return (""+getMaxLogBackups());
	}

	// setters
	public void setGatewayType(String aVal) {
		if ( null != aVal ) {
			attributes.put(GATEWAYTYPE, aVal);
		}
	}
	public void setGatewayHost(String aVal) {
		if ( null != aVal ) {
			attributes.put(HOST, aVal);
		}
	}	
	/**
	 * Unlike most setters this stores null as well; nameValues then omits the attribute.
	 */
	public void setCodeBase(String aVal) {
		attributes.put(CODEBASE, aVal);
	}
	public void setMaxConnectionRetries(Integer aVal) {
		if ( null != aVal ) {
			attributes.put(MAXCONNRETRIES, aVal);
		}
	}
	/**
	 * A non-numeric string throws NumberFormatException before anything is stored.
	 */
	public void setMaxConnectionRetriesString(String aVal) {
		if ( null != aVal ) {
			setMaxConnectionRetries(new Integer(aVal));
		}
	}
	public void setRetryInterval(Integer aVal) {
		if ( null != aVal ) {
			attributes.put(RETRYINTERVAL, aVal);
		}
	}
	public void setRetryIntervalString(String aVal) {
		if ( null != aVal ) {
			setRetryInterval(new Integer(aVal));
		}
	}
	public void setPollInterval(Integer aVal) {
		if ( null != aVal ) {
			attributes.put(POLLINTERVAL, aVal);
		}
	}
	public void setPollIntervalString(String aVal) {
		if ( null != aVal ) {
			setPollInterval(new Integer(aVal));
		}
	}
	public void setMaxLogFileSize(Integer aVal) {
		if ( null != aVal ) {
			attributes.put(MAXLOGFILESIZE, aVal);
		}
	}
	public void setMaxLogFileSizeString(String aVal) {
		if ( null != aVal ) {
			setMaxLogFileSize(new Integer(aVal));
		}
	}
	public void setLogDirectory(String aVal) {
		if ( null != aVal ) {
			attributes.put(LOGDIRECTORY, aVal);
		}
	}
	public void setMaxLogBackups(Integer aVal) {
		if ( null != aVal ) {
			attributes.put(MAXNUMBERLOGBACKUPS, aVal);
		}
	}
	public void setMaxLogBackupsString(String aVal) {
		if ( null != aVal ) {
			setMaxLogBackups(new Integer(aVal));
		}
	}
	public void setLogConversionPattern(String aVal) {
		if ( null != aVal ) {
			attributes.put(LOGCONVERSIONPATTERN, aVal);
		}
	}
	public void setLogLevel(String aVal) {
		if ( null != aVal ) {
			attributes.put(LOGLEVEL, aVal);
		}
	}
	public void setDescription(String aVal) {
		attributes.put(DESCRIPTION, aVal);
	}
	public void setBehaviour(String aVal) {
		if ( null != aVal ) {
			attributes.put(GATEWAYBEHAVIOUR, aVal);
		}
	}	
	public void setSchedule(String aVal) {
		if ( null != aVal ) {
			attributes.put(SCHEDULE, aVal);
		}
	}
	/**
	 * Stores the caller's array, replacing all numbered slots at once.
	 */
	public void setGwParams(String[] aVal) {
		if ( null != aVal ) {
			if ( aVal.length <= 0 ) {
			}
			attributes.put(GWPARAMS, aVal);
		}
	}
	public void setManagedDevices(Vector aVal) {
		if ( null != aVal ) {
			if ( aVal.isEmpty() ) {
			}
			attributes.put(MANAGEDDEVICES, aVal);
		}
	}
	public void setDataSets(Vector aVal) {
		if ( null != aVal ) {
			if ( aVal.isEmpty() ) {
			}
			attributes.put(DATASETS, aVal);
		}
	}
	
	/**
	 * Each entry is passed through ClientNameGenerator.extractId. Order and duplicates are
	 * preserved, and the result is cached under MANAGEDDEVICEIDS.
	 */
	private void setManagedDeviceIds() {
		Vector mds = getManagedDevices();
		if ( ( null != mds ) && ( mds.size() > 0 ) ) {
			Vector mdIds = new Vector();
			Iterator mdIt = mds.iterator();
			String md = null;
			String mdId = null;
			while ( mdIt.hasNext() ) {
				md = (String)mdIt.next();
				mdId = ClientNameGenerator.extractId(md);
				mdIds.add(mdId);		
				md = null;
			}
			attributes.put(MANAGEDDEVICEIDS, mdIds);
			mdIt = null;
		}
		mds = null;
	}

	private void setManagedDeviceIdMap() {
		Vector mds = getManagedDevices();
		if ( ( null != mds ) && ( mds.size() > 0 ) ) {
			HashMap mdIdMap = new HashMap();
			Iterator mdIt = mds.iterator();
			String md = null;
			String mdId = null;
			while ( mdIt.hasNext() ) {
				md = (String)mdIt.next();
				mdId = ClientNameGenerator.extractId(md);
				// When two entries yield the same id, the later entry overwrites the earlier one.
				mdIdMap.put(mdId, md);		
			}
			attributes.put(MANAGEDDEVICEIDMAP, mdIdMap);
			mdIt = null;
		}
		mds = null;
	}

	/**
	 * Tests the suffix of the gateway ID (the "cn" attribute), not the gatewaytype attribute.
	 */
	public boolean isImportGateway() {
		if (getGatewayID().endsWith("ImportGateway")) {
			return true;
		}
		return false;
	}

	public boolean isExportGateway() {
		if (getGatewayID().endsWith("ExportGateway")) {
			return true;
		}
		return false;
	}
}
