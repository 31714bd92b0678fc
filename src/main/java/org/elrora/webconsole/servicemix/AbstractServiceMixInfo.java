/*
 * Maps a status string and a list of permitted operation names to the actions valid in that
 * status, each flagged for confirmation. Any status other than Started, Stopped or Shutdown yields
 * an empty list.
 */
package org.elrora.webconsole.servicemix;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractServiceMixInfo
{
    protected List filterActions(List actions, String status)
    {
        List result = new ArrayList();
        if ("Started".equals(status))
        {
            if (actions.contains("stop")) result.add(new ActionInfo("stop", false));
        }
        else if ("Stopped".equals(status))
        {
            if (actions.contains("start")) result.add(new ActionInfo("start", false));
            // Confirmation is needed here only when unInstall is absent from actions.
            if (actions.contains("shutDown")) result.add(new ActionInfo("shutDown", !actions.contains("unInstall")));
        }
        else if ("Shutdown".equals(status))
        {
            if (actions.contains("start")) result.add(new ActionInfo("start", false));
            if (actions.contains("unInstall")) result.add(new ActionInfo("unInstall", true));
        }
        return result;
    }
}
