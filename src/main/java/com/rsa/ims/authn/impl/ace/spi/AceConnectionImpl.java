package com.rsa.ims.authn.impl.ace.spi;

import com.rsa.ims.authn.impl.aceagent.AceAgentAPI;
import com.rsa.ims.authn.impl.aceagent.AceAgentClient;
import com.rsa.ims.authn.impl.aceagent.IntHolder;
import com.rsa.ims.authn.impl.aceagent.LongHolder;
import com.rsa.ims.authn.impl.aceagent.PinParams;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ManagedConnection;

/**
 * Ace Connection Implementation.
 */
public class AceConnectionImpl implements AceConnection {
    // Message thrown by the unsupported CCI methods.
    private static final String ACE_CONNECTOR_WORKAROUND = "This connector doesn't support CCI. "
            + "Only implemented to workaround for WebLogic known issue";

    // A flag used to indicate if the Connection is valid.
    private boolean valid;

    /** The associated ManagedConnection object. */
    private ManagedConnection mc;

    /** The reference to the AceAgentClient - AceAgentAPI. */
    private AceAgentAPI aceAgent;

    /**
     * The constructor. Associate this connection with the ManagedConnection.
     * 
     * @param mc
     *            The managed connection
     */
    public AceConnectionImpl(final ManagedConnection mc) {
        // The ManagedConnection must be an AceManagedConnectionImpl, because the constructor and
        // close() both cast to it.
        this.mc = mc;
        // The handle starts valid. It becomes invalid only through invalidate(), which the managed
        // connection calls on close, cleanup and destroy.
        valid = true;
        // The agent is looked up from the managed connection's sdconf.rec path, so handles from
        // managed connections with different paths can reach different agents.
        aceAgent = AceAgentClient.getAceAgentAPI(((AceManagedConnectionImpl) this.mc)
                .getSdConfDotRecPath());
    }

    /**
     * Invalidates this connection.
     */
    public void invalidate() {
        // After this, close() does nothing. The agent reference stays set, so the Ace calls below
        // still go through.
        valid = false;
    }

    /**
     * Notifies the ManagedConnection to send a ConnectionClosedEvent to all of
     * the ConnectionEventListeners associated with this connection.
     */
    public void close() {
        // The guard stops a second close() from sending a second CONNECTION_CLOSED event, because
        // the managed connection's close() invalidates this handle.
        if (valid) {
            ((AceManagedConnectionImpl) mc).close();
        }
    }

    /**
     * AceInitialize - common code to initialize the library.
     * 
     * @see com.rsa.ims.authn.impl.aceagent.AceAgentClient#AceInitialize
     * @return true if initialized, false if unable to initialize
     */
    public boolean AceInitialize() {
        // Every Ace call below passes straight to the agent with no validity check, so calls still
        // succeed after the handle is closed.
        return aceAgent.AceInitialize();
    }

    /**
     * AceInitializeEx - common code to initialize the library.
     * 
     * @see com.rsa.ims.authn.impl.aceagent.AceAgentClient#AceInitializeEx
     * @param pszAppName
     *            the name that the application intends to register with the
     *            server as
     * @param groups
     *            flag to specify if the caller desires to get AdminGroups and
     *            UserGroups
     * @return true if initialized, false if unable to initialize
     */
    public boolean AceInitializeEx(final String pszAppName, final long groups) {
        // Delegates directly; the groups flag is passed through unchanged.
        return aceAgent.AceInitializeEx(pszAppName, groups);
    }

    /**
     * AceCleanup - cleans up the library.
     * 
     * @see com.rsa.ims.authn.impl.aceagent.AceAgentClient#AceCleanup
     */
    public void AceCleanup() {
        // This affects the shared agent library, not only this connection handle.
        aceAgent.AceCleanup();
    }

    /**
     * @see com.rsa.ims.authn.impl.aceagent.AceAgentClient#AceShutdown
     * @return true if able to signal threads to exit; false if there is no
     *         Agent to shutdown.
     */
    public boolean AceShutdown() {
        // Delegates directly; the return value comes from the agent as-is.
        return aceAgent.AceShutdown();
    }

    /**
     * SD_Init - Initializes an ACE "transaction".
     * 
     * @see com.rsa.ims.authn.impl.aceagent.AceAgentClient#SD_Init
     * @param psdHandle
     *            the transaction handle to initialize
     * @return SDApi.ACM_OK on success. Otherwise, one of the SDApi errors.
     */
    public int SD_Init(final IntHolder psdHandle) {
        // The handle is written into the IntHolder, and later SD_ calls must pass that same handle
        // value.
        return aceAgent.SD_Init(psdHandle);
    }

    /**
     * SD_Lock - Locks an ACE sd object.
     * 
     * @param nSdiHandle
     *            the transaction handle
     * @param pszUserID
     *            the user
     * @see com.rsa.ims.authn.impl.aceagent.AceAgentClient#SD_Lock
     * @return SDApi.ACM_OK on success. Otherwise, one of the SDApi errors.
     */
    public int SD_Lock(final int nSdiHandle, final String pszUserID) {
        // Uses the handle filled in by SD_Init.
        return aceAgent.SD_Lock(nSdiHandle, pszUserID);
    }

    /**
     * SD_Check - Checks to see if a value corresponds to the current token
     * code.
     * 
     * @param nSdiHandle
     *            the transaction handle
     * @param pszUserID
     *            the user
     * @param pszTokenCode
     *            the token code
     * @see com.rsa.ims.authn.impl.aceagent.AceAgentClient#SD_Check
     * @return SDApi.ACM_OK on success. Otherwise, one of the SDApi errors.
     */
    public int SD_Check(final int nSdiHandle, final String pszUserID, final String pszTokenCode) {
        // The result code comes from the agent unchanged; this class does not interpret it.
        return aceAgent.SD_Check(nSdiHandle, pszUserID, pszTokenCode);
    }

    /**
     * SD_Next - Checks to see if a value corresponds to the next token code.
     * 
     * @param nSdiHandle
     *            the transaction handle
     * @param pszTokenCode
     *            the token code
     * @see com.rsa.ims.authn.impl.aceagent.AceAgentClient#SD_Next
     * @return SDApi.ACM_OK on success. Otherwise, one of the SDApi errors.
     */
    public int SD_Next(final int nSdiHandle, final String pszTokenCode) {
        // Used after SD_Check when the agent asks for the next token code.
        return aceAgent.SD_Next(nSdiHandle, pszTokenCode);
    }

    /**
     * SD_Pin - Passes a PIN value to the agent.
     * 
     * @param nSdiHandle
     *            the transaction handle
     * @param pszTokenCode
     *            the value
     * @see com.rsa.ims.authn.impl.aceagent.AceAgentClient#SD_Pin
     * @return SDApi.ACM_OK on success. Otherwise, one of the SDApi errors.
     */
    public int SD_Pin(final int nSdiHandle, final String pszTokenCode) {
        // The PIN travels in the parameter named pszTokenCode.
        return aceAgent.SD_Pin(nSdiHandle, pszTokenCode);
    }

    /**
     * SD_Close - cleans up an ACE transaction.
     * 
     * @param nSdiHandle
     *            the transaction handle
     * @see com.rsa.ims.authn.impl.aceagent.AceAgentClient#SD_Close
     * @return SDApi.ACM_OK on success. Otherwise, one of the SDApi errors.
     */
    public int SD_Close(final int nSdiHandle) {
        // Ends the transaction started by SD_Init; this does not close the pooled connection.
        return aceAgent.SD_Close(nSdiHandle);
    }

    /**
     * AceGetPinParams - gets the PIN parameters from the agent's configuration.
     * 
     * @param nSdiHandle
     *            The transaction handle.
     * @param pinParams
     *            Receives the PIN parameters.
     * @return the ErrorCode.
     */
    @Override
    public int AceGetPinParams(final int nSdiHandle, final PinParams pinParams) {
        // pinParams is filled in by the agent.
        return aceAgent.AceGetPinParams(nSdiHandle, pinParams);
    }

    /**
     * AceGetTime - The AceGetTime function returns the ACE server's current
     * time.
     * 
     * @param sdiHandle
     *            The transaction handle.
     * @param time
     *            The ACE Server's current time.
     * @return the ErrorCode. 0 is success.
     */
    @Override
    public int AceGetTime(final int sdiHandle, final LongHolder time) {
        // time is filled in by the agent.
        return aceAgent.AceGetTime(sdiHandle, time);
    }

    /**
     * AceSetTimeout - The AceSetTimeout function sets the timeout period used
     * by the Agent's network functions.
     * 
     * @param sdiHandle
     *            The transaction handle.
     * @param timeout
     *            The length of time.
     * @return the ErrorCode. 0 is success.
     */
    @Override
    public int AceSetTimeout(final int sdiHandle, final long timeout) {
        // Delegates directly; the timeout is passed through unchanged.
        return aceAgent.AceSetTimeout(sdiHandle, timeout);
    }

    /**
     * Unsupported - Common Client Interface is not supported.
     * 
     * @see javax.resource.cci.Connection#createInteraction()
     */
    @Override
    public Interaction createInteraction() throws ResourceException {
        // An unchecked exception is thrown even though ResourceException is declared.
        throw new UnsupportedOperationException(AceConnectionImpl.ACE_CONNECTOR_WORKAROUND);
    }

    /**
     * Unsupported - Common Client Interface is not supported.
     * 
     * @see javax.resource.cci.Connection#getLocalTransaction()
     */
    @Override
    public LocalTransaction getLocalTransaction() throws ResourceException {
        // Local transactions are also refused at the managed-connection level.
        throw new UnsupportedOperationException(AceConnectionImpl.ACE_CONNECTOR_WORKAROUND);
    }

    /**
     * Unsupported - Common Client Interface is not supported.
     * 
     * @see javax.resource.cci.Connection#getMetaData()
     */
    @Override
    public ConnectionMetaData getMetaData() throws ResourceException {
        // Unsupported as well; connection metadata is not available here.
        throw new UnsupportedOperationException(AceConnectionImpl.ACE_CONNECTOR_WORKAROUND);
    }

    /**
     * Unsupported - Common Client Interface is not supported.
     * 
     * @see javax.resource.cci.Connection#getResultSetInfo()
     */
    @Override
    public ResultSetInfo getResultSetInfo() throws ResourceException {
        // Unsupported as well; result-set information is not available here.
        throw new UnsupportedOperationException(AceConnectionImpl.ACE_CONNECTOR_WORKAROUND);
    }
}
