package org.elrora.webconsole.servicemix;

/**
 * Controls the ServiceMix system services through the inherited invoke.
 */
public class SystemServicesManager extends AbstractServiceMixManager
{
    public SystemServicesManager(ServiceMixManager serviceMixManager)
    {
        super(serviceMixManager);
    }
}
