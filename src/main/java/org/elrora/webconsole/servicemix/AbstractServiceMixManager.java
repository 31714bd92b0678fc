/*
 * Serves as the base for managers that call ServiceMix MBeans. It delegates object-name lookups
 * and JMX access to the ServiceMixManager given to its constructor. It also lists the operation
 * names allowed for services, components and assemblies. It wraps MBean invocation and attribute
 * reads on the MBean server connection, asking getJMXManager for that connection on each call, so
 * no connection is held here.
 */
package org.elrora.webconsole.servicemix;

import java.io.IOException;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractServiceMixManager {
    protected final Log logger = LogFactory.getLog(getClass());
    /**
     * Set once in the constructor; every object name and the JMX manager come from it.
     */
    private final ServiceMixManager serviceMixManager;

    public AbstractServiceMixManager(ServiceMixManager serviceMixManager) {
        this.serviceMixManager = serviceMixManager;
    }

    protected ObjectName getContainerObjectName() throws MalformedObjectNameException {
        return serviceMixManager.getContainerObjectName();
    }

    protected ObjectName getAdminServiceObjectName() throws MalformedObjectNameException {
        return serviceMixManager.getAdminServiceObjectName();
    }

    protected ObjectName getAdminCommandsServiceObjectName() throws MalformedObjectNameException {
        return serviceMixManager.getAdminCommandsServiceObjectName();
    }

    protected ObjectName getDeploymentServiceObjectName() throws MalformedObjectNameException {
        return serviceMixManager.getDeploymentServiceObjectName();
    }

    protected JMXManager getJMXManager() {
        return serviceMixManager.getJMXManager();
    }

    protected String[] getServiceOperations() {
        return new String[]{"start", "stop", "shutDown"};
    }

    /**
     * Components of type ComponentInfo.SERVICEMIX_POJO get no unInstall operation; every other
     * type gets all four.
     */
    protected String[] getComponentOperations(String componentType) {
        if (ComponentInfo.SERVICEMIX_POJO.equals(componentType)) return new String[]{"start", "stop", "shutDown"};
        return new String[]{"start", "stop", "shutDown", "unInstall"};
    }

    protected String[] getAssemblyOperations() {
        return new String[]{"start", "stop", "shutDown", "unInstall"};
    }

    /**
     * Covers operations without parameters by passing null args and signature, which
     * MBeanServerConnection.invoke accepts for a no-argument operation.
     */
    public Object invoke(ObjectName objectName, String action) throws ReflectionException, InstanceNotFoundException, IOException, MBeanException {
        return invoke(objectName, action, null, null);
    }

    protected Object invoke(ObjectName objectName, String action, Object[] args, String[] signature) throws IOException, ReflectionException, InstanceNotFoundException, MBeanException {
        // Trace text is built only when trace is enabled, so the concatenation costs nothing
        // otherwise.
        if (logger.isTraceEnabled())
            logger.trace(new StringBuffer().append("Invoking method ").append(action).append(" on ").append(objectName).toString());
        Object result = getJMXManager().getMBeanServerConnection().invoke(objectName, action, args, signature);
        if (logger.isTraceEnabled())
            logger.trace(new StringBuffer().append("Invocation of method ").append(action).append(" on ").append(objectName).append(" returned ").append(result).toString());
        return result;
    }

    protected Object getAttribute(ObjectName objectName, String attributeName) throws Exception {
        return getJMXManager().getMBeanServerConnection().getAttribute(objectName, attributeName);
    }

    /**
     * Probes by reading the attribute and discarding its value. Only AttributeNotFoundException
     * means absent; any other failure, such as a missing MBean or an I/O error, propagates.
     */
    public boolean hasAttribute(ObjectName objectName, String attributeName) throws Exception {
        try {
            getJMXManager().getMBeanServerConnection().getAttribute(objectName, attributeName);
            return true;
        }
        catch (AttributeNotFoundException x) {
            return false;
        }
    }
}
