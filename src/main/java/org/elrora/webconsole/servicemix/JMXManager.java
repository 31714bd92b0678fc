/*
 * Holds one JMX client connection that can be dropped and reopened. connect stores the
 * environment, opens the connector and registers this object for its connection notifications.
 * When the connector reports FAILED or CLOSED it is discarded, and the next
 * getMBeanServerConnection reconnects with the stored URL and environment. All access to the
 * connector is synchronized on this object.
 */
package org.elrora.webconsole.servicemix;

import java.io.IOException;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JMXManager implements NotificationListener
{
    private JMXServiceURL jmxServiceURL;
    private Map environment;
    private JMXConnector connector;

    public void setJMXServiceURL(JMXServiceURL jmxServiceURL)
    {
        this.jmxServiceURL = jmxServiceURL;
    }

    public JMXServiceURL getJMXServiceURL()
    {
        return jmxServiceURL;
    }

    public void connect() throws IOException
    {
        connect(null);
    }

    public void connect(Map environment) throws IOException
    {
        this.environment = environment;
        // Replaces any existing connector, closing it first.
        reconnect();
    }

    private void reconnect() throws IOException
    {
        synchronized (this)
        {
            if (connector != null) close();
            connector = JMXConnectorFactory.connect(jmxServiceURL, environment);
            // Without this registration a failed connector would stay in the field; with it,
            // handleNotification clears the field so the next request reconnects.
            connector.addConnectionNotificationListener(this, null, null);
        }
    }

    public void handleNotification(Notification notification, Object handback)
    {
        if (notification instanceof JMXConnectionNotification)
        {
            JMXConnectionNotification connectionNotification = (JMXConnectionNotification)notification;
            if (JMXConnectionNotification.FAILED.equals(connectionNotification.getType()) ||
                JMXConnectionNotification.CLOSED.equals(connectionNotification.getType()))
            {
                synchronized (this)
                {
                    closeNoExceptions();
                }
            }
        }
    }

    public MBeanServerConnection getMBeanServerConnection() throws IOException
    {
        synchronized (this)
        {
            // Lazy reconnect after a failure notification or an explicit close. reconnect and
            // close re-enter this monitor, which Java's reentrant locks allow.
            if (connector == null) reconnect();

            return connector.getMBeanServerConnection();
        }
    }

    public void close() throws IOException
    {
        synchronized (this)
        {
            if (connector != null)
            {
                JMXConnector cntor = connector;
                // The field is cleared before close is called, so it stays null even if closing
                // throws, and a CLOSED notification arriving during close finds nothing left to
                // close.
                connector = null;

                cntor.close();
            }
        }
    }

    void closeNoExceptions()
    {
        try
        {
            close();
        }
        catch (IOException ignored)
        {
        }
    }

    public Object newProxy(ObjectName mbean, Class managementInterface) throws IOException
    {
        // The proxy is bound to the connection that is current at this call and does not follow
        // later reconnects; false requests a proxy that does not implement
        // NotificationBroadcaster.
        return MBeanServerInvocationHandler.newProxyInstance(getMBeanServerConnection(), mbean, managementInterface, false);
    }
}
