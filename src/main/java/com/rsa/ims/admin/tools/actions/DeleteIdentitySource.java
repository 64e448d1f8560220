package com.rsa.ims.admin.tools.actions;

import com.rsa.admin.util.IdentitySourceUtils;
import com.rsa.ims.admin.tools.arguments.DeleteArguments;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

/**
 * Action to delete an identity source
 *
 */
public class DeleteIdentitySource extends OrderedAction {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(DeleteIdentitySource.class);

    /**
     * The arguments pertaining to the delete identity source option
     */
    protected DeleteArguments arguments;

    /**
     * Executes the delete identity source action which deletes the given identity source
     *
     * @throws CLUExitException if an error occurs while deleting the identity source
     */
    @Override
    public void execute() throws CLUExitException {

        try {
            final String identitySourceGuid = arguments.getGuid();
            // The GUID is logged before deletion, so it shows in the trace even when the delete
            // fails.
            TRACE_LOG.log(Level.VERBOSE, "GUID of identity source to delete: " + identitySourceGuid);

            //Delete identity source
            IdentitySourceUtils.deleteIdentitySource(identitySourceGuid);

        } catch (Exception e) {
            // Every failure maps to DELETE_IDENTITY_SOURCE_ERROR.
            TRACE_LOG.log(Level.ERROR, "Error deleting identity source", e);
            throw new CLUExitException(e.getLocalizedMessage(), e, CLUExitCodes.DELETE_IDENTITY_SOURCE_ERROR);
        }
    }

    @Override
    public void setArguments(Arguments args) {
        this.arguments = (DeleteArguments) args;
    }
}
