/*
 * Carries one subscriber's values as its creator read them: the broker it belongs to, its MBean
 * name, and its name, client ID, destination kind, subscription kind, active flag and destination
 * name. Every field is final and set once by the constructor, and the getters return them
 * unchanged.
 */
package org.elrora.webconsole.servicemix;

import javax.management.ObjectName;

/**
 * Immutable holder for a subscriber's MBean name and what the broker tells of it. destinationType
 * is "topic" or "queue", type is "normal", "temporary" or "durable".
 */
public class SubscriberInfo
{
    private final BrokerInfo broker;
    /**
     * The key for looking this subscriber up again through the manager's getSubscriber.
     */
    private final ObjectName objectName;
    private final String name;
    private final String clientId;
    private final String destinationType;
    private final String type;
    private final boolean active;
    private final String destinationName;

    public SubscriberInfo(BrokerInfo broker, ObjectName objectName, String name, String clientId, String destinationType, String type, boolean active, String destinationName)
    {
        this.broker = broker;
        this.objectName = objectName;
        this.name = name;
        this.clientId = clientId;
        this.destinationType = destinationType;
        this.type = type;
        this.active = active;
        this.destinationName = destinationName;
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

    public String getClientId()
    {
        return clientId;
    }

    public String getDestinationType()
    {
        return destinationType;
    }

    public String getType()
    {
        return type;
    }

    public boolean isActive()
    {
        return active;
    }

    public String getDestinationName()
    {
        return destinationName;
    }
}
