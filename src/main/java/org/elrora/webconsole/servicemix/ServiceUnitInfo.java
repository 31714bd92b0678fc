/*
 * Immutable holder for a service unit's name.
 */
package org.elrora.webconsole.servicemix;

public class ServiceUnitInfo
{
    private final String name;

    public ServiceUnitInfo(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
