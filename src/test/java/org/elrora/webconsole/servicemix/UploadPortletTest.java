package org.elrora.webconsole.servicemix;

import static org.elrora.webconsole.servicemix.ConsoleTestSupport.componentPackage;
import static org.elrora.webconsole.servicemix.ConsoleTestSupport.getPortal;
import static org.elrora.webconsole.servicemix.ConsoleTestSupport.published;
import static org.elrora.webconsole.servicemix.ConsoleTestSupport.sharedLibraryPackage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.management.ObjectName;
import javax.portlet.PortletException;
import javax.servlet.ServletContext;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

import portal.PortalExample;

public class UploadPortletTest
{
    @Test
    public void uploadsPackagesThroughThePortlet() throws Exception
    {
        PortalExample portal = getPortal();
        File store = new File((File)portal.getConsole().getServletContext().getAttribute(ServletContext.TEMPDIR), "jbipackages");

        assertTrue(portal.post("library.zip", sharedLibraryPackage("upload-library")).contains("<p>SUCCESS:"));
        ObjectName library = ObjectName.getInstance("org.apache.servicemix:ContainerName=ServiceMix,Type=SharedLibrary,Name=upload-library");
        assertTrue(((JMXManager)published("jmxManager")).getMBeanServerConnection().isRegistered(library));
        assertTrue(portal.post("engine.zip", componentPackage("service-engine", "upload-engine")).contains("<p>SUCCESS:"));
        assertEquals(ComponentInfo.SERVICE_ENGINE, ((ComponentsManager)published("componentsManager")).getComponent("upload-engine").getType());
        assertTrue(portal.post("junk.zip", "not a zip".getBytes("UTF-8")).contains("<p>FAILED:"));
        // Taken after the uploads above so later checks can show that rejected uploads store
        // nothing more.
        int stored = store.list().length;

        // With no file chosen, the render carries no result message at all.
        assertFalse(portal.post("", new byte[0]).contains("<p>"));
        try
        {
            // For this size the action must throw rather than render a FAILED message.
            portal.post("large.zip", new byte[5000001]);
            fail("A package over maxUploadBytes was taken");
        }
        catch (PortletException x)
        {
        }
        assertEquals(stored, store.list().length);

        // A store that fails leaves no disk copy of the upload behind.
        File tempdir = store.getParentFile();
        File aside = new File(tempdir, "jbipackages.aside");
        int temporary = tempdir.list().length;
        // Moving the store away makes storing fail; the finally block puts it back so later steps
        // find it.
        assertTrue(store.renameTo(aside));
        try
        {
            portal.post("engine.zip", new byte[3000]);
            fail("A package was taken with no store");
        }
        catch (PortletException x)
        {
        }
        finally
        {
            aside.renameTo(store);
        }
        assertEquals(temporary, tempdir.list().length);

        int port = ((ServerConnector)portal.getConsole().getServer().getConnectors()[0]).getLocalPort();
        // Appending x to a stored name gives a name with no stored file, so the download must
        // answer 404.
        URL unknown = new URL("http://localhost:" + port + "/console/store?command=downloadresource&resourceName=" + store.list()[0] + "x");
        assertEquals(404, ((HttpURLConnection)unknown.openConnection()).getResponseCode());
    }
}
