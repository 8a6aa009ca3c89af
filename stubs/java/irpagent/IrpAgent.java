// Stand-in for an OSS's 3GPP IRP agent (a host that cannot be had here): a CORBA naming service
// (glassfish-corba's), an Alarm IRP and a Notification IRP bound in it, serving the alarms given to it
// from a file and from calls, and publishing the naming service's IOR over http. Not the project's code.
package irpagent;

import AlarmIRPSystem.AlarmIRPOperationsHelper;
import AlarmIRPSystem.AlarmIRPOperationsPOA;
import AlarmIRPSystem.AlarmInformationIterator;
import AlarmIRPSystem.AlarmInformationIteratorHelper;
import AlarmIRPSystem.AlarmInformationIteratorHolder;
import AlarmIRPSystem.AlarmInformationIteratorPOA;
import CommonIRPConstDefs.IRPTimeHelper;
import CosNotification.EventBatchHolder;
import CosNotification.EventHeader;
import CosNotification.EventType;
import CosNotification.FixedEventHeader;
import CosNotification.Property;
import CosNotification.StructuredEvent;
import CosNotifyComm.SequencePushConsumer;
import CosNotifyComm.SequencePushConsumerHelper;
import NotificationIRPConstDefs.SubscriptionState;
import NotificationIRPConstDefs.SubscriptionStateHolder;
import NotificationIRPSystem.AlreadySubscribed;
import NotificationIRPSystem.InvalidParameter;
import NotificationIRPSystem.NotificationIRPOperationsHelper;
import NotificationIRPSystem.NotificationIRPOperationsPOA;
import TimeBase.UtcT;
import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Start: {@code IrpAgent <http port> <alarm IRP name> <notification IRP name> [alarm file]}.
 * The naming service IOR is served at every http path but /raise and /clear. An alarm is one line
 * {@code id|managedObjectClass|managedObjectInstance|probableCause|perceivedSeverity|specificProblem|additionalText[|yyyy-MM-dd HH:mm:ss]}
 * (severity: 1 indeterminate, 2 critical, 3 major, 4 minor, 5 warning); the file holds such lines
 * ('#' starts a comment). POST /raise with alarm lines adds them, POST /clear with alarm ids clears
 * them; each is pushed to the subscribers (event x1 for a new alarm, x4 for a clearance).
 */
public class IrpAgent {
	/** get_alarm_list answers through an iterator when more alarms than this are active. */
	static final int LIST_AT_ONCE = 2;
	private static final long UTC_1582_MS = 12219292800000L;

	private final ORB orb;
	private final POA poa;
	private final Map<String, StructuredEvent> alarms = new LinkedHashMap<>();
	private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
	private int nextSubscription = 1;

	private static class Subscription {
		SequencePushConsumer consumer;
		String[] categories;
		String filter;
		int timeTick;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("usage: IrpAgent <http port> <alarm IRP name> <notification IRP name> [alarm file]");
			return;
		}
		IrpAgent agent = new IrpAgent(Integer.parseInt(args[0]), args[1], args[2]);
		if (args.length > 3) {
			agent.raise(readLines(new BufferedReader(new FileReader(args[3]))));
		}
		System.out.println("IRP agent ready: naming service IOR at http://localhost:" + args[0] + "/");
		agent.orb.run();
	}

	private IrpAgent(int httpPort, String alarmIrpName, String notifIrpName) throws Exception {
		Properties props = new Properties();
		props.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		orb = ORB.init(new String[0], props);
		poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		NamingContextExt naming = NamingContextExtHelper.narrow(
				new TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb).initialNamingContext());
		bind(naming, alarmIrpName, AlarmIRPOperationsHelper.narrow(poa.servant_to_reference(new AlarmIrp())));
		bind(naming, notifIrpName, NotificationIRPOperationsHelper.narrow(poa.servant_to_reference(new NotifIrp())));
		String namingIor = orb.object_to_string(naming);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", ex -> answer(ex, 200, namingIor + "\n"));
		http.createContext("/raise", ex -> {
			try {
				raise(readLines(body(ex)));
				answer(ex, 200, "ok\n");
			} catch (IllegalArgumentException e) {
				answer(ex, 400, e.getMessage() + "\n");
			}
		});
		http.createContext("/clear", ex -> { for (String id : readLines(body(ex))) clear(id); answer(ex, 200, "ok\n"); });
		http.start();
	}

	/** Binds the object under a name such as "a/b/AlarmIRP", making the contexts on the way. */
	private static void bind(NamingContextExt root, String name, org.omg.CORBA.Object obj) throws Exception {
		NameComponent[] path = root.to_name(name);
		NamingContext nc = root;
		for (int i = 0; i < path.length - 1; i++) {
			try {
				nc = NamingContextHelper.narrow(nc.resolve(new NameComponent[] { path[i] }));
			} catch (org.omg.CosNaming.NamingContextPackage.NotFound e) {
				nc = nc.bind_new_context(new NameComponent[] { path[i] });
			}
		}
		nc.rebind(new NameComponent[] { path[path.length - 1] }, obj);
	}

	/** Adds the alarms of these lines and pushes each one to the subscribers as a new alarm. */
	void raise(List<String> lines) {
		for (String line : lines) {
			String[] f = line.split("\\|", -1);
			if (f.length < 7) {
				throw new IllegalArgumentException("alarm line needs 7 or 8 fields: " + line);
			}
			long time = System.currentTimeMillis();
			if (f.length > 7 && !f[7].trim().isEmpty()) {
				try {
					time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(f[7].trim()).getTime();
				} catch (java.text.ParseException e) {
					throw new IllegalArgumentException("bad alarm time: " + f[7]);
				}
			}
			Property[] data = {
				string("k", f[0]), string("e", f[1]), string("f", f[2]),
				number("g", Short.parseShort(f[3].trim())), number("h", Short.parseShort(f[4].trim())),
				string("i", f[5]), string("j", f[6]), time("c", time) };
			StructuredEvent alarm = event("x1", data);
			synchronized (this) {
				alarms.put(f[0], alarm);
			}
			push(alarm);
		}
	}

	/** Clears the alarm of this id (if active) and pushes the clearance to the subscribers. */
	void clear(String id) {
		StructuredEvent alarm;
		synchronized (this) {
			alarm = alarms.remove(id);
		}
		if (alarm == null) {
			return;
		}
		List<Property> data = new ArrayList<>();
		for (Property p : alarm.filterable_data) {
			if (!p.name.equals("c") && !p.name.equals("h")) {
				data.add(p);
			}
		}
		data.add(number("h", (short) 6));
		data.add(time("c", System.currentTimeMillis()));
		push(event("x4", data.toArray(new Property[0])));
	}

	private void push(StructuredEvent event) {
		List<Subscription> targets;
		synchronized (this) {
			targets = new ArrayList<>(subscriptions.values());
		}
		for (Subscription s : targets) {
			// Only the category list is checked here: the subscription's filter and time tick are
			// stored and reported but never applied, whereas a 3GPP Notification IRP agent pushes
			// only notifications that pass the subscriber's filter.
			if (s.categories.length == 0 || Arrays.asList(s.categories).contains("1f1")) {
				try {
					s.consumer.push_structured_events(new StructuredEvent[] { event });
				} catch (Exception e) {
					System.out.println("IrpAgent: push to a subscriber failed: " + e);
				}
			}
		}
	}

	private StructuredEvent event(String name, Property[] data) {
		Any body = orb.create_any();
		body.insert_string("");
		return new StructuredEvent(new EventHeader(new FixedEventHeader(new EventType("1f1", name), name),
				new Property[0]), data, body);
	}

	private Property string(String name, String value) {
		Any any = orb.create_any();
		any.insert_string(value);
		return new Property(name, any);
	}

	private Property number(String name, short value) {
		Any any = orb.create_any();
		any.insert_short(value);
		return new Property(name, any);
	}

	private Property time(String name, long unixMs) {
		Any any = orb.create_any();
		short tdf = (short) (TimeZone.getDefault().getOffset(unixMs) / 60000);
		IRPTimeHelper.insert(any, new UtcT((unixMs + UTC_1582_MS) * 10000, 0, (short) 0, tdf));
		return new Property(name, any);
	}

	private static List<String> readLines(BufferedReader in) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				lines.add(line.trim());
			}
		}
		in.close();
		return lines;
	}

	private static BufferedReader body(HttpExchange ex) {
		return new BufferedReader(new InputStreamReader(ex.getRequestBody()));
	}

	private static void answer(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes("ISO-8859-1");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private class AlarmIrp extends AlarmIRPOperationsPOA {
		public String get_alarm_IRP_version() {
			// A fixed string, where a real Alarm IRP agent reports the version of the IRP it
			// implements.
			return "stand-in";
		}

		/**
		 * The filter argument is ignored and every active alarm is listed, unlike a 3GPP Alarm IRP
		 * agent, which returns only the alarms that match the filter.
		 */
		public StructuredEvent[] get_alarm_list(String filter, BooleanHolder flag, AlarmInformationIteratorHolder iter) {
			StructuredEvent[] all;
			synchronized (IrpAgent.this) {
				all = alarms.values().toArray(new StructuredEvent[0]);
			}
			flag.value = all.length <= LIST_AT_ONCE;
			if (flag.value) {
				return all;
			}
			try {
				iter.value = AlarmInformationIteratorHelper.narrow(poa.servant_to_reference(new Iterator(all)));
			} catch (Exception e) {
				throw new org.omg.CORBA.INTERNAL(e.toString());
			}
			return new StructuredEvent[0];
		}
	}

	private class Iterator extends AlarmInformationIteratorPOA {
		private final StructuredEvent[] all;
		private int next = 0;

		Iterator(StructuredEvent[] all) {
			this.all = all;
		}

		public boolean next_alarmInformations(int how_many, EventBatchHolder batch) {
			int end = Math.min(all.length, next + Math.max(how_many, 1));
			batch.value = Arrays.copyOfRange(all, next, end);
			next = end;
			if (next < all.length) {
				return true;
			}
			try {
				poa.deactivate_object(poa.servant_to_id(this));
			} catch (Exception e) {
				System.out.println("IrpAgent: iterator not released: " + e);
			}
			return false;
		}
	}

	private class NotifIrp extends NotificationIRPOperationsPOA {
		public String get_notification_IRP_version() {
			// A fixed string, where a real Notification IRP agent reports the version of the IRP
			// it implements.
			return "stand-in";
		}

		public String attach_push(org.omg.CORBA.Object manager, int time_tick, String[] categories, String filter)
				throws AlreadySubscribed {
			synchronized (IrpAgent.this) {
				for (Subscription s : subscriptions.values()) {
					if (s.consumer._is_equivalent(manager)) {
						throw new AlreadySubscribed();
					}
				}
			}
			Subscription s = new Subscription();
			s.consumer = SequencePushConsumerHelper.narrow(manager);
			s.categories = categories;
			s.filter = filter;
			s.timeTick = time_tick;
			synchronized (IrpAgent.this) {
				String id = String.valueOf(nextSubscription++);
				subscriptions.put(id, s);
				System.out.println("IrpAgent: subscription " + id + " attached");
				return id;
			}
		}

		public void detach(org.omg.CORBA.Object manager, String subscription_id) {
			synchronized (IrpAgent.this) {
				subscriptions.remove(subscription_id);
			}
		}

		public String[] get_subscription_status(String id, StringHolder filter, SubscriptionStateHolder state,
				IntHolder time_tick) throws InvalidParameter {
			Subscription s;
			synchronized (IrpAgent.this) {
				s = id == null ? null : subscriptions.get(id);
			}
			if (s == null) {
				throw new InvalidParameter("subscription_id");
			}
			filter.value = s.filter;
			state.value = SubscriptionState.Active;
			time_tick.value = s.timeTick;
			return s.categories;
		}
	}
}
