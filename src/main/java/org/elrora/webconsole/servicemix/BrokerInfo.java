/*
 * Immutable value holding one message broker's JMX ObjectName together with its name and
 * identifier, exactly as given by whoever constructs it.
 */
package org.elrora.webconsole.servicemix;

import javax.management.ObjectName;

public class BrokerInfo
{
    private final ObjectName objectName;
    private final String name;
    private final String identifier;

    public BrokerInfo(ObjectName objectName, String name, String identifier)
    {
        this.objectName = objectName;
        this.name = name;
        this.identifier = identifier;
    }

    public ObjectName getObjectName()
    {
        return objectName;
    }

    public String getName()
    {
        return name;
    }

    public String getIdentifier()
    {
        return identifier;
    }
}
