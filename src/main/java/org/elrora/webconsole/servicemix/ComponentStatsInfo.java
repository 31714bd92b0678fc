/*
 * Holds one component's name, a description and a map of statistic names to the values read from
 * its statistics MBean. ComponentsManager.getComponentsStats passes null for the description, and
 * the map is kept as given.
 */
package org.elrora.webconsole.servicemix;

import java.util.Map;

public class ComponentStatsInfo
{
    private String componentName;
    private String componentDescription;
    private Map componentStats;

    public ComponentStatsInfo(String componentName, String componentDescription, Map componentStats)
    {
        this.componentName = componentName;
        this.componentDescription = componentDescription;
        this.componentStats = componentStats;
    }

    public String getComponentName()
    {
        return componentName;
    }

    public String getComponentDescription()
    {
        return componentDescription;
    }

    public Map getComponentStatistics()
    {
        return componentStats;
    }
}
