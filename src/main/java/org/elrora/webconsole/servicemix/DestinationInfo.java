/*
 * Describes one destination on a broker: its owning BrokerInfo, ObjectName, name and a map of
 * properties. The property names are sorted once at construction so that views can list them in a
 * stable order.
 */
package org.elrora.webconsole.servicemix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

public class DestinationInfo
{
    private final BrokerInfo broker;
    private final ObjectName objectName;
    private final String name;
    private final Map properties;
    private final List propertiesNames = new ArrayList();

    public DestinationInfo(BrokerInfo broker, ObjectName objectName, String name, Map properties)
    {
        this.broker = broker;
        this.objectName = objectName;
        this.name = name;
        this.properties = properties;
        // The keys are copied now, so keys added to the map later are not in this list; a null map
        // throws here.
        propertiesNames.addAll(properties.keySet());
        // Natural ordering requires the keys to be mutually comparable, such as all Strings, or
        // the sort throws ClassCastException.
        Collections.sort(propertiesNames);
    }

    public BrokerInfo getBroker()
    {
        return broker;
    }

    public ObjectName getObjectName()
    {
        return objectName;
    }

    public String getName()
    {
        return name;
    }

    public List getPropertiesNames()
    {
        return propertiesNames;
    }

    public Map getPropertiesValues()
    {
        return properties;
    }
}
