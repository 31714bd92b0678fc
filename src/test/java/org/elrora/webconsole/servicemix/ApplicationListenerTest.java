package org.elrora.webconsole.servicemix;

import static org.elrora.webconsole.servicemix.ConsoleTestSupport.freePort;
import static org.elrora.webconsole.servicemix.ConsoleTestSupport.published;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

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
        assertEquals(ComponentInfo.SERVICEMIX_POJO, componentsManager.getComponent("#SubscriptionManager#").getType());
    }

    @Test
    public void startFailsWithNoHost() throws Exception
    {
        try
        {
            new PortalExample(0, "service:jmx:rmi:///jndi/rmi://localhost:" + freePort() + "/jmxrmi");
            fail("The console started with no host");
        }
        catch (Exception x)
        {
            Throwable cause = x;
            while (cause != null && !(cause instanceof IOException)) cause = cause.getCause();
            assertNotNull(cause);
        }
    }

    @Test
    public void nextCallReconnectsAfterTheConnectionIsClosed() throws Exception
    {
        ((JMXManager)published("jmxManager")).close();
        ActiveMQManager activeMQManager = (ActiveMQManager)published("activeMQManager");
        assertEquals("localhost", ((BrokerInfo)activeMQManager.getBrokers().get(0)).getName());
    }
}
