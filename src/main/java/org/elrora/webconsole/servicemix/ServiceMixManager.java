/*
 * Keeps the JMX naming settings for one ServiceMix container, plus the shared JMXManager, and
 * composes ObjectNames from them on each call. The container name joins the domain, the containers
 * pattern and the container property. Each system service name instead uses the services pattern
 * and then adds a service property. The admin, admin commands and deployment lookups differ only
 * in the service name they pass. Nothing here checks the settings, so they need to be set before
 * the getters are used.
 */
package org.elrora.webconsole.servicemix;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ServiceMixManager
{
    private String jmxDomain;
    private String containersObjectNamePattern;
    private String servicesObjectNamePattern;
    private String containerNameObjectNameProperty;
    private String serviceNameObjectNameProperty;
    private String containerName;
    private String adminServiceName;
    private String adminCommandsServiceName;
    private String deploymentServiceName;

    private JMXManager jmxManager;

    public void setJMXDomain(String jmxDomain)
    {
        this.jmxDomain = jmxDomain;
    }

    public void setContainersObjectNamePattern(String containersObjectNamePattern)
    {
        this.containersObjectNamePattern = containersObjectNamePattern;
    }

    public void setServicesObjectNamePattern(String servicesObjectNamePattern)
    {
        this.servicesObjectNamePattern = servicesObjectNamePattern;
    }

    public void setContainerNameObjectNameProperty(String containerNameObjectNameProperty)
    {
        this.containerNameObjectNameProperty = containerNameObjectNameProperty;
    }

    public void setServiceNameObjectNameProperty(String serviceNameObjectNameProperty)
    {
        this.serviceNameObjectNameProperty = serviceNameObjectNameProperty;
    }

    public void setContainerName(String containerName)
    {
        this.containerName = containerName;
    }

    public void setAdminServiceName(String adminServiceName)
    {
        this.adminServiceName = adminServiceName;
    }

    public void setDeploymentServiceName(String deploymentServiceName)
    {
        this.deploymentServiceName = deploymentServiceName;
    }

    public void setAdminCommandsServiceName(String adminCommandsServiceName)
    {
        this.adminCommandsServiceName = adminCommandsServiceName;
    }

    public void setJMXManager(JMXManager jmxManager)
    {
        this.jmxManager = jmxManager;
    }

    public JMXManager getJMXManager()
    {
        return jmxManager;
    }

    public ObjectName getContainerObjectName() throws MalformedObjectNameException
    {
        // For example, domain "org.example", pattern "Type=Container", property "ContainerName"
        // and container "main" give "org.example:Type=Container,ContainerName=main". A null domain
        // throws NullPointerException in the StringBuffer constructor, while other null settings
        // are appended as the text null.
        StringBuffer objectName = new StringBuffer(jmxDomain).append(":").append(containersObjectNamePattern).append(",");
        objectName.append(containerNameObjectNameProperty).append("=").append(containerName);
        return ObjectName.getInstance(objectName.toString());
    }

    public ObjectName getAdminServiceObjectName() throws MalformedObjectNameException
    {
        return getSystemServiceObjectName(adminServiceName);
    }

    public ObjectName getAdminCommandsServiceObjectName() throws MalformedObjectNameException
    {
        return getSystemServiceObjectName(adminCommandsServiceName);
    }

    public ObjectName getDeploymentServiceObjectName() throws MalformedObjectNameException
    {
        return getSystemServiceObjectName(deploymentServiceName);
    }

    private ObjectName getSystemServiceObjectName(String serviceName) throws MalformedObjectNameException
    {
        // With services pattern "Type=SystemService", service property "Name" and service
        // "AdminService", the same settings give
        // "org.example:Type=SystemService,ContainerName=main,Name=AdminService"; a malformed
        // result makes getInstance throw MalformedObjectNameException.
        StringBuffer objectName = new StringBuffer(jmxDomain).append(":").append(servicesObjectNamePattern).append(",");
        objectName.append(containerNameObjectNameProperty).append("=").append(containerName).append(",");
        objectName.append(serviceNameObjectNameProperty).append("=").append(serviceName);
        return ObjectName.getInstance(objectName.toString());
    }
}
