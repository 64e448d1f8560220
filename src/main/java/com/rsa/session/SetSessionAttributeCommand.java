package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.SessionManager;

import java.io.Serializable;

/**
 * Set session attribute command.
 * 
 */
public class SetSessionAttributeCommand extends TargetableCommand {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = -9062049984706479184L;

    /**
     * The serializable attribute value.
     */
    private Serializable attributeValue = null;

    /**
     * The session attribute name.
     */
    private String attributeName = null;

    /**
     * The session id.
     */
    private String sessionId = null;

    /**
     * Parameterless Constructor.
     */
    public SetSessionAttributeCommand() {
        super();
    }

    /**
     * Creates the set session attribute command.
     * 
     * @param sessionId1
     *            The session id.
     * @param attributeName1
     *            The session attribute name.
     */
    public SetSessionAttributeCommand(final String sessionId1,
            final String attributeName1) {
        // Leaves the value null. This still passes isReadyToCallExecute() and is passed as null to
        // the session manager.
        super();
        sessionId = sessionId1;
        attributeName = attributeName1;
    }

    /**
     * Creates the set session attribute command.
     * 
     * @param sessionId1
     *            The session id.
     * @param attributeName1
     *            The session attribute name.
     * @param attributeValue1
     *            The serializable attribute value.
     */
    public SetSessionAttributeCommand(final String sessionId1,
            final String attributeName1, final Serializable attributeValue1) {
        super();
        sessionId = sessionId1;
        attributeName = attributeName1;
        attributeValue = attributeValue1;
    }

    /**
     * Sets the session attribute name.
     * 
     * @param attributeName1
     *            Session attribute name.
     */
    public void setAttributeName(final String attributeName1) {
        attributeName = attributeName1;
    }

    /**
     * Returns the session attribute name.
     * 
     * @return Session attribute name.
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Sets the serializable attribute value.
     * 
     * @param attributeValue1
     *            The serializable attribute value.
     */
    public void setAttributeValue(final Serializable attributeValue1) {
        attributeValue = attributeValue1;
    }

    /**
     * Returns the serializable attribute value.
     * 
     * @return The serializable attribute value.
     */
    public Serializable getAttributeValue() {
        return attributeValue;
    }

    /**
     * Sets the unique identifier used to reference this session.
     * 
     * @param sessionId1
     *            A unique identifier used to reference this session.
     */
    public void setSessionId(final String sessionId1) {
        sessionId = sessionId1;
    }

    /**
     * Gets the unique identifier used to reference this session.
     * 
     * @return The unique identifier used to reference this session.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws InvalidSessionException
     *             - If the session is not valid.
     * @throws InsufficientPrivilegeException
     *             - If there is a problem with authorization of the request.
     * @throws CommandException
     *             - If the command fails.
     * @throws SystemException
     *             - If a system error occurs.
     */
    @Override
    public void execute() throws InvalidSessionException,
            InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}
     * 
     * @throws InvalidSessionException
     *             - If the session is not valid.
     * @throws InsufficientPrivilegeException
     *             - If there is a problem with authorization of the request.
     * @throws CommandException
     *             - If the command fails.
     * @throws SystemException
     *             - If a system error occurs.
     */
    @Override
    public void execute(final CommandTarget cmdTarget)
            throws InvalidSessionException, InsufficientPrivilegeException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Clears the session id too, so a reused command must be given its target session again.
        sessionId = null;
        attributeName = null;
        attributeValue = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected byte getCmdCategory() {
        return 65;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only the attribute name is required. A null session id or a null value still passes this
        // check and is handed to the session manager unchanged.
        if (attributeName == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected boolean hasReturnResult() {
        // Nothing is copied back after execution, so the command carries no result.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        // The manager call and the mapping of its exceptions are kept in a nested helper class.
        Executive.execute(this);
    }

    /**
     * Sets the attribute through the session manager and maps its
     * exceptions to command exceptions.
     */
    private static final class Executive {
        public static void execute(final SetSessionAttributeCommand cmd)
                throws CommandException, SystemException {
            try {
                // The session manager is looked up on every run, not held by the serializable
                // command.
                SessionManager sm = (SessionManager) ComponentUtils
                        .getBean("SessionManager");
                sm.setSessionAttribute(cmd.getSessionId(), cmd.getAttributeName(),
                        cmd.getAttributeValue());
            } catch (com.rsa.ims.session.InvalidSessionException e) {
                throw new com.rsa.session.InvalidSessionException();
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // The privilege exception, unlike the session exception, is wrapped, so its cause
                // is kept.
                throw new InsufficientPrivilegeException(e);
            }
        }
    }
}
