/*
 * Describes one installed component as read over JMX: its MBean name, one of three type strings,
 * its name, its current state and the operations it offers. Equality and hash code use the name
 * alone, which is what lets ComponentsManager collapse duplicates in a set. The action list is
 * passed through the inherited filterActions together with the current status each time it is
 * handed out.
 */
package org.elrora.webconsole.servicemix;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.management.ObjectName;

public class ComponentInfo extends AbstractServiceMixInfo
{
    public static final String BINDING_COMPONENT = "component.type.binding.component";
    public static final String SERVICE_ENGINE = "component.type.service.engine";
    public static final String SERVICEMIX_POJO = "component.type.servicemix.pojo";

    private ObjectName objectName;
    private String type;
    private String name;
    private String status;
    private List actions;

    public ComponentInfo(ObjectName objectName, String type, String name, String status, String[] actions)
    {
        this.objectName = objectName;
        this.type = type;
        this.name = name;
        this.status = status;
        // Arrays.asList gives a fixed-size list backed by the passed array; a null array becomes
        // the shared immutable empty list.
        this.actions = actions == null ? Collections.EMPTY_LIST : Arrays.asList(actions);
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComponentInfo that = (ComponentInfo)o;

        // Only the name takes part, so two components with different types or states but the same
        // name are equal; a null name would throw here and in hashCode.
        if (!name.equals(that.name)) return false;

        return true;
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public ObjectName getObjectName()
    {
        return objectName;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getStatus()
    {
        return status;
    }

    public List getActions()
    {
        return filterActions(actions, getStatus());
    }

    public boolean isBindingComponent()
    {
        return BINDING_COMPONENT.equals(getType());
    }

    public boolean isServiceEngine()
    {
        return SERVICE_ENGINE.equals(getType());
    }
}
