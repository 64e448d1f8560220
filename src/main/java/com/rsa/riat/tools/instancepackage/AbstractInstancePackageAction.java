/*
 * Base for instance-package actions. setArguments casts the generic arguments to
 * CreateInstancePackageArguments, so subclasses read typed settings; any other Arguments type
 * throws ClassCastException.
 */
package com.rsa.riat.tools.instancepackage;

import com.rsa.riat.tools.action.OrderedLoggingAction;
import com.rsa.riat.tools.arguments.CreateInstancePackageArguments;
import com.rsa.tools.common.action.Arguments;

public abstract class AbstractInstancePackageAction extends OrderedLoggingAction {

    protected CreateInstancePackageArguments arguments;

    @Override
    public void setArguments(Arguments args){
        this.arguments = (CreateInstancePackageArguments) args;
    }
}
