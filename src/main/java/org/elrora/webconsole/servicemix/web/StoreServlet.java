/*
 * Serves a stored package over HTTP. doGet takes the jbiStore from the servlet context, reads the
 * named resource only for the downloadresource command, and streams it back as application/zip.
 */
package org.elrora.webconsole.servicemix.web;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.elrora.util.store.Store;

/**
 * Answers command=downloadresource&resourceName=NAME with the bytes of the package that the
 * jbiStore keeps under NAME. This is the URL UploadPackage hands to ServiceMix.
 */
public class StoreServlet extends HttpServlet
{
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        Store store = (Store)getServletContext().getAttribute("jbiStore");
        InputStream resource = null;
        if ("downloadresource".equals(request.getParameter("command"))) resource = store.read(request.getParameter("resourceName"));
        // A different command and a name the store never gave out both end here with a 404.
        if (resource == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        try
        {
            response.setContentType("application/zip");
            IOUtils.copy(resource, response.getOutputStream());
        }
        finally
        {
            // Closed whether or not the copy to the client succeeds.
            resource.close();
        }
    }
}
