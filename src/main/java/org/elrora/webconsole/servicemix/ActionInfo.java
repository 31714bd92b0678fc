/*
 * Holds an immutable pair of an action name and a flag saying whether the action needs
 * confirmation; AbstractServiceMixInfo.filterActions builds these.
 */
package org.elrora.webconsole.servicemix;

public class ActionInfo {
    private final String actionName;
    private final boolean confirmationRequired;

    public ActionInfo(String actionName, boolean confirmationRequired) {
        this.actionName = actionName;
        this.confirmationRequired = confirmationRequired;
    }

    public String getActionName() {
        return actionName;
    }

    public boolean isConfirmationRequired() {
        return confirmationRequired;
    }
}
