/*
 * Adds the destination a message was read from to the property view that MessageInfo builds from
 * the message's CompositeData.
 */
package org.elrora.webconsole.servicemix;

import javax.management.openmbean.CompositeData;

public class DestinationMessageInfo extends MessageInfo
{
    private final DestinationInfo destinationInfo;

    public DestinationMessageInfo(DestinationInfo destinationInfo, CompositeData message)
    {
        super(message);
        this.destinationInfo = destinationInfo;
    }

    public DestinationInfo getDestination()
    {
        return destinationInfo;
    }
}
