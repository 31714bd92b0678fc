package org.elrora.webconsole.servicemix;

import javax.management.openmbean.CompositeData;

/**
 * A message's properties, paired with the durable subscriber it was read from.
 */
public class SubscriberMessageInfo extends MessageInfo
{
    private final SubscriberInfo subscriberInfo;

    public SubscriberMessageInfo(SubscriberInfo subscriberInfo, CompositeData message)
    {
        super(message);
        this.subscriberInfo = subscriberInfo;
    }

    public SubscriberInfo getSubscriber()
    {
        return subscriberInfo;
    }
}
