package com.brivatec.invobroker.networkConfiguration.femto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class FemtoLoader extends DefaultHandler
{
	private String inFilePrefix;
	private String inFileSuffix;
	private String inFileTsFormat;

	// params[0]: file path pattern, the file name split at '*' into prefix and suffix
	// params[1]: timestamp format used in the file name
	public void setFileParams(String[] params)
	{
		// Drops any directory part and splits the file name at '*', e.g. /in/UTRAN-SNAP*.xml gives
		// prefix UTRAN-SNAP and suffix .xml. The name needs a '*' with text after it, or prefSuff
		// has a single element and reading [1] throws.
		String[] prefSuff = params[0].substring(params[0].lastIndexOf('/') + 1).split("\\*");
		inFilePrefix = prefSuff[0];
		inFileSuffix = prefSuff[1];
		inFileTsFormat = params[1];
	}

	// tests hex to ascii conversion
	static void testConvert() throws Exception
	{
		String hexStr = "004600520041004e00430045";

		byte[] bytes = DatatypeConverter.parseHexBinary(hexStr);
		String result = new String(bytes);
		System.out.println(result);
		System.out.println(result.replace(new String(new char[] { 0 }), ""));
		System.out.println(DatatypeConverter.printHexBinary(bytes));

		System.exit(0);
	}

	private static final String strNull = new String(new char[] { 0 });
	private static final String hexStr = "0x";
	ConfigDB db;

	//Convert a hex string (without '0x' prefix) into ascii, dropping null chars
	private String convertHexStr(String hexStr)
	{
		byte[] bytes = DatatypeConverter.parseHexBinary(hexStr);

		return new String(bytes).replace(strNull, "");
	}
	private String convertClean(String str)
	{
		String rv = str;
		// A value starting with "0x" is decoded from hex with the platform charset and NUL chars
		// removed, e.g. 0x0041 gives "A". An odd number of hex digits makes parseHexBinary throw,
		// which ends parsing of the current file.
		if (str.startsWith(hexStr)) {
			byte[] bytes = DatatypeConverter.parseHexBinary(str.substring(2));
			rv = new String(bytes).replace(strNull, "");
		}

		return rv.replace('\'', '`');  // to change ' chars in the string to backtick
	}

	public static void main(String[] args) throws Exception
	{
		String inFileName = getInFileName(args);
		String dbUri = getDbUri(args);
		FemtoLoader fl = new FemtoLoader(dbUri);
		fl.setFileParams(getFileParams(args));
		fl.run(inFileName);
	}

	// file pattern and timestamp format of the folder's files, e.g. UTRAN-SNAP*.xml, yyyyMMddHHmmss
	private static String[] getFileParams(String[] args)
	{
		if (args != null && args.length > 3) return new String[] { args[2], args[3] };
		return new String[] { "UTRAN-SNAP*.xml", "yyyyMMddHHmmss" };
	}

	private static String getInFileName(String[] args)
	{
		if (args != null && args.length > 0) return args[0];
		return "/Brivatec/Work/FemptoLoader/UTRAN-SNAP20150413020028.xml";
	}
	private static String getDbUri(String[] args)
	{
		if (args != null && args.length > 1) return args[1];
		return "jdbc://root:<password>@localhost:3306/Femto/";
	}

	private boolean isSingleFile(String name)
	{
		return name.endsWith(".xml") || name.endsWith(".xml.gz") || name.endsWith(".xml.zip");
	}

	public void run(String inFileName) throws Exception
	{
		System.out.println("FemtoLoader   \ninput: " + inFileName);
		System.out.println(inFilePrefix + inFileTsFormat + inFileSuffix);

		// Names with an XML ending are loaded as one file. Anything else is taken as a directory.
		if (isSingleFile(inFileName)) {
			// file name given, parse just that
			runOne(inFileName);
			// The connection is closed after one run, so the loader cannot run again.
			db.close();
			return;
		}

		File dir = new File(inFileName );
		if (!dir.exists() || !dir.isDirectory()) {
			System.out.println("Directory " + inFileName + " does not exist!");
			return;
		}

		FilenameFilter filter = new FilenameFilter() {
			
			
			@Override
			public boolean accept(File dir, String name)
			{
				// Matches only on the prefix and the .xml, .xml.gz or .xml.zip ending. The suffix
				// is not checked.
				return name.startsWith(inFilePrefix) && isSingleFile(name);
			}
		};

		String[] fileNames = dir.list(filter);
		if (fileNames == null || fileNames.length == 0) {
			System.out.println("No Femto xml files in " + inFileName + " directory");
			return;
		}

		// Names share the prefix, so lexical order is chronological when the timestamps that
		// follow are fixed width.
		Arrays.sort(fileNames);
		long startTime = System.currentTimeMillis();

		for (String f : fileNames)
			runOne(dir + "/" + f);

		db.close();

		long endTime = System.currentTimeMillis();
		long duration = endTime - startTime;  // milliseconds

		System.out.println();
		System.out.println("STAT: " + duration + " milliseconds taken to parse & load " + fileNames.length
				+ " files from " + inFileName);
		// %TM and %TS read duration as a point in time and print only its minute and second
		// fields, so the mm:ss shown wraps at one hour. The line below prints the full count.
		System.out.printf("( %1$TM:%1$TS    ", duration);
		System.out.printf("%d min, %d sec )\n",
				TimeUnit.MILLISECONDS.toSeconds(duration)/60, TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
	}


	public FemtoLoader(String dbUri)
	{
		//connect to database
		this(new ConfigDB(dbUri));
	}

	// a loader writing through the given store (SIAELoader hands in its own)
	protected FemtoLoader(ConfigDB db)
	{
		this.db = db;

		//set up sax XML parsing
		try {
			xr = XMLReaderFactory.createXMLReader();
			xr.setContentHandler(this);
			xr.setErrorHandler(this);
			// do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Throwable t) {
			System.out.println("Error creating XML parsing classes: " + t);
		}
	}
	public void runOne(String inFileName) throws Exception
	{

		System.out.println("FemtoLoader   \ninputFile: " + inFileName + "  dbUri: ");

		File inputFile = new File(inFileName);
		if (!inputFile.exists()) {
			System.out.println("Input file " + inFileName + ", does not exist.");
			return;
		}

		boolean isGz = false;
		if (inFileName.endsWith(".gz")) {
			// ungzip the file
			inFileName = unGzip(inFileName);
			isGz = true;
		} else if (inFileName.endsWith(".zip")) {
			// unzip the file
			inFileName = unzip(inFileName);
			isGz = true;
		}
		if (isGz) {
			// check unzipped version exists!
			inputFile = new File(inFileName);
			if (!inputFile.exists()) {
				System.out.println("Decompressed Input file " + inFileName + ", does not exist.");
				return;
			}
		}

		System.out.println("Input file size: " + inputFile.length());

		startTime = System.currentTimeMillis();

		// Runs after decompression, so the name no longer ends in .gz or .zip and its last '.' is
		// the one before xml, where getFileTstamp expects the timestamp to end.
		db.initialiseDataLoad(getFileTstamp(inFileName));

		System.out.print("Progress (MOs loaded) 0 ... ");
		try {
			InputSource dataSource = new InputSource(new FileInputStream(inFileName));
			objCount = 0;
			// If createXMLReader failed in the constructor, xr is null and this throws. The catch
			// below reports it like any parse error.
			xr.parse(dataSource);
		} catch (Throwable t) {
			System.out.println("XML parsing error: " + t);
			t.printStackTrace();
		}
		// Runs even when parsing failed part way, so each initialiseDataLoad is paired with a
		// finalise.
		db.finaliseDataLoad();

		// The same handler and parser serve every file in a directory, so the fdn, attribute and
		// misMo buffers must be emptied before the next file.
		resetFields();

		if (isGz) {
			// delete the unzipped/ungzipped version
			inputFile.delete();
		}

		endTime = System.currentTimeMillis();
		long duration = endTime - startTime;  // milliseconds

		System.out.println();
		System.out.println("STAT: " + duration + " milliseconds taken to parse & load " + objCount + " MOs from " + inFileName);
		System.out.printf("%1$TM:%1$TS\n", duration);
		System.out.printf("%d min, %d sec\n",
				TimeUnit.MILLISECONDS.toSeconds(duration)/60, TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
	}

	// timestamp taken from the file name just before the last '.', current time if it cannot be parsed
	protected long getFileTstamp(String fileName)
	{
		try {
			String tstampFormat = inFileTsFormat;
			int pos = fileName.lastIndexOf(".");
			// Takes the tstampFormat.length() characters just before the last '.', e.g. format
			// yyyyMMddHHmmss (14 chars) on UTRAN-SNAP20150413020028.xml gives 20150413020028. A
			// null format or an unparsable slice falls back to the current time.
			String tstamp = fileName.substring(pos - tstampFormat.length(), pos);
			SimpleDateFormat formatter = new SimpleDateFormat(tstampFormat);
			Date d = formatter.parse(tstamp);
			return d.getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	// one managed object: moc, id, rdn, fdn and its attributes
	public static class MO
	{
		public String moc;
		public String id;
		public String rdn;
		public String fdn;
		public Attribute[] attrs;

		public MO(String moc, String id, String rdn, String fdn, ArrayList<Attribute> attrs)
		{
			this.moc = moc;
			this.id = id;
			this.rdn = rdn;
			this.fdn = fdn;
			// deepCopy gives the MO its own Attribute objects. A null list stays null.
			this.attrs = deepCopy(attrs);
		}

		@Override
		public String toString()
		{
			String rv = "moc: " + moc + "  id: " + id + "  rdn: " + rdn + "\nfdn: " + fdn;
			if (attrs == null) return rv;
			for (Attribute a : attrs)
				rv += "\n" + a.toString();
			return rv;		
		}
		public void print()
		{
			System.out.println(this.toString());
		}

		private Attribute[] deepCopy(ArrayList<Attribute> attrs) {
			if (attrs == null) return null;
			int len = attrs.size();
			Attribute[] aCopy = new Attribute[len];
			for (int i=0; i<len; i++) {
				aCopy[i] = new Attribute(attrs.get(i));
			}
			return aCopy;
		}

		// int valueNo for composed attributes must be given a unique value taking
		// all composed attributes in an MO into account

		// compAttrs: map to hold composed attribute names & their max value no
		private static HashMap<String, IntHolder> compAttrs = new HashMap<>();
		private static class IntHolder
		{
			public int value;
			public IntHolder(int value) {this.value = value;}
		}

		private static String prevAttrName = "";
		private static int prevAttrValueNo = 0;
		private static IntHolder prevValNoHolder = new IntHolder(0);
		private void fixCompAttrValueNo(Attribute a)
		{
			if (a.isComp) {
				IntHolder valNo = compAttrs.get(a.name);
				if (valNo == null) {
					valNo = new IntHolder(0);
					compAttrs.put(a.name, valNo);
				} else {
					// composed attribute seen before e.g. hier315.dLCapacity
					a.valueNo += valNo.value;
				}

				if (! a.name.equals(prevAttrName)) {
					// replace previous IntHolder value with prev attr value no
					prevValNoHolder.value = prevAttrValueNo;
				}

				// update values, namely prevAttrValueNo, prevValNoHolder
				prevAttrValueNo = a.valueNo;
				prevValNoHolder = valNo;
			}
			prevAttrName = a.name;
		}
	}

	private void resetFields()
	{
		obj = null;
		objId = null;
		attrs.clear();
		attr = null;
		value = "";
		mva = null;
		misMos.clear();
		emptyFdn = true;
		fdn.setLength(0);
		objProg = 0;
	}

	private String obj; 
	private String objId;
	private ArrayList<Attribute> attrs = new ArrayList<>();
	private StringBuilder fdn = new StringBuilder();  // this length of this string is adjusted by push() pop()
	private boolean emptyFdn = true;
	private String attr;
	private String value = "";
	private String mva;  // values of a multi-valued attribute joined with '|'
	private int valueNo = 1;
	private String prevAttr = "";
	private StringBuilder compAttr = new StringBuilder();  // used for composed attr element names e.g. ul300.maxTp
	private int compAttrElemNo = 0;  // no of elements in compAttr, no of  '.' + 1
	public static final int START = 0;
	public static final int OBJ = 1;
	public static final int ATTR = 2;
	public static final int OBJ_ADDED = 3;
	public static final int ERROR = 4;
	private int state = START;
	private boolean isVsdc = false;  // true if reading in perm or static vsData.awifi114 or vsData.ul300 element 
	private boolean isCompAttr = false;
	private HashMap<String,  ArrayList<Attribute>> misMos = new HashMap<>();  // misMo objs with missing moc and id


	private void addMisMo() 
	{
		Attribute a = new Attribute(attr, value.trim());
		String dn = getFdn();

		ArrayList<Attribute> as = misMos.get(dn);
		if (as == null) {
			as = new ArrayList<>();
			as.add(a);
			misMos.put(dn, as);
		} else {
			as.add(a);
		}
	}

	protected void addMisMos()
	{
		for (Map.Entry<String, ArrayList<Attribute>> entry : misMos.entrySet()) {
			String dn = entry.getKey();
			ArrayList<Attribute> as = entry.getValue();
			
			int pos = dn.lastIndexOf(',');
			String rdn = dn.substring(pos + 1);
			pos = rdn.indexOf('=');
			String moc = rdn.substring(0, pos);
			String id = rdn.substring(pos + 1);

			MO o = new MO(moc, id, rdn, dn, as);
			db.addObj(o);
		}
	}

	private HashMap<String, String> mocs = new HashMap<>();
	protected void setMocs()
	{
		mocs.put("AlcPlus2", "NEId");			
		mocs.put("AlcPlus2e", "NEId");		
		mocs.put("AddressConfiguration", "0");		
		mocs.put("InBandMngt", "0");			
		mocs.put("PPPtable", "PPPId");			
		mocs.put("EquipmentConfiguration", "0");		
		mocs.put("CrossConnections", "0");		
		mocs.put("CrossConnection", "Source");		
		mocs.put("E1", "E1Id");				
		mocs.put("EthernetEnhanced", "0");		
		mocs.put("Compression", "0");			
		mocs.put("RadioQueue", "RadioId");		
		mocs.put("Queue", "QueueId");			
		mocs.put("EthernetTrib", "UnitId");		
		mocs.put("InternalPort", "LanPortId");		
		mocs.put("LanPorts", "0");			
		mocs.put("LanPhyPort", "LanPortId");		
		mocs.put("LanPort", "LanInterfaceId");			
		mocs.put("VLANTable", "VLanTagId");				
		mocs.put("PlugIn", "PlugId");				
		mocs.put("RadioBranch", "RadioBranchId");			
		mocs.put("RadioDirection", "RadioDirectionId");	
		mocs.put("ACMTable", "ACMProfile");			
		mocs.put("STM1", "Stm1Id");				
		mocs.put("Stm1_Vc12", "0");				
		mocs.put("Vc12", "vc12Id");				
		mocs.put("Synchronization", "0");				
		mocs.put("Timingsink_Radio", "Id");			
		mocs.put("Timingsink_T1", "Id");			
		mocs.put("Timingsink_T2T3", "Id");			
		mocs.put("Timingsink_TE", "Id");			
		mocs.put("Vc12CommonThrs", "0");				
		mocs.put("Vc4", "vc4Id");				
		mocs.put("HardwareInventory", "0");		
		mocs.put("Unit", "UnitId");				
		mocs.put("IpRoutingTable", "0");			
		mocs.put("IpRoute", "Destination");			
		mocs.put("SD", "0");					
		mocs.put("SoftwareInventory", "0");			
		mocs.put("SwUnit", "UnitId");				
		mocs.put("SwElemen", "SwElementId");		
		mocs.put("UserIO", "0");				
		mocs.put("RemoteUserInput", "UserInputId");		
		mocs.put("UserInput", "UserInputId");			
		mocs.put("UserOutput", "UserOutputId");	
	}

	// vendor specific parsing methods
	protected long getTimestamp(String fileName)
	{
		try {
			String timestamp = fileName.substring(fileName.length() - 10, fileName.length() - 4);
			String format = "yyMMdd";
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			Date d = formatter.parse(timestamp);
			return d.getTime();
		} catch (Exception e) {
			System.out.println("getTimestamp: " + e);
			return System.currentTimeMillis();
		}
	}

	private XMLReader xr;

	private String getFdn() { return fdn.toString(); }

	private void push()
	{
		// emptyFdn decides whether a ',' separator is needed before the new obj=objId rdn.
		if (emptyFdn) {
			fdn.append(obj).append('=').append(objId);
			emptyFdn = false;
		} else {
			fdn.append(',').append(obj).append('=').append(objId);
		}
	}

	private void pop()
	{
		// cut off the last rdn
		int i;
		// Scans back to the last ',' and cuts the last rdn, e.g. Network=Femto,A=1 becomes
		// Network=Femto. With no ',' left the fdn is emptied and emptyFdn is set again, so the
		// next push adds no leading comma.
		for (i=fdn.length()-1; i>=0 && fdn.charAt(i) != ','; i--);
		if (i == -1) {
			fdn.setLength(0);
			emptyFdn = true;
		} else {
			fdn.setLength(i);
		}
	}

	// one attribute of an MO
	public static class Attribute
	{
		public String name;
		public String value;
		public int valueNo;
		public boolean isComp;

		public Attribute(String name, String value, int valueNo, boolean isComp) { this.name = name; this.value = value; this.valueNo = valueNo; this.isComp = isComp;}
		/**
		 * Decides from a '.' in the name, apart from the isComp field the constructors set.
		 */
		public boolean isComp() { return name.contains("."); }
		public Attribute(String name, String value) { this(name, value, 1); }
		public Attribute(String name, String value, int valueNo) { this(name, value, valueNo, false); }

		@Override
		public String toString()
		{
			return "name: " + name + "  value:" + value + "  valueNo: " + valueNo;
		}

		public void print()
		{
			System.out.println(this.toString());
		}

		public Attribute(Attribute a) {
			this.name = a.name;
			this.value = a.value;
			this.valueNo = a.valueNo;
			this.isComp = a.isComp;
		}
	}



	// sax parsing methods
	public void startDocument1()
	{
		System.out.println("Start document");
	}

	public void endDocument1()
	{
		System.out.println("End document");
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts)
	{
		if (state == ERROR) return;  // already in error state

		if (name.equals("snapshot")) {
			addRootObj();
		} else {
			String id = atts.getValue("id");  // check if new object
			// Any element with an id attribute opens a new object and extends the fdn with
			// name=id.
			if (id != null) {
				// new object found
				obj = name;
				objId = id;
				push();
				state = OBJ;
			} else if (name.equals("attributes")) {
				state = ATTR;
			} else if (state == ATTR) {
				// "unset" and "value" elements belong to the current attribute
				if (!name.equals(obj) && !name.equals("unset") && ! name.equals("value"))
					attr = name;
			}
		}
	}

	public void startElementSIAE(String uri, String name, String qName, Attributes atts)
	{
		if (state == ERROR) return;  // already in error state

		if (name.equals("ConfigurationData")) {
			addRootObj();
			return;
		}

		String newObjId = mocs.get(name);
		if (newObjId != null) {
			// new object found
			if (state == OBJ) {
				// obj and objId still name the enclosing object: its rdn ends its own fdn and
				// starts those of the objects inside it.
				setObjIdSIAE();
				push();
				addObj();
			} else if (state == ATTR) {
				// this is new object but state is ATTR, so rdn missing
				System.out.println("ERROR unknown object type: " + attr + " obj " + obj + " fdn " + fdn + " name " + name);
				// this occurs when MO missing parent MO i.e. parent does not exist in PersAlcPlus2.xml input data
				state = ERROR;
				return;
			}
			obj = name;
			objId = newObjId;
			state = OBJ;
		} else if (state == OBJ) {
			// name is attribute
			attr = name;
			state = ATTR;
		} else {
			attr = name;
		}
	}

	public void startElementE3G(String uri, String name, String qName, Attributes atts)
	{
		String id = atts.getValue("id");  // check if new object
		if (id != null) {
			// new object found
			if (state == OBJ) addObj();
			obj = name;
			objId = id;

			isVsdc = obj.equals("VsDataContainer");
			// VsDataContainer gets no rdn of its own here. Its vsDataType value later becomes obj
			// and is pushed with the container's id.
			if (! isVsdc) push();  // do not push if dn attribute is VsDataContainer, i.e. start of awifi114 or ul300 vs data
			state = OBJ;
		} else if (name.equals("attributes")) {
			state = ATTR;
		} else if (state == ATTR) {
			if (!isVsdc || !name.equals(obj)) {
				// not a vsdc or still in vsDataContainer object or vsDataContainer attr
				attr = name;
				if (! isVsdc || !attr.startsWith("vsData")) pushAttr();
				// ignore attributes vsData.ul300 and vsData.awifi114 etc as these not included in final attribute name
				// for an element e.g.  vsData.ul300.maxTp  will not process vsData.ul300 parent element name
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		String text = new String(ch, start, length);
		if (attr != null) {
			// SAX may hand one text node over in several calls, so the pieces are appended as they
			// come and the whole value is trimmed when used. Text outside an attribute is dropped.
			if (text.length() > 0) {
				value += text;
			}
		}
	}


	@Override
	public void endElement(String uri, String name, String qName)
	{
		if (state == ATTR) {
			if (name.equals(attr)) {
				//handle multi-valued attributes
				if (mva != null) {
					// use the collected values
					value = mva;
					mva = null;
				}
				addAttr();
				value = "";
				attr = null;
			} else if (name.equals("attributes")) {
				addObj();
				// OBJ_ADDED makes the object's own closing tag fall to the else branch below and
				// pop its rdn.
				state = OBJ_ADDED;  
			} else if (name.equals("unset")) {
				// The marker "<unset>" becomes the attribute value when the attribute's end tag
				// arrives.
				value = "<unset>";  
			} else if (name.equals("value")) {
				// multi-valued attributes
				if (mva == null) {
					// first value
					mva = value.trim();
				} else {
					// following values
					mva += '|' + value.trim();
				}
				value = "";
			}
		} else {
			// end of an object
			pop();  
		}
	}


	public void endElementSIAE(String uri, String name, String qName)
	{
		if (state == ATTR) {
			if (name.equals(attr)) {
				addAttr();
				attr = null;
				value = "";
				state = OBJ;
			} else {
				//this occurs when MO missing parent MO i.e. parent does not exist in PersAlcPlus2.xml input data
				System.out.println("ERROR unexpected end of attr: " + attr + " obj " + obj + " fdn " + fdn + " name " + name);
				state = ERROR;
			}
		} else if (state == OBJ) {
			if (name.equals(obj)) {
				// an object without child objects: its rdn is pushed for addObj only
				setObjIdSIAE();
				push();
				addObj();
				pop();
				state = OBJ_ADDED;  
			}
		} else {   // misMo obj
			if (name.equals(attr))  {
				addMisMo();
				attr = null;
				value = "";
			} else {
				pop();
			}
		}
	}

	public void endElementE3G(String uri, String name, String qName)
	{
		if (state == ATTR) {
			if (name.equals(attr)) {
				if (isVsdc) {
					// add vsData* attribute but change value of vsDataType i.e. dn value
					if (name.equals("vsDataType")) {
						// The vsDataType text becomes the object class for the vendor data, and no
						// attribute is stored for it.
						obj = value.trim();
						push();
						value = "";
					} else if (!name.equals("vsDataFormatVersion") && !name.equals(obj)) {
						// neither vsDataContainer nor vsDataFormatVersion nor vsData.ul300 or vsData.awifi114
						addAttrE3G();
					} else {
						value = "";
					}
				} else {
					addAttrE3G();
				}

				attr = null;
			} else if (name.equals("attributes")) {
				addObj();
				state = OBJ_ADDED;
			} else if (!(isVsdc && name.equals(obj))){
				popAttr();
				// ignore end of vsDataContainer or vsData.ul300 or vsData.awifi114 tag
				// for an element e.g.  vsData.ul300.maxTp  will not process vsData.ul300 tag
			}
		} else {
			pop();
		}
	}

	private String replaceComma(String s)
	{
		if (s == null) return null;
		return s.replace(',', ' ');
	}
	private String cleanFdn(String fdn)
	{
		return replaceComma(replaceApos(fdn));
	}
	private String replaceApos(String s)
	{
		if (s == null) return null;
		return(s.replace('\'', '`'));
	}
	private void addRootObj()
	{
		obj = "Network";
		objId = "Femto";
		String rdn = obj + '=' + objId; 

		MO o = new MO(obj, objId, rdn, rdn, attrs);
		db.addObj(o);

		// Network=Femto becomes the first rdn of every object that follows in the document.
		push();  // root rdn starts the fdn of the following objects
	}

	// SIAE: the id is the value of the attribute that mocs names; "0" (no such attribute) stays
	private void setObjIdSIAE()
	{
		String id = getObjId();
		if (!id.equals("not found")) objId = cleanFdn(id);
	}

	// return value of attribute objId
	private String getObjId()
	{
		for (Attribute a : attrs) {
			if (a.name.equals(objId))
				return a.value;
		}
		return "not found";
	}

	//add object to database
	private void addObj()
	{
		MO o = new MO(obj, objId, obj + '=' + objId, getFdn(), attrs);
		db.addObj(o);
		// MO copies each Attribute, so clearing the shared list here leaves the stored object
		// intact.
		attrs.clear();  // reset for next mo
		prevAttr = "";  // valueNo counts repeats within one mo only
		objCount++;
		objProg++;
		printProgress();
	}

	private void addAttr()
	{
		Attribute a = new Attribute(attr, convertClean(value.trim()));
		attrs.add(a);
		attrCount++;
	}

	private int attrCount;
	private void addAttrE3G()
	{
		if (attr.equals(prevAttr)) {
			valueNo++;
		} else {
			valueNo = 1;
			prevAttr = attr;
		}
		Attribute a = compAttrElemNo == 1 ?
				new Attribute(attr, value.trim(), valueNo) : new Attribute(compAttr.toString(), value.trim(), valueNo, true);
		attrs.add(a);

		value = "";
		popAttr();
		attrCount++;
	}

	// append attr to the composed attribute name
	private void pushAttr()
	{
		// compAttrElemNo counts names joined with '.', e.g. maxTp pushed after ul300 gives
		// ul300.maxTp with a count of 2.
		if (compAttrElemNo == 0) {
			compAttr.append(attr);
		} else {
			compAttr.append('.').append(attr);
		}
		compAttrElemNo++;
	}
	
	private void popAttr()
	{
		// cut off the last element of the composed attribute name
		int i;
		// Same as pop but on '.', e.g. ul300.maxTp becomes ul300 and compAttrElemNo goes from 2 to
		// 1.
		for(i=compAttr.length()-1; i>=0 && compAttr.charAt(i) != '.'; i--);
		if (i == -1) {
			compAttr.setLength(0);
			compAttrElemNo = 0;
		} else {
			compAttr.setLength(i);
			compAttrElemNo--;
		}
	}

	private long startTime;
	private long endTime;
	private int objCount;
	private int objProg = 0;
	private static final int PROG_UNIT = 4000;
	private void printProgress()
	{
		// Prints the running total once every PROG_UNIT (4000) objects.
		if (objProg == PROG_UNIT) {
			System.out.print(objCount + " ... ");
			objProg = 0;
		}
	}


	private String unGzip(String inFileName)
	{
		// Drops the 3-character .gz ending. On an I/O error the trace is printed and the output
		// name is still returned.
		String outFileName = inFileName.substring(0, inFileName.length() - 3);

		try{

			try (FileInputStream fis = new FileInputStream(inFileName);
			GZIPInputStream gis = new GZIPInputStream(fis);
			FileOutputStream fos = new FileOutputStream(outFileName)) {
			byte[] buffer = new byte[1024];
			int len;
			while((len = gis.read(buffer)) != -1){
				fos.write(buffer, 0, len);
			}
			//close resources
			fos.close();
			gis.close();
			} catch (Exception e) {
				new File(outFileName).delete();
				throw e;
			}


		}catch(Exception e){
			e.printStackTrace();
		}
		return outFileName;
	}


	private String unzip(String inFileName)
	{
		// Only the first zip entry is extracted, into the archive name minus .zip, whatever the
		// entry is called.
		String outFileName = inFileName.substring(0, inFileName.length() - 4);

		try{

			try (FileInputStream fis = new FileInputStream(inFileName);
			ZipInputStream zis = new ZipInputStream(fis)) {
			
			ZipEntry ze =zis.getNextEntry();
			if (ze == null) {
				zis.close();
				// An empty archive returns this relative name. runOne then reports it as missing
				// unless a file of that name exists in the working directory.
				return "EmptyZipFIle";
			}
			
			try (FileOutputStream fos = new FileOutputStream(outFileName)) {
			byte[] buffer = new byte[1024];
			int len;
			while((len = zis.read(buffer)) != -1){
				fos.write(buffer, 0, len);
			}

			//close resources
			fos.close();
			}
			zis.close();
			} catch (Exception e) {
				new File(outFileName).delete();
				throw e;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return outFileName;
	}

}
