/*
 * Polls a CM persistency SOAP service for every WCEL managed object under each RNC and stores one
 * state byte per cell in SCStates, keyed by the cell's CId followed by an RNC name taken from the
 * object id. run() splits credentials and endpoint out of one URI and calls load(). load()
 * configures the JAX-WS port and aligns its start time to a 300-second boundary. It then walks
 * classic RNCs and then multicontroller RNCs, with one WCEL query and one batched object fetch per
 * RNC, and finally passes the aligned start time to the CsvDB. The slippage flag carries over
 * between calls: a load that takes 300 seconds or more makes the next misaligned call skip its
 * measurement.
 */
package com.brivatec.invobroker.pm.NSN;

import com.brivatec.log.InvobrokerLogger;
import com.nsn.cm.interfaces.open.persistency.BatchItemMOResult;
import com.nsn.cm.interfaces.open.persistency.Configuration;
import com.nsn.cm.interfaces.open.persistency.GetMOsRequest;
import com.nsn.cm.interfaces.open.persistency.GetMOsResponse;
import com.nsn.cm.interfaces.open.persistency.MOLite;
import com.nsn.cm.interfaces.open.persistency.ManagedObject;
import com.nsn.cm.interfaces.open.persistency.OpenCmPersistencyPortType;
import com.nsn.cm.interfaces.open.persistency.P;
import com.nsn.cm.interfaces.open.persistency.QueryMOLitesRequest;
import com.nsn.cm.interfaces.open.persistency.QueryMOLitesResponse;
import com.nsn.cm.interfaces.open.persistency.ScalarList;
import com.nsn.cm.interfaces.open.persistency.StructList;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.handler.MessageContext;

public class
StateLoader
{
    /**
     * Set at the end of a load() that took 300 seconds or more and cleared when it finished
     * faster; a later load() whose start is off the 300-second boundary reads it and clears it.
     */
    private boolean     slippage = false;
    /**
     * Built once from the constructor's URI; receives the aligned start time after both RNC passes
     * have finished.
     */
    private CsvDB       db;

    public
    StateLoader(String dbUri)
    {
        db = new CsvDB(dbUri);
    }

    public void
    run(String nsnCmApiUri) throws Exception
    {
        // No remote call is made while SCStates is empty; the method only logs and returns.
        if ( SCStates.instance.isEmpty() ) {
            InvobrokerLogger.info("NSN StateLoader.run() SCStates is empty, go to sleep ...");
            return;
        }
        
        int atPos = nsnCmApiUri.lastIndexOf('@');
        String serviceLocation = "http://" + nsnCmApiUri.substring(atPos+1);
        String[] credentials = nsnCmApiUri.substring(7,atPos).split(":");
        // The nsn.wsdl system property overrides the WSDL location; the default is a file path
        // relative to the working directory.
        String wsdlLocation = System.getProperty("nsn.wsdl", "file:../etc/OpenCmPersistencyService.wsdl");
        load(credentials[0], credentials[1], wsdlLocation, serviceLocation);
    }

    /**
     * Any SOAP or network exception propagates: cell states already written stay in SCStates,
     * slippage keeps its old value and db.load is not reached.
     */
    private void
    load(final String user, final String pswd, String wsdlUrl, String serviceUrl) throws Exception
    {
        // Authenticator.setDefault replaces the JVM-wide default, so these credentials answer HTTP
        // authentication challenges for every connection in the process, including an http WSDL
        // fetch.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, pswd.toCharArray());
            }});

        URL wsdlLocation = new URL(wsdlUrl);
        // Namespace and local name must match the service element of the WSDL, or Service.create
        // cannot build the service.
        QName serviceName = new QName("http://www.nsn.com/schemas/public/cm/open-api/persistency/OpenCmPersistency/", "OpenCmPersistencyServiceSOAP");

        Service service = Service.create(wsdlLocation, serviceName);
        OpenCmPersistencyPortType port = 
                service.getPort(OpenCmPersistencyPortType.class);

        // Set the endpoint address
        BindingProvider prov = (BindingProvider)port;
        // The endpoint parsed from the URI overrides the address in the WSDL, and the same user
        // and password are also sent as HTTP basic credentials.
        prov.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, serviceUrl);    
        prov.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, user);
        prov.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, pswd);
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        // This is the setting for timeout in milliseconds
        headers.put("Timeout", Collections.singletonList("10000"));
        prov.getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, headers);
        // Client-side connect and read timeouts of the JAX-WS runtime (jaxws-rt).
        prov.getRequestContext().put("com.sun.xml.ws.connect.timeout", 10000);
        prov.getRequestContext().put("com.sun.xml.ws.request.timeout", 10000);
        
        // diff is how many whole seconds start lies past the last multiple of 300 since the epoch;
        // 1000000123 s gives 223.
        long start = System.currentTimeMillis();
        long diff = (start / 1000) % 300;
        if (diff == 0) {
            InvobrokerLogger.info("NSN.StateLoader timestamp ok");
        } else {
            // A misaligned start right after a slow load is not corrected: this call is dropped
            // and the flag is cleared, so the next misaligned call is corrected again.
            if (slippage) {
                InvobrokerLogger.error("NSN.StateLoader timestamp NOT OK, measurment will be skipped");
                slippage = false;
                return;
            } else {
                InvobrokerLogger.info("NSN.StateLoader timestamp not ok, but no slippage. " +
                                      "Timestamp is corrected. " + diff + " sec difference."); 
                // Rounds start down to the boundary: 1000000123456 ms minus 223000 ms is
                // 999999900456 ms, whose whole seconds divide by 300. db.load and the elapsed time
                // below both use this rounded value.
                start -= diff * 1000;
                if ((start / 1000) % 300 != 0) {
                    InvobrokerLogger.error("NSN.StateLoader timestamp corrected but STILL NOT OK, measurment will be skipped");
                    return;
                }
            }
        }
       
        QueryMOLitesRequest rncRequest = new QueryMOLitesRequest(); 
        Configuration config = new Configuration();
        config.setConfId("1");
        rncRequest.setConfiguration(config);
        // Returns light objects for every classic RNC in configuration 1.
        rncRequest.setQuery("// NOKRNC:RNC");   // all RNCs
        QueryMOLitesResponse response = port.queryMOLites(rncRequest);
        QueryMOLitesResponse.Result result = response.getResult();
        List<MOLite> mos = result.getMoLite();
        for (MOLite mo : mos) {
            QueryMOLitesRequest wcelRequest = new QueryMOLitesRequest();
            wcelRequest.setConfiguration(config);
            // The text after the last '-' of the RNC id is taken as its instance number; an id
            // ending in RNC-42 gives 42 for the instance() filter.
            String rncId = mo.getMoId().substring(mo.getMoId().lastIndexOf('-')+1);
            wcelRequest.setQuery("//RNC[ instance()="+rncId+" ]//NOKRNC:WCEL");
            QueryMOLitesResponse wcelResponse = port.queryMOLites(wcelRequest);
            QueryMOLitesResponse.Result wcelResult = wcelResponse.getResult();
            List<MOLite> wcels = wcelResult.getMoLite();
            // All WCEL ids of one RNC go into one batched request, so each RNC costs two remote
            // calls: the query and the fetch.
            GetMOsRequest getMOsRequest = new GetMOsRequest();
            getMOsRequest.setConfiguration(config);
            for (MOLite wcel : wcels) {
                getMOsRequest.getMoId().add(wcel.getMoId());
            }
            GetMOsResponse getMOsResponse = port.getManagedObjects(getMOsRequest);
            // A response-level error is only logged; the batch results are still read.
            if (getMOsResponse.getCause() != null) {
                InvobrokerLogger.error("NSN.load() GetMOsResponse Error code: "+
                    getMOsResponse.getErrorCode()+" GetMOsResponse cause: "+getMOsResponse.getCause());
            }
            GetMOsResponse.Result getMOsResult = getMOsResponse.getResult();
            List<BatchItemMOResult> biMos = getMOsResult.getBatchItemMOResult();
            for (BatchItemMOResult biMo : biMos) {
                // Item-level errors are logged too; an item without a managed object is skipped
                // and leaves SCStates untouched.
                if (biMo.getErrorCause() != null) {
                    InvobrokerLogger.error("NSN.load() BatchItemMOResult Error code: "+
                        biMo.getErrorCode()+"BatchItemMOResult Error cause: "+biMo.getErrorCause());
                }
                ManagedObject wcelMo = biMo.getManagedObject();
                if (wcelMo == null) {
                    continue;
                }
                String wcellFdn = wcelMo.getMoId();
                // Only plain P parameters are read; scalar and struct lists are passed over. A
                // later parameter with the same name overwrites an earlier one.
                List lst = wcelMo.getPOrScalarListOrStructList();
                String cId = "";
                // Stays -1 when the object has no WCelState parameter, and cId stays empty when it
                // has no CId.
                byte state = -1;
                for (Object paramObj : lst) {
                    if (paramObj instanceof P) {
                        P param = (P)paramObj;
                        if (param.getName().equals("CId")) {
                            cId = param.getValue();
                        } else if (param.getName().equals("WCelState")) {
                            if (param.getValue().equals("0")) {
                            } else {
                            }
                            // WCelState "0" maps to 1 and every other value to 0.
                            state = (param.getValue().equals("0") ? (byte)1 : (byte)0);
                        }
                    } else if (paramObj instanceof ScalarList) {
                    } else if (paramObj instanceof StructList) {
                    }
                }
                // The CId and the RNC name are joined with no separator: CId 1234 under the id
                // A/RNC-7/B gives the key 1234RNC.
                SCStates.instance.setCellState(cId+getRncNsn(wcellFdn),state); // UMTS
            }
        }
        // Second pass repeating the same steps for the multicontroller RNC and WCEL classes; a key
        // written in both passes keeps the value from this pass.
        rncRequest = new QueryMOLitesRequest();
        rncRequest.setConfiguration(config);
        rncRequest.setQuery("// com.nsn.mcrnc:RNC");   // all multicontroller RNCs 
        response = port.queryMOLites(rncRequest);
        result = response.getResult();
        mos = result.getMoLite();
        for (MOLite mo : mos) {
            QueryMOLitesRequest wcelRequest = new QueryMOLitesRequest();
            wcelRequest.setConfiguration(config);
            String rncId = mo.getMoId().substring(mo.getMoId().lastIndexOf('-')+1);
            wcelRequest.setQuery("//RNC[ instance()="+rncId+" ]// com.nsn.mcrnc:WCEL");
            QueryMOLitesResponse wcelResponse = port.queryMOLites(wcelRequest);
            QueryMOLitesResponse.Result wcelResult = wcelResponse.getResult();
            List<MOLite> wcels = wcelResult.getMoLite();
            GetMOsRequest getMOsRequest = new GetMOsRequest();
            getMOsRequest.setConfiguration(config);
            for (MOLite wcel : wcels) {
                getMOsRequest.getMoId().add(wcel.getMoId());
            }
            GetMOsResponse getMOsResponse = port.getManagedObjects(getMOsRequest);
            if (getMOsResponse.getCause() != null) {
                InvobrokerLogger.error("NSN.load() GetMOsResponse Error code: "+
                    getMOsResponse.getErrorCode()+" GetMOsResponse cause: "+getMOsResponse.getCause());
            }
            GetMOsResponse.Result getMOsResult = getMOsResponse.getResult();
            List<BatchItemMOResult> biMos = getMOsResult.getBatchItemMOResult();
            for (BatchItemMOResult biMo : biMos) {
                if (biMo.getErrorCause() != null) {
                    InvobrokerLogger.error("NSN.load() BatchItemMOResult Error code: "+
                        biMo.getErrorCode()+"BatchItemMOResult Error cause: "+biMo.getErrorCause());
                }
                ManagedObject wcelMo = biMo.getManagedObject();
                if (wcelMo == null) {
                    continue;
                }
                String wcellFdn = wcelMo.getMoId();
                List lst = wcelMo.getPOrScalarListOrStructList();
                String cId = "";
                byte state = -1;
                for (Object paramObj : lst) {
                    if (paramObj instanceof P) {
                        P param = (P)paramObj;
                        if (param.getName().equals("CId")) {
                            cId = param.getValue();
                        } else if (param.getName().equals("WCelState")) {
                            if (param.getValue().equals("0")) {
                            } else {
                            }
                            state = (param.getValue().equals("0") ? (byte)1 : (byte)0);
                        }
                    } else if (paramObj instanceof ScalarList) {
                    } else if (paramObj instanceof StructList) {
                    }
                }
                SCStates.instance.setCellState(cId+getRncNsn(wcellFdn),state); // UMTS
            }
        }
        
        // Counted from the rounded-down start, so the seconds removed by the correction are
        // included; 300 or more sets slippage for the next call.
        long elapsed = System.currentTimeMillis() - start;
        elapsed /= 1000;
        if (elapsed < 300) {
            InvobrokerLogger.info(elapsed + " sec to retrieve data from NSN");
            slippage = false;
        } else {
            InvobrokerLogger.error(elapsed + " sec to retrieve data from NSN");
            slippage = true;
        }
        
        // Receives the 300-second boundary time, not the actual time the call started.
        db.load(start, 5);
    }

    /**
     * Returns the text between the first and second '/' of the id with each exact "-7" removed, or
     * an empty string when there are fewer than two '/'. RNC-7 becomes RNC, while RNC-17 is left
     * unchanged.
     */
    private String
    getRncNsn(String wcellFdn)
    {
        int p1 = wcellFdn.indexOf('/');
        if (p1 == -1) {
            return "";
        }
        int p2 = wcellFdn.indexOf('/',p1+1);
        if (p2 == -1) {
            return "";
        }
        String rnc = wcellFdn.substring(p1+1,p2);
        rnc = rnc.replace("-7","");
        return rnc;
    }

    /**
     * Prints every site known to SCStates on its own line, followed by its state bytes separated
     * by spaces.
     */
    private void
    test2()
    {
        System.out.println("NSN StateLoader Test ");
        String[] sites = SCStates.instance.getAllSites();
        for (String s : sites) {
            byte[] states = SCStates.instance.getStates(s);
            System.out.print(s + " ");
            for (byte st : states) {
                System.out.print(st + " ");
            }
            System.out.println();
        }
    }
}
