/*
 * Drops the XUI connection held by the XUIConnectionManager bean when executed and returns nothing
 * to the caller. performExecute hands the command to the private Executive helper, which looks the
 * manager up by bean name and calls removeXUIConnection. The command has no fields of its own, so
 * reset has nothing to clear.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.internal.radius.sbr.xui.XUIConnectionManager;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class ResetXUIConnectionPoolCommand extends TargetableCommand {

    private static final long serialVersionUID = -3006944787042343593L;

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    protected byte getCmdCategory() {
        return 65;
    }

    private static final class Executive {

        protected Executive() {

        }
        public static void execute(ResetXUIConnectionPoolCommand cmd) {

            XUIConnectionManager xuiConnectionManager
                = (XUIConnectionManager) ComponentUtils
                    .getBean("XUIConnectionManager");

            xuiConnectionManager.removeXUIConnection();
        }

    }

}
