/*
 * Saves each non-empty file from a multipart portlet action request into a Store and hands the
 * stored item, with a URL for downloading it back, to an UploadManager. The request, store,
 * manager, store path and size limit come in through setters and must be set before doExecute
 * runs. Each manager reply is parsed and added as a command message.
 */
package org.elrora.webconsole.servicemix.command;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.portlet.PortletFileUpload;
import org.elrora.util.store.Store;
import org.elrora.util.store.StoreItem;
import org.elrora.web.command.portlet.PortletProcessingAware;
import org.elrora.webconsole.servicemix.UploadManager;

public class UploadPackage extends AbstractActionCommand implements PortletProcessingAware
{
	private ActionRequest actionRequest;
	private ActionResponse actionResponse;
	private Store store;
	private UploadManager uploadManager;
	private String storePath;
	private long maxUploadBytes;

	public void setActionRequest(ActionRequest actionRequest)
	{
		this.actionRequest = actionRequest;
	}

	public void setActionResponse(ActionResponse actionResponse)
	{
		this.actionResponse = actionResponse;
	}

	public void setStore(Store store)
	{
		this.store = store;
	}

	public void setUploadManager(UploadManager uploadManager)
	{
		this.uploadManager = uploadManager;
	}

	public void setMaxUploadBytes(long maxUploadBytes)
	{
		this.maxUploadBytes = maxUploadBytes;
	}

	public void setStorePath(String storePath)
	{
		this.storePath = storePath;
	}

	protected String doExecute() throws Exception
	{
		if (PortletFileUpload.isMultipartContent(actionRequest))
		{
			File tempStorage = (File)actionRequest.getPortletSession().getPortletContext().getAttribute("javax.servlet.context.tempdir");
			// Items of up to 2048 bytes stay in memory; larger ones spill to the container's temp
			// directory.
			DiskFileItemFactory factory = new DiskFileItemFactory(2 * 1024, tempStorage);
			PortletFileUpload uploader = new PortletFileUpload(factory);
			// The limit covers the whole request, so an oversized upload makes parseRequest throw
			// before any file is stored.
			uploader.setSizeMax(maxUploadBytes);
			List files = uploader.parseRequest(actionRequest);
			for (int i = 0; i < files.size(); ++i)
			{
				FileItem fileItem = (FileItem)files.get(i);
				// Form fields and empty file inputs are skipped and add no message.
				if (!fileItem.isFormField() && fileItem.getSize() > 0L)
				{
					InputStream stream = fileItem.getInputStream();
					StoreItem item;
					try
					{
						// If the write throws, the finally block still runs and the exception ends
						// the loop; files stored earlier stay stored.
						item = store.write(stream);
					}
					finally
					{
						stream.close();
						// Removes the disk copy, whether the store took the content or failed.
						fileItem.delete();
					}
					// Build the URL from which the stored package can be downloaded
					String scheme = actionRequest.getScheme();
					String serverName = actionRequest.getServerName();
					int serverPort = actionRequest.getServerPort();
					String contextPath = actionRequest.getContextPath();
					StringBuffer url = new StringBuffer();
					url.append(scheme).append("://");
					url.append(serverName).append(":").append(serverPort);
					url.append(contextPath).append(storePath);
					url.append("?command=").append(URLEncoder.encode("downloadresource", "UTF-8"));
					// Encoding keeps odd names from breaking the query, e.g. "a b&c.zip" becomes
					// "a+b%26c.zip".
					url.append("&resourceName=").append(URLEncoder.encode(item.getName(), "UTF-8"));

					// One manager call, and one message, per stored file.
					String responseXML = uploadManager.upload(item, url.toString());
					addCommandMessage(parseJBIMessage(responseXML));
				}
			}
		}
		// Non-multipart requests also return "none", having done nothing.
		return "none";
	}
}
