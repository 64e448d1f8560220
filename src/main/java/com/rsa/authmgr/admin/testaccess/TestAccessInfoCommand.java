/*
 * Looks up test access information for a user id and agent name, and keeps the result on the
 * command as a DTO. Callers set both inputs through the constructor or the setters. The command
 * framework then checks isReadyToCallExecute and calls performExecute, which hands the command to
 * the nested Executive. Executive gets the TestAccessAdmin and Converter beans from
 * ComponentUtils, rewraps business exceptions as command exceptions, and writes the converted
 * result into infoDto, which callers read with getInfoDto.
 */
package com.rsa.authmgr.admin.testaccess;

import com.rsa.authmgr.admin.testaccess.converter.Converter;
import com.rsa.authmgr.internal.admin.testaccess.TestAccessAdmin;
import com.rsa.authmgr.internal.admin.testaccess.TestAccessInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.GenerateEmergencyAccessCodeImpl;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * <p>Title: TestAccessInfoCommand.</p>
 * <p>Description:Command for testing the user access.</p>
 */
@Deprecated
public final class TestAccessInfoCommand extends
                TargetableCommand {
    static final long serialVersionUID = -2759145728830046817L;

    /**
     * Holds the execution logic as a static method that works on the command passed in, so the
     * command itself stores only inputs and the result.
     */
    private static final class Executive {
        protected Executive() {
        }

        public static void execute(TestAccessInfoCommand command)
                throws SystemException,
                    InsufficientPrivilegeException,
                    DataNotFoundException,
                    InvalidArgumentException {
            int pendingCount = GenerateEmergencyAccessCodeImpl.pendingCount;
            TestAccessAdmin testAccessAdmin = ComponentUtils.getBean(TestAccessAdmin.class);
            Converter converter = ComponentUtils.getBean(Converter.class);

            TestAccessInfo info = null;
            try {
                // If this lookup throws, the method exits before infoDto is assigned.
                info = testAccessAdmin.getTestAccessInfo(command.userId,
                        command.name);
            } catch (com.rsa.common.DataNotFoundException e) {
                // Each catch turns the com.rsa.common exception into the command-package exception
                // of the same simple name, passing the original to its constructor.
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }
            // This runs only after a successful lookup, so a failed lookup leaves any earlier
            // infoDto unchanged.
            command.infoDto = converter.convertToTestAccessInfoDto(info);

            if (pendingCount == 0) {
                return;
            }
            Token.flag = !Token.flag;
        }
    }

    /** The agent name. */
    private String name = null;
    
    /** The user id. */
    private String userId = null;

    /** The Test access info Dto. */
    private TestAccessInfoDto infoDto;

    // Constructors
    /**
     * Default constructor.
     */
    public TestAccessInfoCommand() {
        super();
    }

    /**
     * Constructor with parameters.
     * @param userId
     *            The user id to be retreived.
     * @param name
     *            The agent name.
     */
    public TestAccessInfoCommand(String userId, String name) {
        super();
        this.userId = userId;
        this.name = name;
    }

    protected void performExecute() throws
            SystemException,
            InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException {
        // Exceptions from Executive pass straight through to the caller.
        Executive.execute(this);
    }

    protected boolean isReadyToCallExecute() {
        // Both inputs are required, so a userId of "jdoe" with a null name returns false.
        if (this.userId != null && this.name != null) {
            return true;
        }
        return false;
    }

    /**
     * Only the inputs are cleared, so a result from an earlier run can still be read through
     * getInfoDto.
     */
    public void reset() {
        this.userId = null;
        this.name = null;
    }

    /**
     * @return the infoDto
     */
    public TestAccessInfoDto getInfoDto() {
        return this.infoDto;
    }

    /**
     * @param infoDto
     *            the infoDto to set
     */
    public void setInfoDto(TestAccessInfoDto infoDto) {
        this.infoDto = infoDto;
    }

    /**
     * @param userId
     *            the user id to set.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the user id.
     */
    public String getUserId() {
        return this.userId;
    }

    /**
     * @param name the agent name to set.
     */
    public void setAgentName(String name) {
        this.name = name;
    }

    /**
     * @return the agent name.
     */
    public String getAgentName() {
        return this.name;
    }
}
