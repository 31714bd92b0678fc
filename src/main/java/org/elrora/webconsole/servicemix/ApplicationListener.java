/*
 * Wires the web console's shared objects when the servlet context starts and releases them when it
 * stops. contextInitialized opens one JMX connection from the serviceMixJMXServiceURL init
 * parameter. It then configures a ServiceMixManager and an ActiveMQManager from further init
 * parameters, both over that single connection, and builds the component, system-service and
 * upload managers on the ServiceMixManager. It also prepares a file store under the container's
 * temporary directory and publishes all of these as context attributes for the rest of the
 * application. contextDestroyed reads the jmxManager attribute back to close the connection, so
 * that attribute name is state the two callbacks share.
 */
package org.elrora.webconsole.servicemix;

import java.io.File;
import java.io.IOException;

import javax.management.remote.JMXServiceURL;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.LogFactory;
import org.elrora.util.store.FileSystemStore;

public class ApplicationListener implements ServletContextListener
{
    public void contextInitialized(ServletContextEvent event)
    {
        ServletContext servletContext = event.getServletContext();
        // Created outside the try so the catch block can close a connection that was opened before
        // a later step failed.
        JMXManager jmxManager = new JMXManager();

        try
        {
            String serviceURL = servletContext.getInitParameter("serviceMixJMXServiceURL");
            // A malformed URL surfaces as MalformedURLException, which is an IOException, and so
            // lands in the catch below.
            jmxManager.setJMXServiceURL(new JMXServiceURL(serviceURL));
            jmxManager.connect();

            ServiceMixManager serviceMixManager = new ServiceMixManager();
            serviceMixManager.setJMXDomain(servletContext.getInitParameter("serviceMixJMXDomain"));
            serviceMixManager.setContainersObjectNamePattern(servletContext.getInitParameter("serviceMixContainersObjectNamePattern"));
            serviceMixManager.setServicesObjectNamePattern(servletContext.getInitParameter("serviceMixServicesObjectNamePattern"));
            serviceMixManager.setContainerNameObjectNameProperty(servletContext.getInitParameter("serviceMixContainerNameObjectNameProperty"));
            serviceMixManager.setServiceNameObjectNameProperty(servletContext.getInitParameter("serviceMixServiceNameObjectNameProperty"));
            serviceMixManager.setContainerName(servletContext.getInitParameter("serviceMixContainerName"));
            serviceMixManager.setAdminServiceName(servletContext.getInitParameter("serviceMixAdminServiceName"));
            serviceMixManager.setAdminCommandsServiceName(servletContext.getInitParameter("serviceMixAdminCommandsServiceName"));
            serviceMixManager.setDeploymentServiceName(servletContext.getInitParameter("serviceMixDeploymentServiceName"));
            // Every manager built below reaches MBeans through this one JMXManager, so they all
            // share its connection and its reconnect behaviour.
            serviceMixManager.setJMXManager(jmxManager);

            SystemServicesManager systemServicesManager = new SystemServicesManager(serviceMixManager);
            ComponentsManager componentsManager = new ComponentsManager(serviceMixManager);
            UploadManager uploadManager = new UploadManager(serviceMixManager);

            FileSystemStore jbiStore = new FileSystemStore();
            // The servlet container supplies this directory, and the store lives in a jbipackages
            // subfolder of it.
            File tempdir = (File)servletContext.getAttribute(ServletContext.TEMPDIR);
            File storeDirectory = new File(tempdir, "jbipackages");
            // mkdirs returns false on failure rather than throwing, hence the explicit
            // IOException, which routes this failure through the same cleanup as a connection
            // error.
            if (!storeDirectory.exists())
            {
                boolean created = storeDirectory.mkdirs();
                if (!created) throw new IOException("Could not create store " + storeDirectory);
            }
            jbiStore.setDirectory(storeDirectory);
            // 50 * 1000 * 1000L evaluates to 50,000,000 in long arithmetic, in whatever unit
            // FileSystemStore counts capacity.
            jbiStore.setMaxCapacity(50 * 1000 * 1000L);

            ActiveMQManager activeMQManager = new ActiveMQManager();
            activeMQManager.setJMXDomain(servletContext.getInitParameter("activeMQJMXDomain"));
            activeMQManager.setQueuesObjectNamePattern(servletContext.getInitParameter("activeMQQueuesObjectNamePattern"));
            activeMQManager.setTopicsObjectNamePattern(servletContext.getInitParameter("activeMQTopicsObjectNamePattern"));
            activeMQManager.setBrokersObjectNamePattern(servletContext.getInitParameter("activeMQBrokersObjectNamePattern"));
            activeMQManager.setBrokerNameObjectNameProperty(servletContext.getInitParameter("activeMQBrokerNameObjectNameProperty"));
            activeMQManager.setDestinationNameObjectNameProperty(servletContext.getInitParameter("activeMQDestinationNameObjectNameProperty"));
            activeMQManager.setJMXManager(jmxManager);

            // Attributes are set only after every step has succeeded, so a failed start publishes
            // none of them and contextDestroyed then finds no jmxManager.
            servletContext.setAttribute("jmxManager", jmxManager);
            servletContext.setAttribute("systemServicesManager", systemServicesManager);
            servletContext.setAttribute("componentsManager", componentsManager);
            servletContext.setAttribute("uploadManager", uploadManager);
            servletContext.setAttribute("jbiStore", jbiStore);
            servletContext.setAttribute("activeMQManager", activeMQManager);
        }
        catch (IOException x)
        {
            servletContext.log("Could not setup application dependencies", x);
            // No attribute hands the connection to contextDestroyed, so it is closed here.
            jmxManager.closeNoExceptions();
            // Wrapping in RuntimeException lets the checked failure escape contextInitialized,
            // whose signature declares no checked exceptions.
            throw new RuntimeException(x);
        }
    }

    public void contextDestroyed(ServletContextEvent event)
    {
        // Release the logging references held for this application's class loader
        LogFactory.release(Thread.currentThread().getContextClassLoader());

        ServletContext servletContext = event.getServletContext();
        try
        {
            JMXManager jmxManager = (JMXManager)servletContext.getAttribute("jmxManager");
            // Null when startup failed before the attributes were set; in that case the connection
            // was already closed in contextInitialized.
            if (jmxManager != null) jmxManager.close();
        }
        catch (IOException x)
        {
            servletContext.log("Could not close the JMXManager", x);
            // A close failure is logged and then rethrown unchecked to the container.
            throw new RuntimeException(x);
        }
    }
}
