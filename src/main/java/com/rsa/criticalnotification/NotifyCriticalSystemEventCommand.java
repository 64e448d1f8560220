/*
 * Sends a critical system event message to a named administration component. The caller sets
 * message, and isReadyToCallExecute rejects it when it is null or blank. performExecute passes the
 * command to the nested Executive, which calls notifyEvent with that text and rewraps the
 * component's privilege, not-found and invalid-argument exceptions as command exceptions. reset
 * clears the message to null.
 */
package com.rsa.criticalnotification;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.criticalnotification.CriticalNotificationAdministration;

public class NotifyCriticalSystemEventCommand extends TargetableCommand {

    private static final long serialVersionUID = 4960952790657120178L;

    private String message;

    @Override
    protected boolean isReadyToCallExecute() {
        // Trimming means whitespace-only text counts as empty: a message of "   " trims to "" and
        // makes this return false, as does null.
        if (null == message || "".equals(message.trim())) {
            return false;
        }
        return true;
    }

    /**
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    @Override
    public void reset() {
        message = null;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private static final class Executive {
        protected Executive() {
        }

        public static void execute(NotifyCriticalSystemEventCommand cmd)
                throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {

            CriticalNotificationAdministration notificationAdmin =
                    (CriticalNotificationAdministration)
                            ComponentUtils.getBean("CriticalNotificationAdministration");
            try {
                // Reads the field directly, and the readiness check only inspects it, so the text
                // is passed on untrimmed; for example " disk full " keeps its spaces.
                notificationAdmin.notifyEvent(cmd.message);
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException dnf) {
                throw new DataNotFoundException(dnf);
            } catch (com.rsa.common.InvalidArgumentException iae) {
                throw new InvalidArgumentException(iae);
            }

        }
    }
}
