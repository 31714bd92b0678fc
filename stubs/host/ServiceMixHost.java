/*
 * Stand-in for a ServiceMix 3 server: starts the real ServiceMix 3.3.2 JBI container and the real
 * ActiveMQ 5.7.0 broker "localhost" in this JVM, both on the platform MBeanServer, and serves that
 * MBeanServer over a JMX RMI connector on localhost at the port given (1099 by default).
 */
package host;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;

import org.apache.activemq.broker.BrokerService;
import org.apache.servicemix.jbi.container.JBIContainer;

public class ServiceMixHost
{
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
        JMXServiceURL url = start(port, Files.createTempDirectory("servicemix").toFile());
        System.out.println("ServiceMix host started: " + url);
        Thread.currentThread().join();
    }

    /**
     * Starts the broker, then the container with its JMX connector.
     */
    public static JMXServiceURL start(int port, File rootDir) throws Exception
    {
        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();

        BrokerService broker = new BrokerService();
        broker.setBrokerName("localhost");
        broker.setPersistent(false);
        broker.getManagementContext().setCreateConnector(false);
        broker.start();

        JBIContainer container = new JBIContainer();
        container.setName("ServiceMix");
        container.setRootDir(rootDir.getPath());
        container.setUseMBeanServer(true);
        container.setCreateMBeanServer(false);
        container.setMBeanServer(mbeanServer);
        // Its own JMX connector serves the MBeanServer, as in a ServiceMix 3 server
        container.getManagementContext().setNamingPort(port);
        container.init();
        container.start();
        return new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
    }
}
