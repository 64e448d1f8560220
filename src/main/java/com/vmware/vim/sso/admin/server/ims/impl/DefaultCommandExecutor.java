/*
 * Runs command-library commands against one command target, obtained by name at construction and
 * also made the process-wide default target. Both execute overloads end in one synchronized
 * method, so commands sent through the same executor run one at a time. That method times each run
 * and logs a warning when one takes longer than 500 ms. A collection is sent as a single command
 * or wrapped in a composite.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.CommandTargetPolicy;
import com.rsa.command.CompositeActionCommand;
import com.rsa.command.ConnectionFactory;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DefaultCommandExecutor implements CommandExecutor {

    private static final Log log = LogFactory.getLog(DefaultCommandExecutor.class);

    private static final long MILLIS_TO_LOG_IMS_COMMAND = 500L;

    private final CommandTarget _session;

    public DefaultCommandExecutor(String targetName) {

        log.info("Establishing connection with the Castle server"
                 + " - target: " + targetName);

        try {
            // A failed lookup is logged and rethrown as IllegalArgumentException, so a bad target
            // name makes construction fail.
            _session = ConnectionFactory.getTarget(targetName);
        } catch (SystemException e) {
            final String error = "Unable to obtain a command target"
                                 + " with name " + targetName;
            log.error(error, e);
            throw new IllegalArgumentException(error, e);
        }

        // Sets a static default, so later commands that do not name a target also use this
        // session.
        CommandTargetPolicy.setDefaultCommandTarget(_session);

        assert _session != null;

        log.info("Connection with Castle server was successfully configured.");
    }

    @Override
    public void execute(TargetableCommand cmd) throws CommandException {
        executeInternal(cmd, asString(cmd));
    }

    @Override
    public void execute(Collection<? extends TargetableCommand> commands) throws CommandException {
        assert !ValidateUtil.isEmpty(commands);

        // The log string is built from the original commands before any wrapping, so logs list the
        // member commands rather than the composite class.
        final String strCmd = asString(commands);

        TargetableCommand o;
        // A single command runs as is; two or more become one composite whose actions follow the
        // collection's iteration order.
        if (commands.size() == 1) {
            o = commands.iterator().next();
        } else {
            CompositeActionCommand composite = new CompositeActionCommand();
            composite.setActions(commands.toArray(new TargetableCommand[commands.size()]));
            o = composite;
        }

        executeInternal(o, strCmd);
    }

    /**
     * Synchronized on the executor, so concurrent callers take turns on one session. Only
     * cmd.execute is timed, and a command that throws skips both the success log and the
     * slow-command warning.
     */
    private synchronized void executeInternal(TargetableCommand cmd, String strCmd) throws CommandException {
        if (log.isTraceEnabled()) {
            log.trace("Executing synchronized command " + strCmd + " ...");
        }

        long execTime = System.currentTimeMillis();
        cmd.execute(_session);

        execTime = System.currentTimeMillis() - execTime;

        if (log.isDebugEnabled()) {
            log.debug("Command " + strCmd + " was executed successfully");
        }

        // The comparison is strictly greater, so a 750 ms run is logged as a warning and a 500 ms
        // run is not.
        if (execTime > MILLIS_TO_LOG_IMS_COMMAND && log.isWarnEnabled()) {
            log.warn("Command '" + strCmd + "'" + " executed for " + execTime + " millis");
        }
    }

    /**
     * Commands are identified in logs by class name only, without their arguments.
     */
    private static String asString(TargetableCommand cmd) {
        return cmd.getClass().getName();
    }

    private static String asString(Collection<? extends TargetableCommand> actions) {
        final StringBuilder str = new StringBuilder();

        assert actions != null;

        final String delim = ", ";
        final char quot = '\'';

        str.append("{");

        Iterator<? extends TargetableCommand> it = actions.iterator();
        boolean hasNext = it.hasNext();
        assert hasNext;
        while (hasNext) {
            // Writes each class name in single quotes with comma separators; for example, commands
            // of classes A and B give {'A', 'B'}.
            str.append(quot).append(asString(it.next())).append(quot);
            hasNext = it.hasNext();
            if (hasNext) {
                str.append(delim);
            }
        }

        str.append("}");

        return str.toString();
    }
}
