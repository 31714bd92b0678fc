/*
 * Stand-in for a portal: starts the console's web application in Jetty, builds its upload portlet
 * from WEB-INF/portlet.xml on the portlet mocks of spring-test, and does the portal's part of an
 * action and a render. Its main posts each package file named on the command line and prints each
 * rendered view.
 */
package portal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Locale;
import java.util.PropertyResourceBundle;

import javax.portlet.GenericPortlet;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PortalExample
{
    private static final String WEBAPP = "src/main/webapp";

    private final Server server;
    private final WebAppContext console;
    private final MockPortletContext portletContext = new MockPortletContext();
    private final MockPortletSession session = new MockPortletSession(portletContext);
    private final GenericPortlet portlet;

    public static void main(String[] args) throws Exception
    {
        PortalExample portal = new PortalExample(8081, null);
        try
        {
            System.out.println(portal.render());
            for (int i = 0; i < args.length; ++i)
            {
                File file = new File(args[i]);
                System.out.println("== " + file);
                System.out.println(portal.post(file.getName(), Files.readAllBytes(file.toPath())));
            }
        }
        finally
        {
            portal.stop();
        }
    }

    /**
     * Starts the console at /console on port (0: any free port). A jmxServiceURL other than null
     * takes the place of the one in web.xml.
     */
    public PortalExample(int port, String jmxServiceURL) throws Exception
    {
        server = new Server(port);
        console = new WebAppContext(WEBAPP, "/console");
        console.setParentLoaderPriority(true);
        console.setThrowUnavailableOnStartupException(true);
        if (jmxServiceURL != null)
        {
            File override = File.createTempFile("override-web", ".xml");
            override.deleteOnExit();
            Files.write(override.toPath(), ("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\"><context-param>"
                + "<param-name>serviceMixJMXServiceURL</param-name><param-value>" + jmxServiceURL + "</param-value>"
                + "</context-param></web-app>").getBytes("UTF-8"));
            console.setOverrideDescriptor(override.getPath());
        }
        server.setHandler(console);
        try
        {
            server.start();
        }
        catch (Exception x)
        {
            server.stop();
            throw x;
        }

        // The portlet context of a portlet application holds what its servlet context holds.
        ServletContext servletContext = console.getServletContext();
        for (Enumeration names = servletContext.getAttributeNames(); names.hasMoreElements();)
        {
            String name = (String)names.nextElement();
            portletContext.setAttribute(name, servletContext.getAttribute(name));
        }
        Document portletXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(WEBAPP, "WEB-INF/portlet.xml"));
        MockPortletConfig config = new MockPortletConfig(portletContext, text(portletXML.getDocumentElement(), "portlet-name"));
        // The title of portlet-info, as a portal hands it to the portlet
        config.setResourceBundle(Locale.ENGLISH, new PropertyResourceBundle(new StringReader("javax.portlet.title=" + text(portletXML.getDocumentElement(), "title"))));
        NodeList initParams = portletXML.getElementsByTagName("init-param");
        for (int i = 0; i < initParams.getLength(); ++i)
        {
            Element initParam = (Element)initParams.item(i);
            config.addInitParameter(text(initParam, "name"), text(initParam, "value"));
        }
        portlet = (GenericPortlet)Class.forName(text(portletXML.getDocumentElement(), "portlet-class")).newInstance();
        portlet.init(config);
    }

    private static String text(Element element, String tagName)
    {
        return element.getElementsByTagName(tagName).item(0).getTextContent().trim();
    }

    public WebAppContext getConsole()
    {
        return console;
    }

    /**
     * Posts the upload form with one file (an empty name and content: no file chosen) to the
     * portlet's action, as the form's action URL does, and renders the portlet after.
     */
    public String post(String fileName, byte[] content) throws Exception
    {
        String boundary = "portal-" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"package\"; filename=\"" + fileName
            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

        MockActionRequest request = new MockActionRequest();
        request.setSession(session);
        request.setServerPort(((ServerConnector)server.getConnectors()[0]).getLocalPort());
        request.setContextPath(console.getContextPath());
        request.setParameter("command", "uploadpackage");
        request.setContentType("multipart/form-data; boundary=" + boundary);
        request.setContent(body.toByteArray());
        portlet.processAction(request, new MockActionResponse());
        return render();
    }

    public String render() throws Exception
    {
        MockRenderRequest request = new MockRenderRequest();
        request.setSession(session);
        MockRenderResponse response = new MockRenderResponse();
        portlet.render(request, response);
        return response.getContentAsString();
    }

    public void stop() throws Exception
    {
        server.stop();
    }
}
