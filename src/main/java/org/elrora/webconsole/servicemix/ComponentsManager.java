/*
 * Reads and drives JBI components through admin service MBeans whose ObjectNames the shared
 * ServiceMixManager builds. getComponents gathers POJO, binding and engine components from three
 * attributes of the admin service into ComponentInfo objects, and getComponent looks one up by
 * name and asks the admin service for its type. getComponentsStats reuses getComponents and then
 * reads every readable attribute of each component's statistics MBean. The start, stop, shutdown
 * and uninstall calls go to the admin commands service by component name and return its String
 * reply. Each attribute read and each operation is a remote JMX call through the inherited
 * helpers.
 */
package org.elrora.webconsole.servicemix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class ComponentsManager extends AbstractServiceMixManager
{
    public ComponentsManager(ServiceMixManager serviceMixManager)
    {
        super(serviceMixManager);
    }

    public List getComponents() throws Exception
    {
        ObjectName adminServiceName = getAdminServiceObjectName();

        // These are three separate remote reads, so the arrays can disagree if components are
        // installed or removed between them.
        ObjectName[] bindings = (ObjectName[])getAttribute(adminServiceName, "BindingComponents");
        ObjectName[] engines = (ObjectName[])getAttribute(adminServiceName, "EngineComponents");
        ObjectName[] pojos = (ObjectName[])getAttribute(adminServiceName, "PojoComponents");

        // Components are compared by name, so duplicates are dropped
        Set components = new HashSet();
        // HashSet.add keeps the element already present, and POJOs are added first, then bindings,
        // then engines. A name that appears in more than one array therefore keeps its earliest
        // type; for example, a name listed as both POJO and binding stays SERVICEMIX_POJO.
        for (int i = 0; i < pojos.length; ++i)
        {
            ObjectName pojo = pojos[i];
            String componentName = (String)getAttribute(pojo, "name");
            String componentState = (String)getAttribute(pojo, "currentState");
            // The action list depends only on the type, so the same lookup repeats for each
            // component of that type.
            String[] actions = getComponentOperations(ComponentInfo.SERVICEMIX_POJO);
            ComponentInfo componentInfo = new ComponentInfo(pojo, ComponentInfo.SERVICEMIX_POJO, componentName, componentState, actions);
            components.add(componentInfo);
        }
        for (int i = 0; i < bindings.length; ++i)
        {
            ObjectName binding = bindings[i];
            String componentName = (String)getAttribute(binding, "name");
            String componentState = (String)getAttribute(binding, "currentState");
            String[] actions = getComponentOperations(ComponentInfo.BINDING_COMPONENT);
            ComponentInfo componentInfo = new ComponentInfo(binding, ComponentInfo.BINDING_COMPONENT, componentName, componentState, actions);
            components.add(componentInfo);
        }
        for (int i = 0; i < engines.length; ++i)
        {
            ObjectName engine = engines[i];
            String componentName = (String)getAttribute(engine, "name");
            String componentState = (String)getAttribute(engine, "currentState");
            String[] actions = getComponentOperations(ComponentInfo.SERVICE_ENGINE);
            ComponentInfo componentInfo = new ComponentInfo(engine, ComponentInfo.SERVICE_ENGINE, componentName, componentState, actions);
            components.add(componentInfo);
        }

        // The list follows HashSet iteration order, not the order of the MBean arrays.
        return new ArrayList(components);
    }

    public ComponentInfo getComponent(String componentName) throws Exception
    {
        ObjectName adminServiceName = getAdminServiceObjectName();

        // The admin service resolves the name to the component's MBean, and that MBean's own name
        // attribute is the one used in the result.
        ObjectName componentObjectName = (ObjectName)invoke(adminServiceName, "getComponentByName", new Object[]{componentName}, new String[]{String.class.getName()});
        String componentNameRead = (String)getAttribute(componentObjectName, "name");
        String componentState = (String)getAttribute(componentObjectName, "currentState");

        // POJO is the fallback when neither check below answers true.
        String componentType = ComponentInfo.SERVICEMIX_POJO;
        Boolean isBindingComponent = (Boolean)invoke(adminServiceName, "isBinding", new Object[]{componentName}, new String[]{String.class.getName()});
        if (isBindingComponent) componentType = ComponentInfo.BINDING_COMPONENT;
        // Checked after isBinding, so if both answered true the component would be typed as a
        // service engine.
        Boolean isServiceEngine = (Boolean)invoke(adminServiceName, "isEngine", new Object[]{componentName}, new String[]{String.class.getName()});
        if (isServiceEngine) componentType = ComponentInfo.SERVICE_ENGINE;
        String[] actions = getComponentOperations(componentType);
        return new ComponentInfo(componentObjectName, componentType, componentNameRead, componentState, actions);
    }

    public List getComponentsStats() throws Exception
    {
        List result = new ArrayList();

        // Fetched once for the whole loop, while getComponents and the helpers make their own
        // connection requests.
        MBeanServerConnection connection = getJMXManager().getMBeanServerConnection();

        String statsAttributeName = "StatsMBeanName";
        List components = getComponents();
        for (int i = 0; i < components.size(); ++i)
        {
            ComponentInfo componentInfo = (ComponentInfo)components.get(i);
            ObjectName componentObjectName = componentInfo.getObjectName();

            // Components without a StatsMBeanName attribute, or with a null value for it, are left
            // out, so the result can be shorter than the component list.
            if (hasAttribute(componentObjectName, statsAttributeName))
            {
                ObjectName statsObjectName = (ObjectName)getAttribute(componentObjectName, statsAttributeName);
                if (statsObjectName != null)
                {
                    MBeanInfo statsInfo = connection.getMBeanInfo(statsObjectName);
                    MBeanAttributeInfo[] statsAttributes = statsInfo.getAttributes();
                    Map stats = new HashMap();
                    for (int j = 0; j < statsAttributes.length; ++j)
                    {
                        MBeanAttributeInfo attribute = statsAttributes[j];
                        // Write-only attributes are skipped, and each readable one costs a further
                        // remote call.
                        if (attribute.isReadable()) stats.put(attribute.getName(), connection.getAttribute(statsObjectName, attribute.getName()));
                    }
                    ComponentStatsInfo componentStats = new ComponentStatsInfo(componentInfo.getName(), null, stats);
                    result.add(componentStats);
                }
            }
        }

        return result;
    }

    public String start(ObjectName objectName, String componentName) throws Exception
    {
        ObjectName adminCommandsServiceName = getAdminCommandsServiceObjectName();
        // The component name goes as the single String argument of startComponent, and the
        // service's String reply is returned unchanged; stop, shutdown and uninstall below follow
        // the same pattern.
        return (String)invoke(adminCommandsServiceName, "startComponent", new Object[]{componentName}, new String[]{String.class.getName()});
    }

    public String stop(ObjectName objectName, String componentName) throws Exception
    {
        ObjectName adminCommandsServiceName = getAdminCommandsServiceObjectName();
        return (String)invoke(adminCommandsServiceName, "stopComponent", new Object[]{componentName}, new String[]{String.class.getName()});
    }

    public String shutdown(ObjectName objectName, String componentName) throws Exception
    {
        ObjectName adminCommandsServiceName = getAdminCommandsServiceObjectName();
        return (String)invoke(adminCommandsServiceName, "shutdownComponent", new Object[]{componentName}, new String[]{String.class.getName()});
    }

    public String uninstall(ObjectName objectName, String componentName) throws Exception
    {
        ObjectName adminCommandsServiceName = getAdminCommandsServiceObjectName();
        return (String)invoke(adminCommandsServiceName, "uninstallComponent", new Object[]{componentName}, new String[]{String.class.getName()});
    }
}
