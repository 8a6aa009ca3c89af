package opencm;

import com.nsn.cm.interfaces.open.persistency.BatchItemMOResult;
import com.nsn.cm.interfaces.open.persistency.GetMOsRequest;
import com.nsn.cm.interfaces.open.persistency.GetMOsResponse;
import com.nsn.cm.interfaces.open.persistency.MOLite;
import com.nsn.cm.interfaces.open.persistency.ManagedObject;
import com.nsn.cm.interfaces.open.persistency.OpenCmPersistencyPortType;
import com.nsn.cm.interfaces.open.persistency.P;
import com.nsn.cm.interfaces.open.persistency.QueryMOLitesRequest;
import com.nsn.cm.interfaces.open.persistency.QueryMOLitesResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

/**
 * Stand-in for the NSN OpenCM persistency SOAP service (the real host cannot be had). It publishes
 * queryMOLites and getManagedObjects of etc/OpenCmPersistencyService.wsdl on this machine and
 * answers from a data file, read anew on every call, one managed object a line:
 * {@code <class> <moId> [<param>=<value> ...]}, e.g.
 * {@code NOKRNC:WCEL PLMN-PLMN/RNC-722/WBTS-1/WCEL-1 CId=100 WCelState=0}; '#' starts a comment.
 * Queries understood: {@code // <class>} (every object of the class) and
 * {@code //RNC[ instance()=<n> ]// <class>} (those of the class under RNC-n). No sign-in is checked.
 * Start: {@code opencm.OpenCmPersistencyStandIn <port> <data file>}; it serves
 * {@code http://127.0.0.1:<port>/OpenCmPersistency}.
 */
@WebService(endpointInterface = "com.nsn.cm.interfaces.open.persistency.OpenCmPersistencyPortType",
    targetNamespace = "http://www.nsn.com/schemas/public/cm/open-api/persistency/OpenCmPersistency/",
    serviceName = "OpenCmPersistencyServiceSOAP", portName = "OpenCmPersistencyPortSOAP")
public class OpenCmPersistencyStandIn implements OpenCmPersistencyPortType
{
    private static final Pattern ALL = Pattern.compile("//\\s*(\\S+)");
    private static final Pattern UNDER_RNC = Pattern.compile("//RNC\\[ instance\\(\\)=(\\S+) \\]//\\s*(\\S+)");
    private final Path data;

    public OpenCmPersistencyStandIn(Path data)
    {
        this.data = data;
    }

    public static Endpoint publish(int port, Path data)
    {
        return Endpoint.publish("http://127.0.0.1:" + port + "/OpenCmPersistency", new OpenCmPersistencyStandIn(data));
    }

    public static void main(String[] args)
    {
        publish(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("OpenCM persistency stand-in on http://127.0.0.1:" + args[0] + "/OpenCmPersistency, data " + args[1]);
    }

    @Override
    public QueryMOLitesResponse queryMOLites(QueryMOLitesRequest request)
    {
        String query = request.getQuery().trim();
        Matcher under = UNDER_RNC.matcher(query);
        Matcher all = ALL.matcher(query);
        String moClass;
        String parent = null;
        if (under.matches()) {
            moClass = under.group(2);
            parent = "RNC-" + under.group(1);
        } else if (all.matches()) {
            moClass = all.group(1);
        } else {
            throw new WebServiceException("query not understood: " + query);
        }
        QueryMOLitesResponse response = new QueryMOLitesResponse();
        response.setResult(new QueryMOLitesResponse.Result());
        for (String[] mo : read()) {
            if (mo[0].equals(moClass) && (parent == null || Arrays.asList(mo[1].split("/")).contains(parent))) {
                MOLite lite = new MOLite();
                lite.setMoId(mo[1]);
                response.getResult().getMoLite().add(lite);
            }
        }
        return response;
    }

    @Override
    public GetMOsResponse getManagedObjects(GetMOsRequest request)
    {
        Map<String, String[]> byId = new HashMap<>();
        for (String[] mo : read()) {
            byId.put(mo[1], mo);
        }
        GetMOsResponse response = new GetMOsResponse();
        response.setResult(new GetMOsResponse.Result());
        for (String moId : request.getMoId()) {
            BatchItemMOResult item = new BatchItemMOResult();
            String[] mo = byId.get(moId);
            if (mo == null) {
                item.setErrorCode("1");
                item.setErrorCause("no managed object " + moId);
            } else {
                ManagedObject managedObject = new ManagedObject();
                managedObject.setMoId(moId);
                for (int i = 2; i < mo.length; i++) {
                    P param = new P();
                    param.setName(mo[i].substring(0, mo[i].indexOf('=')));
                    param.setValue(mo[i].substring(mo[i].indexOf('=') + 1));
                    managedObject.getPOrScalarListOrStructList().add(param);
                }
                item.setManagedObject(managedObject);
            }
            response.getResult().getBatchItemMOResult().add(item);
        }
        return response;
    }

    private List<String[]> read()
    {
        List<String[]> mos = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                line = line.replaceAll("#.*", "").trim();
                if (!line.isEmpty()) {
                    mos.add(line.split("\\s+"));
                }
            }
        } catch (IOException e) {
            throw new WebServiceException("cannot read " + data, e);
        }
        return mos;
    }
}
