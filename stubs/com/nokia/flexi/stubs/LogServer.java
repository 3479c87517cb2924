/*
 * Stand-in for the log service that LogServerHandler writes to (an outside CORBA server). It serves
 * a BasicLogFactory whose find_log returns a BasicLog, writes every structured event it receives to
 * standard output as one line, prints the factory's IOR on start, and hosts a CosNaming service on
 * the same port where the factory is bound under a slash-separated name.
 *
 * Usage: LogServer PORT [NAME]   (NAME defaults to UserServices/NodeManager/Log)
 */
package com.nokia.flexi.stubs;

import com.nokia.flexi.LogService.BasicLog;
import com.nokia.flexi.LogService.BasicLogFactoryPOA;
import com.nokia.flexi.LogService.BasicLogHelper;
import com.nokia.flexi.LogService.BasicLogPOA;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class LogServer extends BasicLogFactoryPOA {
    private final BasicLog log;

    private LogServer(BasicLog log) {
        this.log = log;
    }

    /**
     * The id is ignored: every id gives the one shared log, unlike a real log factory, which looks
     * the log up by id.
     */
    public BasicLog find_log(int id) {
        return log;
    }

    /** The log: one line on standard output per event, its name and its filterable data. */
    private static class Log extends BasicLogPOA {
        /**
         * Events are only printed, never kept as records, as a real log would keep them.
         */
        public void write_structured_event(StructuredEvent event) {
            StringBuilder line = new StringBuilder(event.header.fixed_header.event_name);
            for (Property property : event.filterable_data) {
                line.append(" | ").append(property.name).append('=').append(text(property.value));
            }
            synchronized (System.out) {
                System.out.println(line.toString().replace("\r", "\\r").replace("\n", "\\n"));
                System.out.flush();
            }
        }

        private static String text(Any value) {
            switch (value.type().kind().value()) {
            case TCKind._tk_string:
                return value.extract_string();
            case TCKind._tk_longlong:
                return Long.toString(value.extract_longlong());
            default:
                return "(kind " + value.type().kind().value() + ")";
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String port = args[0];
        String name = args.length > 1 ? args[1] : "UserServices/NodeManager/Log";
        ORB orb = NamingOrb.start(port);
        POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        BasicLog log = BasicLogHelper.narrow(rootPOA.servant_to_reference(new Log()));
        org.omg.CORBA.Object factory = rootPOA.servant_to_reference(new LogServer(log));

        NamingContextExt root = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
        NameComponent[] path = root.to_name(name);
        NamingContext context = root;
        for (int i = 0; i < path.length - 1; i++) {
            NameComponent[] step = {path[i]};
            try {
                context = NamingContextHelper.narrow(context.resolve(step));
            } catch (NotFound e) {
                context = context.bind_new_context(step);
            }
        }
        context.rebind(new NameComponent[] {path[path.length - 1]}, factory);

        System.out.println(orb.object_to_string(factory));
        System.out.flush();
        orb.run();
    }
}
