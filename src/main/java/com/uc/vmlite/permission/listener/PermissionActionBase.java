/*
 * Base for actions the storage helper dispatches on a grant; execute is a no-op unless overridden.
 */
package com.uc.vmlite.permission.listener;

public abstract class PermissionActionBase {

    public void execute(){}

}
