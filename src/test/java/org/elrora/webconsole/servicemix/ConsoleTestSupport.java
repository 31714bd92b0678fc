package org.elrora.webconsole.servicemix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.jbi.component.Bootstrap;
import javax.jbi.component.InstallationContext;
import javax.management.ObjectName;

import host.ServiceMixHost;
import portal.PortalExample;

/**
 * Starts the ServiceMix host of stubs/ on a free port and the console against it, once for all
 * the tests of the JVM.
 */
public class ConsoleTestSupport
{
    private static PortalExample portal;

    public static synchronized PortalExample getPortal() throws Exception
    {
        if (portal == null)
        {
            File rootDir = Files.createTempDirectory("servicemix").toFile();
            portal = new PortalExample(0, ServiceMixHost.start(freePort(), rootDir).toString());
        }
        return portal;
    }

    /**
     * What the started web application published under name.
     */
    public static Object published(String name) throws Exception
    {
        return getPortal().getConsole().getServletContext().getAttribute(name);
    }

    public static int freePort() throws IOException
    {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * A JBI package holding only META-INF/jbi.xml around the given descriptor.
     */
    public static byte[] jbiPackage(String descriptor) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("META-INF/jbi.xml"));
        zip.write(("<jbi xmlns=\"http://java.sun.com/xml/ns/jbi\" version=\"1.0\">" + descriptor + "</jbi>").getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    public static byte[] sharedLibraryPackage(String name) throws IOException
    {
        return jbiPackage("<shared-library><identification><name>" + name + "</name><description/></identification>"
            + "<shared-library-class-path><path-element>lib.jar</path-element></shared-library-class-path></shared-library>");
    }

    /**
     * type is service-engine or binding-component. The component is ServiceMix's own trace
     * component, installed through the Bootstrap below.
     */
    public static byte[] componentPackage(String type, String name) throws IOException
    {
        return jbiPackage("<component type=\"" + type + "\"><identification><name>" + name + "</name><description/></identification>"
            + "<component-class-name>org.apache.servicemix.components.util.TraceComponent</component-class-name>"
            + "<component-class-path><path-element>.</path-element></component-class-path>"
            + "<bootstrap-class-name>" + NoBootstrap.class.getName() + "</bootstrap-class-name>"
            + "<bootstrap-class-path><path-element>.</path-element></bootstrap-class-path></component>");
    }

    /**
     * A component installed from a package of componentPackage needs nothing done to install it.
     */
    public static class NoBootstrap implements Bootstrap
    {
        public void init(InstallationContext installContext)
        {
        }

        public void cleanUp()
        {
        }

        public ObjectName getExtensionMBeanName()
        {
            return null;
        }

        public void onInstall()
        {
        }

        public void onUninstall()
        {
        }
    }
}
