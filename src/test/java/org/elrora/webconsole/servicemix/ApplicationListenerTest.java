/*
 * Tests startup of the console web application against the shared ServiceMix host. It covers the
 * managers and jbiStore published in the servlet context, a start whose JMX address answers
 * nothing, a start whose store cannot be made, and reconnection after the JMX connection is
 * closed.
 */
package org.elrora.webconsole.servicemix;

import static org.elrora.webconsole.servicemix.ConsoleTestSupport.freePort;
import static org.elrora.webconsole.servicemix.ConsoleTestSupport.published;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;

import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import portal.PortalExample;

public class ApplicationListenerTest
{
    @Test
    public void startPublishesManagersOnALiveConnection() throws Exception
    {
        assertNotNull(published("jmxManager"));
        assertNotNull(published("systemServicesManager"));
        assertNotNull(published("uploadManager"));
        assertNotNull(published("jbiStore"));
        assertNotNull(published("activeMQManager"));
        ComponentsManager componentsManager = (ComponentsManager)published("componentsManager");
        // The pojo component is found without any install, which shows the published managers
        // reach a live ServiceMix.
        assertEquals(ComponentInfo.SERVICEMIX_POJO, componentsManager.getComponent("#SubscriptionManager#").getType());
    }

    @Test
    public void startFailsWithNoHost() throws Exception
    {
        try
        {
            // freePort returns a port that was free a moment ago, so nothing answers at this JMX
            // URL.
            new PortalExample(0, "service:jmx:rmi:///jndi/rmi://localhost:" + freePort() + "/jmxrmi");
            fail("The console started with no host");
        }
        catch (Exception x)
        {
            // The loop walks the cause chain, because the IOException may be wrapped by the layers
            // that start the console.
            Throwable cause = x;
            while (cause != null && !(cause instanceof IOException)) cause = cause.getCause();
            assertNotNull(cause);
        }
    }

    private static int openConnections() throws Exception
    {
        // Counts open connections through the connector:name=rmi MBean in this JVM's platform
        // MBean server.
        return ((String[])ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName("connector:name=rmi"), "ConnectionIds")).length;
    }

    @Test
    public void failedStartClosesItsConnection() throws Exception
    {
        MockServletContext servletContext = new MockServletContext();
        servletContext.addInitParameter("serviceMixJMXServiceURL", ((JMXManager)published("jmxManager")).getJMXServiceURL().toString());
        // A file where the store's directory should go
        servletContext.setAttribute(ServletContext.TEMPDIR, File.createTempFile("tempdir", ".file"));
        // Taken before the failed start, so any connection that start left open would raise the
        // count.
        int open = openConnections();
        try
        {
            // Startup fails because the temp dir it is given is a plain file, and the test expects
            // a RuntimeException from it.
            new ApplicationListener().contextInitialized(new ServletContextEvent(servletContext));
            fail("The console started with no store");
        }
        catch (RuntimeException x)
        {
        }
        assertEquals(open, openConnections());
    }

    @Test
    public void nextCallReconnectsAfterTheConnectionIsClosed() throws Exception
    {
        ((JMXManager)published("jmxManager")).close();
        // The manager is used right after the close. Getting the broker list back shows the call
        // opened a working connection again.
        ActiveMQManager activeMQManager = (ActiveMQManager)published("activeMQManager");
        assertEquals("localhost", ((BrokerInfo)activeMQManager.getBrokers().get(0)).getName());
    }
}
