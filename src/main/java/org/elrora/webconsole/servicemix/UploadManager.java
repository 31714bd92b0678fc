package org.elrora.webconsole.servicemix;

import javax.management.MBeanException;

import org.elrora.util.store.StoreItem;

/**
 * Installs stored JBI packages through the admin-commands MBean.
 */
public class UploadManager extends AbstractServiceMixManager
{
    public UploadManager(ServiceMixManager serviceMixManager)
    {
        super(serviceMixManager);
    }

    /**
     * ServiceMix downloads the package from url itself. Returns its jbi-task answer; a failed task
     * comes as the message of the exception it throws, and is returned the same way.
     */
    public String upload(StoreItem item, String url) throws Exception
    {
        logger.info("Installing " + item.getName() + " from " + url);
        try
        {
            return (String)invoke(getAdminCommandsServiceObjectName(), "installArchive", new Object[]{url}, new String[]{String.class.getName()});
        }
        catch (MBeanException x)
        {
            return x.getTargetException().getMessage();
        }
    }
}
