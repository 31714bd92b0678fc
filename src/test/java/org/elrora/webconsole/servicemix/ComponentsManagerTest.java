/*
 * Tests ComponentsManager and SystemServicesManager against the shared ServiceMix host. Before any
 * test runs, two trace components, an engine echo-engine and a binding echo-binding, are
 * installed. Each is written as a generated package to a temp file, and the UploadManager installs
 * it from its file URL. The lifecycle test installs a third component of its own, so it can walk
 * it through start, stop, shutdown and uninstall without touching the others. The pojo
 * #SubscriptionManager# needs no install here.
 */
package org.elrora.webconsole.servicemix;

import static org.elrora.webconsole.servicemix.ConsoleTestSupport.componentPackage;
import static org.elrora.webconsole.servicemix.ConsoleTestSupport.published;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.management.ObjectName;

import org.elrora.util.store.StoreItem;
import org.junit.BeforeClass;
import org.junit.Test;

public class ComponentsManagerTest
{
    private static ComponentsManager manager;

    @BeforeClass
    public static void installComponents() throws Exception
    {
        manager = (ComponentsManager)published("componentsManager");
        install(componentPackage("service-engine", "echo-engine"));
        install(componentPackage("binding-component", "echo-binding"));
    }

    /**
     * The StoreItem name is used only for logging; ServiceMix reads the package itself from the
     * file URL.
     */
    private static void install(byte[] jbiPackage) throws Exception
    {
        File file = File.createTempFile("component", ".zip");
        file.deleteOnExit();
        Files.write(file.toPath(), jbiPackage);
        String answer = ((UploadManager)published("uploadManager")).upload(new StoreItem(file.getName()), file.toURI().toString());
        // The jbi-task answer serves as the assertion message, so a failed install shows
        // ServiceMix's reason.
        assertTrue(answer, answer.contains("SUCCESS"));
    }

    /**
     * Searches the full list in order and returns null when no component has the name, which the
     * uninstall check relies on.
     */
    private static ComponentInfo find(String name) throws Exception
    {
        List components = manager.getComponents();
        for (int i = 0; i < components.size(); ++i)
        {
            ComponentInfo component = (ComponentInfo)components.get(i);
            if (component.getName().equals(name)) return component;
        }
        return null;
    }

    /**
     * Returns action names in the order ComponentInfo gives them, and the tests compare them as
     * ordered lists.
     */
    private static List actionNames(ComponentInfo component)
    {
        List names = new ArrayList();
        for (int i = 0; i < component.getActions().size(); ++i) names.add(((ActionInfo)component.getActions().get(i)).getActionName());
        return names;
    }

    @Test
    public void listsEachComponentOnceWithItsTypeAndActions() throws Exception
    {
        List names = new ArrayList();
        List components = manager.getComponents();
        for (int i = 0; i < components.size(); ++i) names.add(((ComponentInfo)components.get(i)).getName());
        // Each name must appear exactly once, so no component is listed twice.
        assertEquals(1, Collections.frequency(names, "#SubscriptionManager#"));
        assertEquals(1, Collections.frequency(names, "echo-engine"));
        assertEquals(1, Collections.frequency(names, "echo-binding"));
        ComponentInfo pojo = find("#SubscriptionManager#");
        assertEquals(ComponentInfo.SERVICEMIX_POJO, pojo.getType());
        assertEquals("Started", pojo.getStatus());
        assertEquals(Arrays.asList(new String[]{"stop"}), actionNames(pojo));
        assertTrue(find("echo-engine").isServiceEngine());
        assertTrue(find("echo-binding").isBindingComponent());
    }

    @Test
    public void readsOneComponent() throws Exception
    {
        assertEquals(ComponentInfo.SERVICE_ENGINE, manager.getComponent("echo-engine").getType());
        assertEquals(ComponentInfo.BINDING_COMPONENT, manager.getComponent("echo-binding").getType());
        ComponentInfo pojo = manager.getComponent("#SubscriptionManager#");
        assertEquals(ComponentInfo.SERVICEMIX_POJO, pojo.getType());
        assertEquals(pojo.getObjectName(), find("#SubscriptionManager#").getObjectName());
    }

    @Test
    public void componentsWithoutStatisticsGiveNone() throws Exception
    {
        // None of the host's components report statistics, so the result is an empty list rather
        // than null.
        assertTrue(manager.getComponentsStats().isEmpty());
    }

    @Test
    public void lifecycleChangesTheStateInServiceMix() throws Exception
    {
        install(componentPackage("service-engine", "echo-lifecycle"));
        ComponentInfo component = manager.getComponent("echo-lifecycle");
        // Each lifecycle call returns a jbi-task answer that must contain SUCCESS. The next lookup
        // then shows the actions the new state allows: started offers stop; stopped offers start
        // and shutDown; shut down offers start and unInstall.
        assertTrue(manager.start(component.getObjectName(), "echo-lifecycle").contains("SUCCESS"));
        assertEquals(Arrays.asList(new String[]{"stop"}), actionNames(manager.getComponent("echo-lifecycle")));
        assertTrue(manager.stop(component.getObjectName(), "echo-lifecycle").contains("SUCCESS"));
        assertEquals(Arrays.asList(new String[]{"start", "shutDown"}), actionNames(manager.getComponent("echo-lifecycle")));
        assertTrue(manager.shutdown(component.getObjectName(), "echo-lifecycle").contains("SUCCESS"));
        assertEquals("Shutdown", manager.getComponent("echo-lifecycle").getStatus());
        assertEquals(Arrays.asList(new String[]{"start", "unInstall"}), actionNames(manager.getComponent("echo-lifecycle")));
        assertTrue(manager.uninstall(component.getObjectName(), "echo-lifecycle").contains("SUCCESS"));
        // After uninstall, the component is gone from the list.
        assertNull(find("echo-lifecycle"));
    }

    @Test
    public void invokesALifecycleOperationOnASystemService() throws Exception
    {
        SystemServicesManager systemServices = (SystemServicesManager)published("systemServicesManager");
        // The AutoDeploymentService system MBean, addressed by its full ServiceMix object name.
        ObjectName service = ObjectName.getInstance("org.apache.servicemix:ContainerName=ServiceMix,Type=SystemService,Name=AutoDeploymentService");
        JMXManager jmxManager = (JMXManager)published("jmxManager");
        // The operation is invoked through SystemServicesManager but verified by reading
        // currentState directly from the jmxManager's connection.
        systemServices.invoke(service, "stop");
        assertEquals("Stopped", jmxManager.getMBeanServerConnection().getAttribute(service, "currentState"));
        // Started again so that later tests find the service running.
        systemServices.invoke(service, "start");
        assertEquals("Started", jmxManager.getMBeanServerConnection().getAttribute(service, "currentState"));
        assertTrue(systemServices.hasAttribute(service, "currentState"));
        // hasAttribute gives false, not an exception, for a name the MBean lacks.
        assertFalse(systemServices.hasAttribute(service, "NoSuchAttribute"));
    }
}
