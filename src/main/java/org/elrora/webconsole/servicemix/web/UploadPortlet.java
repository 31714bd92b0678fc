/*
 * Lets a user post a JBI package from a portlet page and shows the outcome. processAction builds a
 * fresh UploadPackage for each uploadpackage action and hands it the request, the response, the
 * shared jbiStore and uploadManager, and the portlet's storePath and maxUploadBytes settings. It
 * runs the command and saves the command's messages in the portlet session. doView reads those
 * messages back and prints them above a multipart upload form whose action carries the same
 * command.
 */
package org.elrora.webconsole.servicemix.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.elrora.util.store.Store;
import org.elrora.webconsole.servicemix.UploadManager;
import org.elrora.webconsole.servicemix.command.UploadPackage;

/**
 * Uploads JBI packages into ServiceMix. Its action runs UploadPackage with the jbiStore and
 * uploadManager of the web application; its view shows the messages of the last action and the
 * upload form.
 */
public class UploadPortlet extends GenericPortlet
{
    public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException
    {
        // Any other command leaves the messages from the previous action in the session untouched.
        if (!"uploadpackage".equals(request.getParameter("command"))) return;

        PortletContext context = getPortletContext();
        UploadPackage command = new UploadPackage();
        command.setActionRequest(request);
        command.setActionResponse(response);
        command.setStore((Store)context.getAttribute("jbiStore"));
        command.setUploadManager((UploadManager)context.getAttribute("uploadManager"));
        command.setStorePath(getInitParameter("storePath"));
        // A missing or non-numeric maxUploadBytes init parameter throws NumberFormatException
        // here, before the command runs.
        command.setMaxUploadBytes(Long.parseLong(getInitParameter("maxUploadBytes")));
        try
        {
            command.execute();
        }
        catch (Exception x)
        {
            throw new PortletException(x);
        }
        // Reached only when execute succeeded, so a failed command leaves the earlier messages in
        // the session.
        request.getPortletSession().setAttribute("commandMessages", command.getCommandMessages());
    }

    protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException
    {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        List messages = (List)request.getPortletSession().getAttribute("commandMessages");
        for (int i = 0; messages != null && i < messages.size(); ++i)
        {
            out.println("<p>" + messages.get(i) + "</p>");
        }
        PortletURL action = response.createActionURL();
        action.setParameter("command", "uploadpackage");
        out.println("<form method=\"post\" enctype=\"multipart/form-data\" action=\"" + action + "\">");
        out.println("<input type=\"file\" name=\"package\"/> <input type=\"submit\" value=\"Upload\"/>");
        out.println("</form>");
    }
}
