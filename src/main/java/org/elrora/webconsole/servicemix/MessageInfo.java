/*
 * Turns a JMX CompositeData message into a sorted list of its item names and a map from each name
 * to its value, both filled once in the constructor. It adds shortcuts for the Text and
 * JMSMessageID items.
 */
package org.elrora.webconsole.servicemix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.openmbean.CompositeData;

public abstract class MessageInfo
{
    private final List propertiesNames = new ArrayList();
    private final Map propertiesValues = new HashMap();

    protected MessageInfo(CompositeData message)
    {
        // Item names come from the composite type, so every declared item is in the map, possibly
        // with a null value.
        propertiesNames.addAll(message.getCompositeType().keySet());
        Collections.sort(propertiesNames);
        for (int i = 0; i < propertiesNames.size(); ++i)
        {
            String name = (String)propertiesNames.get(i);
            propertiesValues.put(name, message.get(name));
        }
    }

    public List getPropertiesNames()
    {
        return propertiesNames;
    }

    public Map getPropertiesValues()
    {
        return propertiesValues;
    }

    public String getText()
    {
        // Returns null when the message type has no Text item, because the lookup goes to the
        // HashMap, not to the CompositeData; a non-String value throws ClassCastException.
        return (String)getPropertiesValues().get("Text");
    }

    public String getJMSMessageID()
    {
        return (String)getPropertiesValues().get("JMSMessageID");
    }
}
