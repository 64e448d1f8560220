package com.rsa.authmgr.admin.agentmgt.converter;

import com.rsa.admin.data.AttributeDTO;
import com.rsa.admin.data.GroupDTO;
import com.rsa.authmgr.admin.agentmgt.data.AgentDTO;
import com.rsa.authmgr.admin.agentmgt.data.ListAgentDTO;
import com.rsa.authmgr.admin.common.data.ArrayToHashSetStringConverter;
import com.rsa.authmgr.admin.common.data.HashSetToArrayStringConverter;
import com.rsa.authmgr.admin.common.data.IpAddressTrimmer;
import com.rsa.authmgr.admin.hostmgt.converter.CommandToDomainHostConverter;
import com.rsa.authmgr.admin.hostmgt.converter.DomainToCommandHostConverter;
import com.rsa.authmgr.admin.hostmgt.data.HostDTO;
import com.rsa.authmgr.admin.radius.data.RadiusProfileListDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusProfileConverter;
import com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.hostmgt.HostAdministration;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.radius.dal.AMRadiusProfileAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusProfilesHBM;
import com.rsa.authmgr.radius.common.CommonUtils;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Group;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.HashSet;

/**
 * Custom converter for converting between the command DTO layer and the DAL domain objects.
 */
public final class Converter {
    /**
     * trace logger.
     */
    private static TraceLog trace =
        TraceLog.getTraceLogger(Converter.class);

    /**
     * Default constructor.
     */
    private Converter() {
        super();
    }

    /**
     * Used to convert a DAL AgentDAO object into a ListAgentDTO.
     *
     * @param agent a DAL Agent to convert.
     * @return the ListAgentDTO presentation of the DAL Agent.
     */
    public static ListAgentDTO convertToListAgentDTO(final Agent agent) {
        ListAgentDTO result = new ListAgentDTO();

        result.setNotes(agent.getNotes());
        // The list DTO gets the typed GUID string from the agent id; it does not copy the security
        // domain, unlike convertDalDTO2AgentDTO.
        result.setGuid(agent.getId().getTypedGuid());
        result.setAgentType(agent.getClientType());
        result.setLastModifiedBy(agent.getLastUpdatedBy());
        result.setLastModifiedOn(agent.getLastUpdatedOn());
        result.setSentNodeSecret(agent.isSentNodeSecret());
        result.setRestriction(agent.isRestricted());
        result.setEnabled(agent.isEnabled());
        result.setRowVersion(agent.getRowVersion());
        result.setOfflineAuthDataRefreshRequired(agent.isOfflineAuthDataRefreshRequired());
        result.setIpProtected(agent.isIpProtected());
        result.setLastModifiedAutoReg(agent.getLastUpdatedAutoReg());

        // set host resource
        if (agent.getHost() != null) {
            result.setHost(convertHostFromDomainToCommand(agent.getHost()));
        }
        HashSetToArrayStringConverter hashSetToArrayStringConverter = new HashSetToArrayStringConverter();
        result.setAlternateAddresses(
            (String[])hashSetToArrayStringConverter.convert(String[].class, agent.getAlternateIpAddresses()));


        // The RADIUS profile GUID is set only when the agent has a profile; otherwise it stays at
        // the DTO default.
        convertRadiusProfileDAL2Cmd(agent, result);

        // set the trusted realm fields
        result.setTrustedRealmAuthEnabled(agent.isTrustedRealmAuthEnabled());
        result.setTrustedUserAuth(agent.getTrustedUserAuth());

        return result;
    }

    /**
     * This is to covert from AgentDTO to Agent DAL object.
     * @param agent the {@link AgentDTO}.
     * @param old the old Agent DAL object or null.
     * @return {@link Agent}.
     * @throws GUID.UnknownGUIDTypeException when GUID lookup did not work.
     * @throws DataNotFoundException when some data was not found.
     * @throws InvalidArgumentException when some argument was not valid.
     * @throws InsufficientPrivilegeException when insufficient privileges.
     * @throws com.rsa.command.exception.InvalidArgumentException .
     */
    public static Agent convertToDalObject(final AgentDTO agent, final Agent old)
                            throws GUID.UnknownGUIDTypeException,
                            DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
                            com.rsa.command.exception.InvalidArgumentException {
        Agent result = null;

        // A new Agent starts with an empty alternate address set, because the merge below calls
        // methods on the existing set and needs it to be non-null.
        if (old == null) {
            result = new Agent();
            result.setAlternateIpAddresses(new HashSet<String>());
        } else {
            result = old;
        }

        result.setNotes(agent.getNotes());
        result.setId(GUID.parse(agent.getGuid()));
        result.setLastUpdatedBy(agent.getLastModifiedBy());
        result.setLastUpdatedOn(agent.getLastModifiedOn());
        result.setSentNodeSecret(agent.getSentNodeSecret());

        /*
         * When agent secret is made available in the commandDTO, use it.
         * Otherwise, set agent secret based on other relevent values in commandDTO,
         * relying on a DAL layer logic to generate it.
         */
        if (agent.getNodeSecret() != null) {
            result.setNodeSecret(agent.getNodeSecret());
        } else {
            if (agent.getSentNodeSecret() == false) {
                /*
                 * clear agent secret under this case.
                 */
                result.setNodeSecret(null);
            } else if (old == null) {
                result.setNodeSecret(null);
            } else {
                result.setNodeSecret(old.getNodeSecret());
            }
        }

        result.setSecurityDomainId(GUID.parse(agent.getSecurityDomainId()));
        result.setRestricted(agent.getRestriction());
        result.setEnabled(agent.getEnabled());
        result.setRowVersion(agent.getRowVersion());
        result.setClientType(agent.getAgentType());
        result.setOfflineAuthDataRefreshRequired(agent.isOfflineAuthDataRefreshRequired());
        result.setIpProtected(agent.isIpProtected());
        result.setLastUpdatedAutoReg(agent.getLastModifiedAutoReg());
        result.setHost(convertHostFromCommandToDomain(agent.getHost()));

        ArrayToHashSetStringConverter arrayToHashSetConverter =
            new ArrayToHashSetStringConverter();
        @SuppressWarnings("unchecked")
        Collection<String> updatedAlternates =
            (HashSet<String>)arrayToHashSetConverter.convert(HashSet.class, agent.getAlternateAddresses());
        //trim the IP address
        updatedAlternates = IpAddressTrimmer.trimAddress(updatedAlternates);

        // The existing set is updated in place rather than replaced: for example, existing {a,b}
        // with update {b,c} keeps only b, reduces the update to c, and ends as {b,c}.
        Collection<String> existingAlternates = result.getAlternateIpAddresses();
        // Removing entries no longer present keeps the existing collection instance, which matters
        // if the DAL tracks that instance.
        existingAlternates.retainAll(updatedAlternates);
        updatedAlternates.removeAll(existingAlternates);
        existingAlternates.addAll(updatedAlternates);

        result.setManualApsListAssociation(agent.isManualServerListAssociation());
        // The server list is resolved after the manual-association flag is set, so the helper sees
        // the current flag.
        getAgentServerListHelper().resolveAgentServerList(result, GUID.parse(agent.getServerListGuid()));

        // A blank or null profile GUID clears the profile; an unknown or unparseable one is logged
        // and leaves the profile unchanged.
        convertRadiusProfileCmd2DAL(agent, result);

        // set the trusted realm fields
        result.setTrustedRealmAuthEnabled(agent.isTrustedRealmAuthEnabled());
        result.setTrustedUserAuth(agent.getTrustedUserAuth());

        return result;
    }

    /**
     * Convert from DAL Agent object to Agent DTO.
     * @param agent the Agent DAL object.
     * @return AgentDTO the converted Agent DTO.
     */
    public static AgentDTO convertDalDTO2AgentDTO(final Agent agent) {
        AgentDTO result = new AgentDTO();

        result.setNotes(agent.getNotes());
        result.setGuid(agent.getId().getTypedGuid());
        result.setAgentType(agent.getClientType());
        result.setLastModifiedBy(agent.getLastUpdatedBy());
        result.setLastModifiedOn(agent.getLastUpdatedOn());
        // sentNodeSecret is derived from whether a secret is stored, not from the stored flag,
        // unlike convertToListAgentDTO.
        result.setSentNodeSecret(agent.getNodeSecret() != null);
        // The agent must have a security domain id, since it is dereferenced without a null check.
        result.setSecurityDomainId(agent.getSecurityDomainId().getTypedGuid());
        result.setRestriction(agent.isRestricted());
        result.setEnabled(agent.isEnabled());
        result.setRowVersion(agent.getRowVersion());
        result.setOfflineAuthDataRefreshRequired(agent.isOfflineAuthDataRefreshRequired());
        result.setIpProtected(agent.isIpProtected());
        result.setLastModifiedAutoReg(agent.getLastUpdatedAutoReg());

        // set host resource
        if (agent.getHost() != null) {
            result.setHost(convertHostFromDomainToCommand(agent.getHost()));
        }

        HashSetToArrayStringConverter hashSetToArrayStringConverter =
            new HashSetToArrayStringConverter();
        result.setAlternateAddresses(
            (String[])hashSetToArrayStringConverter.convert(String[].class, agent.getAlternateIpAddresses()));

        result.setManualServerListAssociation(agent.isManualApsListAssociation());
        // The server list GUID is left unset when the agent has no protocol server list.
        if (agent.getAgentProtocolServerList() != null) {
            result.setServerListGuid(agent.getAgentProtocolServerList().getId().getTypedGuid());
        }

        convertRadiusProfileDAL2Cmd(agent, result);
        if (agent.getRadiusClientGuid() != null) {
            result.setRadiusClientGuid(CommonUtils.convertGuidToString(agent.getRadiusClientGuid()));
        }

        // set the trusted realm fields
        result.setTrustedRealmAuthEnabled(agent.isTrustedRealmAuthEnabled());
        result.setTrustedUserAuth(agent.getTrustedUserAuth());

        return result;
    }

    /**
     * Converts a biz Attribute to a command AttributeDTO.
     * @param bizDTO the biz Attribute
     * @return the command AttributeDTO.
     */
    private static AttributeDTO convertToAttributeDTO(final Attribute bizDTO) {
        if (bizDTO == null) {
            return null;
        }
        AttributeDTO out = new AttributeDTO();

        out.setName(bizDTO.getName());
        out.setValues(bizDTO.getValues());

        return out;
    }

    /**
     * Converts an array if biz Attributes to an array of command AttributeDTOs.
     * @param bizDTOs the Attribute array to convert
     * @return the resulting AttributeDTO array.
     */
    private static AttributeDTO[] convertAttributes(final Attribute[] bizDTOs) {
        if (bizDTOs == null) {
            // A null input array becomes an empty array, so callers never receive null; individual
            // null elements become null entries.
            return new AttributeDTO[0];
        }
        AttributeDTO[] out = new AttributeDTO[bizDTOs.length];

        for (int i = 0; i < bizDTOs.length; i++) {
            out[i] = convertToAttributeDTO(bizDTOs[i]);
        }

        return out;
    }

    /**
     * This is a custom method used to convert from a biz Group to a command GroupDTO.
     * @param group the biz Group to convert.
     * @return the command GroupDTO.
     */
    public static GroupDTO convertGroupToCmdDTO(final Group group) {
        GroupDTO result = new GroupDTO();

        result.setGuid(group.getGuid().getTypedGuid());
        result.setName(group.getName());
        result.setDescription(group.getDescription());
        result.setMemberUserFilter(group.getMemberFilter());
        result.setSecurityDomainGuid(group.getSecurityDomain().getTypedGuid());
        // The group must have a GUID, a security domain and an identity source, since each is
        // dereferenced without a null check.
        result.setIdentitySourceGuid(group.getIdentitySourceGuid().getTypedGuid());
        result.setLastModifiedBy(group.getLastModifiedBy());
        result.setLastModifiedOn(group.getLastModifiedOn());
        result.setRowVersion(group.getRowVersion());
        result.setAttributes(convertAttributes(group.getAttributes()));

        return result;
    }

    private static HostDTO convertHostFromDomainToCommand(Host domainObject) {
        HostDTO hostDTO = new HostDTO();
        DomainToCommandHostConverter converter =
            (DomainToCommandHostConverter)ComponentUtils.getBean("DomainToCommandHostConverter");
        // The converter is looked up from the component registry on every call and fills a fresh
        // HostDTO.
        return converter.convert(hostDTO, domainObject);
    }

    private static Host convertHostFromCommandToDomain(HostDTO commandDTO)
        throws com.rsa.command.exception.InvalidArgumentException {
        CommandToDomainHostConverter converter =
            (CommandToDomainHostConverter)ComponentUtils.getBean("CommandToDomainHostConverter");
        return converter.convertHost(commandDTO);
    }

    private static HostAdministration getHostAdministration() {
        return (HostAdministration)ComponentUtils.getBean("HostAdministration");
    }
    
    private static AgentServerListHelper getAgentServerListHelper() {
        return (AgentServerListHelper)ComponentUtils.getBean("AgentServerListHelper");
    }

    protected static void convertRadiusProfileDAL2Cmd(Agent dal, ListAgentDTO cmd) {
        if (dal.getProfile() != null) {
            RadiusProfileListDTO profileDTO = RadiusProfileConverter.convertDAL2ListDTO(dal.getProfile());
            cmd.setRadiusProfileGuid(profileDTO.getId());
        }
    }

    protected static void convertRadiusProfileCmd2DAL(ListAgentDTO cmd, Agent dal) {
        // A null or empty profile GUID means "no profile" and clears any existing one.
        if ((cmd.getRadiusProfileGuid() == null) || (cmd.getRadiusProfileGuid().equals(""))) {
            dal.setProfile(null);
            return;
        }
        AMRadiusProfileAccess profileAccess =
            (AMRadiusProfileAccess)ComponentUtils.getBean("AMRadiusProfileAccess");
        RadiusProfilesHBM profile = null;
        try {
            GUID profileGuid = GUID.parse(cmd.getRadiusProfileGuid());
            profile = profileAccess.load(profileGuid);
        } catch (DataNotFoundException e) {
            trace.log(Level.ERROR, "Invalid RADIUS Profile Referenced.");
            return;
        } catch (GUID.UnknownGUIDTypeException e) {
            trace.log(Level.ERROR, "Invalid RADIUS Profile GUID Referenced.");
            return;
        }
        dal.setProfile(profile);
    }

}
