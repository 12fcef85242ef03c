/*
 * Base for actions the storage helper dispatches on a grant; execute does nothing unless
 * overridden.
 */
package com.uc.vmlite.permission.component.listener;

public abstract class ComponentActionBase {

    public void execute(){}

}
