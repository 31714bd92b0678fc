/*
 * Describes one deployment by name, status and a descriptor string. Like ComponentInfo, it offers
 * its actions through the inherited filterActions with the current status, but it has no MBean
 * name and no name-based equality.
 */
package org.elrora.webconsole.servicemix;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DeploymentInfo extends AbstractServiceMixInfo
{
    private final String name;
    private final String status;
    private List actions;
    private final String descriptor;

    public DeploymentInfo(String name, String status, String[] actions, String descriptor)
    {
        this.name = name;
        this.status = status;
        // A null array becomes the shared immutable empty list; otherwise the list is a fixed-size
        // view over the passed array.
        this.actions = actions == null ? Collections.EMPTY_LIST : Arrays.asList(actions);
        this.descriptor = descriptor;
    }

    public String getName()
    {
        return name;
    }

    public String getStatus()
    {
        return status;
    }

    public String getDescriptor()
    {
        return descriptor;
    }

    public List getActions()
    {
        return filterActions(actions, getStatus());
    }
}
