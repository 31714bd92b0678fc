package org.elrora.web.command.portlet;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

/**
 * A command that is handed the portlet action it runs in.
 */
public interface PortletProcessingAware
{
    void setActionRequest(ActionRequest actionRequest);

    void setActionResponse(ActionResponse actionResponse);
}
