/*
 * Searches the emergency authentication policies of one realm as a command run by the command
 * framework. The caller sets a realm GUID string and a Filter, through the two-argument
 * constructor or the setters. performExecute then parses the GUID, asks the administration bean
 * for matching runtime policies and converts them into the DTO array held in policies. copyResult
 * moves that array onto another instance, and reset clears all three fields so the object can be
 * reused.
 */
package com.rsa.authn;

import com.rsa.authn.data.EmergencyAuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

public class SearchEmergencyAuthenticationPoliciesCommand extends
        TargetableCommand {

    private static final long serialVersionUID = -3914217995694167762L;
    /**
     * @deprecated  This attribute has been deprecated.
     */
    @Deprecated
    public static final String NAME = "NAME";
    /**
     * @deprecated  This attribute has been deprecated.
     */
    @Deprecated
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    /**
     * @deprecated  This attribute has been deprecated.
     */
    @Deprecated
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";

    /**
     * Result of the last search: null until performExecute completes or after reset, and also
     * filled by copyResult or setPolicies.
     */
    private EmergencyAuthenticationPolicyDTO[] policies;
    /**
     * Handed to the administration bean's search as it stands; this class neither reads nor checks
     * it, so a null filter reaches the bean.
     */
    private Filter filter = null;
    /**
     * Kept as a string and parsed into a GUID only when performExecute runs, so a malformed value
     * fails at execution rather than when it is set.
     */
    private String realmGuid;
    /**
     * Creates a SearchEmergencyAuthenticationPoliciesCommand object
     * 
     */
    public SearchEmergencyAuthenticationPoliciesCommand() {
        super();

    }

    /**
     * Creates a SearchEmergencyAuthenticationPoliciesCommand object
     * 
     * @param  realmGuid
     * @param  filter
     */
    public SearchEmergencyAuthenticationPoliciesCommand(String realmGuid,
            Filter filter) {
        this.realmGuid = realmGuid;
        this.filter = filter;
    }

    /**
     * @see  com.rsa.command.Command#getTxOption()
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }

    /**
     * @see  com.rsa.command.Command#getCmdCategory()
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }
    /**
     * @return  the filter
     */
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * @param filter  the filter to set
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }
    /**
     * @return  the realmGuid
     */
    @GUIDValidator
    public String getRealmGuid() {
        return this.realmGuid;
    }

    /**
     * @param newRealmGuid  the realmGuid to set
     */
    public void setRealmGuid(String newRealmGuid) {
        this.realmGuid = newRealmGuid;
    }

    /**
     * @see  com.rsa.command.TargetableCommand#execute()
     */
    @Override
    public void execute() throws DataNotFoundException,
            InvalidArgumentException, InsufficientPrivilegeException,
            CommandException, SystemException {
        super.execute();
    }

    /**
     * @see  com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget target) throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(target);
    }

    /**
     * @see  com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {

        // Both collaborators are fetched by bean name on each execution, so the command holds no
        // state beyond its arguments and its result.
        EmergencyAuthenticationPolicyAdministration eaPolicyAdmin = (EmergencyAuthenticationPolicyAdministration) ComponentUtils
                .getBean("EmergencyAuthenticationPolicyAdministration");
        PolicyConverter policyConverter = (PolicyConverter) ComponentUtils
                .getBean("PolicyConverter");

        Collection<RuntimeEmergencyAuthenticationPolicy> rtPolicies = null;
        try {
            // parse2 turns the realm string into a GUID, and the search returns a collection of
            // runtime policies that is converted to DTOs below.
            rtPolicies = eaPolicyAdmin.search(GUID.parse2(realmGuid), filter);
        } catch (GUID.UnknownGUIDTypeException e) {
            // A realm string that GUID cannot parse is reported as an InvalidArgumentException
            // with the INVALID_GUID key.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e1) {
            // This catch and the two after it rewrap each com.rsa.common exception from the search
            // in the command-layer exception of the same name, keeping the original as cause.
            throw new InsufficientPrivilegeException(e1);
        } catch (com.rsa.common.DataNotFoundException dfe) {
            throw new DataNotFoundException(dfe);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
        // Reached only when the search did not throw; on any exception above, policies keeps
        // whatever value it had before this call.
        this.policies = policyConverter.toEmergencyAuthenticationPolicyDtoArray(rtPolicies);
    }

    /**
     * @see  com.rsa.command.TargetableCommand#reset()
     */
    @Override
    public void reset() {
        // Clears arguments and result together, so a reused command carries no realm, filter or
        // stale policies into its next run.
        this.realmGuid = null;
        this.filter = null;
        this.policies = null;
    }

    /**
     * @see  com.rsa.command.TargetableCommand#copyResult()
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        // The cast throws ClassCastException if tc is another command type; the array reference is
        // shared with tc, not copied element by element.
        SearchEmergencyAuthenticationPoliciesCommand result = (SearchEmergencyAuthenticationPoliciesCommand) tc;
        this.policies = result.policies;
    }

    /**
     * @param policies
     *            the policies to set
     */
    public void setPolicies(EmergencyAuthenticationPolicyDTO[] policies) {
        this.policies = policies;
    }

    /**
     * @return  the policies
     */
    public EmergencyAuthenticationPolicyDTO[] getPolicies() {
        return this.policies;
    }

}
