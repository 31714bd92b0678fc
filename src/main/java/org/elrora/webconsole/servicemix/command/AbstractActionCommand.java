package org.elrora.webconsole.servicemix.command;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A command run from a portlet action. The messages it gathers are for the view to show.
 */
public abstract class AbstractActionCommand
{
	private final List commandMessages = new ArrayList();

	/**
	 * Returns the name of the view to show next.
	 */
	public String execute() throws Exception
	{
		return doExecute();
	}

	protected abstract String doExecute() throws Exception;

	protected void addCommandMessage(String message)
	{
		commandMessages.add(message);
	}

	public List getCommandMessages()
	{
		return commandMessages;
	}

	/**
	 * Gives the task-result of a jbi-task answer (SUCCESS or FAILED) followed by its messages,
	 * such as "SUCCESS: Shared library installed".
	 */
	protected String parseJBIMessage(String jbiTaskXML) throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(jbiTaskXML.getBytes("UTF-8")));
		StringBuffer message = new StringBuffer(document.getElementsByTagName("task-result").item(0).getTextContent()).append(":");
		NodeList texts = document.getElementsByTagName("loc-message");
		for (int i = 0; i < texts.getLength(); ++i)
		{
			message.append(" ").append(texts.item(i).getTextContent());
		}
		return message.toString();
	}
}
