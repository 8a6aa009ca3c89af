/*
 * Stand-in host for the LDAP configuration repository: starts UnboundID's in-memory directory
 * server (Maven Central com.unboundid:unboundid-ldapsdk) with the standard schema, on 127.0.0.1.
 * The project's own object classes and attributes go in through installer.utils.SchemaLoader.
 * Nothing is kept on disk: the tree lives as long as this process.
 *
 * Usage: java ldaphost.RepositoryServer <port> <base DN> [<bind DN> [<password>]]
 * (bind DN and password default to "cn=Directory Manager" and "secret", the LOGINID and PASSWORD
 * of etc/IMS.config). Port 0 takes a free port. Runs until stopped.
 */
package ldaphost;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.RDN;

public class RepositoryServer {

    public static final String DEFAULT_BIND_DN = "cn=Directory Manager";
    public static final String DEFAULT_PASSWORD = "secret";

    /** Starts a listening server holding the base entry; the caller stops it with shutDown(true). */
    public static InMemoryDirectoryServer start(int port, String baseDN, String bindDN, String password) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
        config.addAdditionalBindCredentials(bindDN, password);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("127.0.0.1"), port, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.startListening();
        server.add(baseEntry(new DN(baseDN)));
        return server;
    }

    /** The base entry, with the structural class its naming attribute belongs to. */
    private static Entry baseEntry(DN dn) {
        RDN rdn = dn.getRDN();
        String attr = rdn.getAttributeNames()[0].toLowerCase();
        String value = rdn.getAttributeValues()[0];
        String objectClass;
        if (attr.equals("o")) {
            objectClass = "organization";
        } else if (attr.equals("ou")) {
            objectClass = "organizationalUnit";
        } else if (attr.equals("dc")) {
            objectClass = "domain";
        } else {
            throw new IllegalArgumentException("base DN must start with o=, ou= or dc=: " + dn);
        }
        Entry entry = new Entry(dn);
        entry.addAttribute("objectClass", "top", objectClass);
        entry.addAttribute(attr, value);
        return entry;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2 || args.length > 4) {
            System.out.println("Usage: RepositoryServer <port> <base DN> [<bind DN> [<password>]]");
            System.exit(1);
        }
        final InMemoryDirectoryServer server = start(Integer.parseInt(args[0]), args[1],
                args.length > 2 ? args[2] : DEFAULT_BIND_DN, args.length > 3 ? args[3] : DEFAULT_PASSWORD);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.shutDown(true);
            }
        });
        System.out.println("Repository listening on 127.0.0.1:" + server.getListenPort() + ", base " + args[1]);
        Thread.currentThread().join();
    }
}
