/*
 * Converts RADIUS client and realm-policy data between three forms: the JAXB client XML,
 * client-facing DTOs, and the persistence rows RadiusClientHBM, RadiusPolicyHBM and
 * RadiusSettingsHBM. Client conversion treats the "<ANY>" client specially, writing "ANY_IP" to
 * DTOs and rows but empty addresses to XML. Policy conversion flattens a realm-settings DTO into
 * four named settings rows and reads them back by the same names. When the policy already has an
 * id, the stored policy is fetched through the "RadiusPolicyAccess" bean so the new rows reuse the
 * stored row ids. Row creation stamps audit fields from the session principal and the current
 * time.
 */
package com.rsa.authmgr.admin.radius.data.converter;

import com.rsa.authmgr.admin.radius.data.RadiusClientDTO;
import com.rsa.authmgr.admin.radius.data.RadiusRealmSettingsDTO;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusClientHBM;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusPolicyAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusPolicyHBM;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusSettingsHBM;
import com.rsa.authmgr.internal.radius.jaxb.radiusclient.RadiusClient;
import com.rsa.authmgr.internal.radius.jaxb.radiusclient.RadiusClients;
import com.rsa.authmgr.internal.radius.util.SessionUtil;
import com.rsa.authmgr.radius.exception.RadiusFailureCauses;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Converter utils for Radius client configuration and persistence layer
 */
public final class RadiusConverters {

    private RadiusConverters() {
        // NO-OP
    }

    /**
     * Will return list of clients {@link List<RadiusClientDTO>} from 
     * {@link RadiusClients}(xml representaion).
     * @param p_clients {@link RadiusClients}
     * @return {@link List<RadiusClientDTO>}
     */
    public static List<RadiusClientDTO> getRadiusClients(RadiusClients p_clients) {
        // convert xml Collection to a List
        List<RadiusClient> l_clients = p_clients.getRadiusClient();      
        // Sized to the input so the copy never resizes; a null p_clients throws
        // NullPointerException.
        List<RadiusClientDTO> l_clientsDTO = new ArrayList<RadiusClientDTO>(l_clients.size());

        // The iteration order of the JAXB list is kept, so the DTO at index i comes from the
        // client at index i.
        for (Iterator<RadiusClient> l_iter = l_clients.iterator(); l_iter.hasNext();) {
            l_clientsDTO.add(converRadiusClientDTO(l_iter.next()));
        }
        return l_clientsDTO;
    }

    /**
     * Will return {@link RadiusClientDTO} from {@link RadiusClient}.
     * 
     * @param p_client
     *            {@link RadiusClient}
     * 
     * @return {@link RadiusClientDTO}
     */
    public static RadiusClientDTO converRadiusClientDTO(RadiusClient p_client)
    {
        RadiusClientDTO l_client = new RadiusClientDTO();

        l_client.setName(p_client.getId());
        l_client.setDescription(p_client.getDescription());

        // The "<ANY>" client id is a wildcard entry: whatever addresses the XML holds, both
        // address fields get the "ANY_IP" marker. getId() must not be null here, or equals throws
        // NullPointerException.
        if (p_client.getId().equals("<ANY>"))
        {
            l_client.setIpaddress("ANY_IP");
            l_client.setIpV6address("ANY_IP");
        }
        else
        {
            l_client.setIpaddress(p_client.getIpAddress());
            l_client.setIpV6address(p_client.getIpV6Address());
        }

        l_client.setModel(p_client.getDeviceModel());

        // A blank stored secret (null, empty or whitespace, per StringUtils.isBlank) leaves the
        // set flag false and the secret field untouched. Only the encrypted form is ever copied
        // into the DTO here, and the same rule applies separately to the accounting secret below.
        if (!StringUtils.isBlank(p_client.getEncryptedAuthenticationSharedSecret()))
        {
            l_client.setSharedSecretSet(true);
            l_client.setEncryptSharedSecret(p_client.getEncryptedAuthenticationSharedSecret());
        }
        if (!StringUtils.isBlank(p_client.getEncryptedAccountingSharedSecret()))
        {
            l_client.setAcctSecretSet(true);
            l_client.setEncryptAcctSharedSecret(p_client.getEncryptedAccountingSharedSecret());
        }

        // Keepalive is parsed only when present and non-blank; otherwise the DTO keeps its own
        // default. Non-numeric text still reaches convertToInt and becomes 0.
        if (p_client.getSecondsForKeepalive() != null && p_client.getSecondsForKeepalive().trim().length() > 0)
        {
            l_client.setKeepAlive(convertToInt(p_client.getSecondsForKeepalive()));
        }

        return l_client;
    }

    /**
     * Will creat {@link RadiusClientHBM} from {@link RadiusClientDTO}
     * @param p_dto
     *          {@link RadiusClientDTO}
     * @return client
     *          {@link RadiusClientHBM}
     */
    public static RadiusClientHBM createAMRadiusClient(RadiusClientDTO p_dto)
    {
        // Builds the persistence row for a client DTO. An unparseable GUID string is rethrown as
        // RadiusSystemException with cause SYSTEM_ISSUES, so this method declares no checked GUID
        // exception.
        RadiusClientHBM client = new RadiusClientHBM();
        client.setName(p_dto.getName());
        client.setDescription(p_dto.getDescription());
        client.setMakeAndModel(p_dto.getModel());
        try {
            // The security domain is parsed before the id, so when both are bad the error
            // describes the security domain.
            client.setSecurityDomainId(GUID.parse2(p_dto.getSecurityDomain()));
            client.setId(GUID.parse(p_dto.getId()));
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new RadiusSystemException(RadiusFailureCauses.SYSTEM_ISSUES, "Invalid GUIDs :" + e.getMessage(),"UNKNOW_GUID_TYPE_EXP",e);
        }
        client.setRowVersion(p_dto.getRowVer());
        // Audit fields come from the current session principal and the current time, not from the
        // DTO, so they reflect the moment of conversion.
        client.setLastUpdatedBy(SessionUtil.getPrincipalInSession());
        client.setLastUpdatedOn(new Date());


        // This is the same wildcard rule as on the read side: the "<ANY>" name stores "ANY_IP" in
        // both address columns. getName() must be non-null.
        if (p_dto.getName().equals("<ANY>"))
        {
            client.setIpAddress("ANY_IP");
            client.setIpV6Address("ANY_IP");
        }
        else
        {
            client.setIpAddress(p_dto.getIpaddress());
            client.setIpV6Address(p_dto.getIpV6address());
        }

        return client;
    }

    /**
     * Will creat {@link RadiusClient} from {@link RadiusClientDTO}.
     * @param p_dto
     *          {@link RadiusClientDTO}
     * @return client
     *          {@link RadiusClient}
     */
    public static RadiusClient creatRadiusClientFromDTO(RadiusClientDTO p_dto)
    {
        RadiusClient l_client = new RadiusClient();

        l_client.setId(p_dto.getName());

        // In the XML form the "<ANY>" client carries empty address strings rather than the
        // "ANY_IP" marker used in the DTO and the database row.
        if (p_dto.getName().equals("<ANY>"))
        {
            l_client.setIpAddress("");
            l_client.setIpV6Address("");
            l_client.setId(p_dto.getName());
        }
        else
        {
            l_client.setIpAddress(p_dto.getIpaddress());
            l_client.setIpV6Address(p_dto.getIpV6address());
        }

        l_client.setDescription(p_dto.getDescription());
        l_client.setDeviceModel(p_dto.getModel());

        // The set flag chooses the form that is written. When it is true, the DTO's cleartext
        // secret goes to the cleartext field; otherwise the stored encrypted value is passed
        // through. Authentication and accounting secrets follow this rule independently.
        if (p_dto.isSharedSecretSet())
        {
            l_client.setCleartextAuthenticationSharedSecret(p_dto.getSharedSecret());
        }
        else
        {
            l_client.setEncryptedAuthenticationSharedSecret(p_dto.getEncryptSharedSecret());
        }

        if (p_dto.isAcctSecretSet())
        {
            l_client.setCleartextAccountingSharedSecret(p_dto.getAcctSharedSecret());
        }
        else
        {
            l_client.setEncryptedAccountingSharedSecret(p_dto.getEncryptAcctSharedSecret());
        }

        // Keepalive is always written, as String.valueOf of whatever the DTO holds. On read,
        // converRadiusClientDTO parses it back through convertToInt.
        l_client.setSecondsForKeepalive(String.valueOf(p_dto.getKeepAlive()));

        return l_client;
    }
    /**
     * Will creat {@link RadiusPolicyHBM} from {@link RadiusRealmSettingsDTO}.
     * @param p_dto
     *          {@link RadiusRealmSettingsDTO}
     * 
     * @return  {@link RadiusPolicyHBM}
     */
    public static RadiusPolicyHBM createRadiusPolicyFromDTO(RadiusRealmSettingsDTO p_dto) {
        RadiusPolicyHBM policy = new RadiusPolicyHBM();
        policy.setName(p_dto.getName());
        policy.setDescription(p_dto.getDescription());
        policy.setSecurityDomainId(p_dto.getSdGuid());
        // The id must be set before createRadiusSettingsFromDTO runs below, because that method
        // looks up stored settings only when the policy already has an id. Each settings row also
        // points back to this policy object.
        policy.setId(p_dto.getGuid());
        policy.setRowVersion(p_dto.getRowVersion());
        policy.setLastUpdatedBy(SessionUtil.getPrincipalInSession());
        policy.setLastUpdatedOn(new Date());
        policy.setPolicySettings(createRadiusSettingsFromDTO(p_dto, policy));
        return policy;
    }

    /**
     * Will create {@link RadiusSettingsHBM}
     * @param p_dto
     *          {@link RadiusRealmSettingsDTO}
     * @param p_policy
     *          {@link RadiusPolicyHBM}
     * @return the settings of the policy
     */
    public static Set<RadiusSettingsHBM> createRadiusSettingsFromDTO(RadiusRealmSettingsDTO p_dto, RadiusPolicyHBM p_policy) {

        // Each policy is stored as four name/value settings rows keyed by fixed names. The enum
        // and boolean DTO fields are stored as strings so that convertToRadiusPolicyDTO can parse
        // them back.
        Set<RadiusSettingsHBM> settings = new HashSet<RadiusSettingsHBM>();
        RadiusSettingsHBM profilePref = new RadiusSettingsHBM();
        profilePref.setName("com.rsa.radius.settings.profile.preference");
        profilePref.setPolicy(p_policy);
        // getProfilePref() and getRadiusUserExtFormat() below must return non-null values, since
        // their accessors are called on them directly.
        profilePref.setValue(p_dto.getProfilePref().getPrefType());

        RadiusSettingsHBM defProfile = new RadiusSettingsHBM();
        defProfile.setName("com.rsa.radius.settings.profile.default");
        defProfile.setPolicy(p_policy);
        defProfile.setValue((p_dto.getDefaultProfile()));

        RadiusSettingsHBM bsendUserExt= new RadiusSettingsHBM();
        bsendUserExt.setName("com.rsa.radius.settings.sendUserExt");
        bsendUserExt.setPolicy(p_policy);
        // The flag is stored as "true" or "false", which Boolean.valueOf on the read side turns
        // back into the same value.
        bsendUserExt.setValue(String.valueOf(p_dto.isSendRadiusUserExt()));

        RadiusSettingsHBM userExtFormat= new RadiusSettingsHBM();
        userExtFormat.setName("com.rsa.radius.settings.userExt.format");
        userExtFormat.setPolicy(p_policy);
        userExtFormat.setValue(p_dto.getRadiusUserExtFormat().getFormatType());
        
        // A policy without an id skips the lookup, so all four rows leave this method with no id.
        if (p_policy.getId() != null)
        {
        	//if the guid is available find if the settings were exists before
        	//copy the settings id so that i can be persisted the old to new one
        	RadiusPolicyAccess admin = (RadiusPolicyAccess) ComponentUtils.getBean("RadiusPolicyAccess");
        	RadiusPolicyHBM existing = null;
        	try{
        		// A DataNotFoundException is swallowed and leaves existing null, which has the
        		// same effect as a new policy: no ids are copied.
        		existing = admin.lookup(p_policy.getId());
        	}catch (DataNotFoundException e)
        	{
        		//Nothing Found
        	}
        	if (existing != null)
        	{
        		// Rows are matched by exact setting name, and stored rows with other names are
        		// ignored. A name missing from the stored policy leaves that new row without an
        		// id. If two stored rows share a name, the one seen later in iteration wins.
        		Iterator<RadiusSettingsHBM> existingList = existing.getPolicySettings().iterator();
        		while(existingList.hasNext())
        		{
        			RadiusSettingsHBM tmp = existingList.next();
        			if (tmp.getName().equals("com.rsa.radius.settings.profile.preference"))
        			{
        				profilePref.setId(tmp.getId());
        			}else if (tmp.getName().equals("com.rsa.radius.settings.profile.default"))
        			{
        				defProfile.setId(tmp.getId());
        			}else if (tmp.getName().equals("com.rsa.radius.settings.sendUserExt"))
        			{
        				bsendUserExt.setId(tmp.getId());
        			}else if( tmp.getName().equals("com.rsa.radius.settings.userExt.format"))
        			{
        				userExtFormat.setId(tmp.getId());
        			}
        		}
        	}
        }
        
        


        // All four rows are returned whether or not ids were copied. The HashSet holds them in no
        // fixed order.
        settings.add(profilePref);
        settings.add(defProfile);
        settings.add(bsendUserExt);
        settings.add(userExtFormat);

        return settings;
    }

    /**
     * Will creat {@link RadiusRealmSettingsDTO} from {@link RadiusPolicyHBM}.
     * @param p_policy
     *          {@link RadiusPolicyHBM}
     * 
     * @return  {@link RadiusRealmSettingsDTO}
     */
    public static RadiusRealmSettingsDTO convertToRadiusPolicyDTO(RadiusPolicyHBM p_policy) {
        // A null policy yields an empty DTO rather than null, so callers always get an object
        // back.
        RadiusRealmSettingsDTO dto = new RadiusRealmSettingsDTO();
        if (p_policy != null)
        {
            dto.setName(p_policy.getName());
            dto.setGuid(p_policy.getId());
            dto.setSdGuid(p_policy.getSecurityDomainId());
            dto.setDescription(p_policy.getDescription());
            dto.setRowVersion(p_policy.getRowVersion());
            // Settings are read by the fixed names that createRadiusSettingsFromDTO writes.
            // Unknown names are skipped, and a setting absent from the set leaves its DTO field at
            // the DTO's default.
            Iterator<RadiusSettingsHBM> settings = p_policy.getPolicySettings().iterator();
            while (settings.hasNext())
            {
                RadiusSettingsHBM tmp = settings.next();

                if (tmp.getName().equals("com.rsa.radius.settings.profile.preference"))
                {
                    // Enum valueOf throws IllegalArgumentException if the stored string is not an
                    // exact constant name, and NullPointerException if it is null. The same holds
                    // for the format setting below.
                    dto.setProfilePref(RadiusRealmSettingsDTO.RadiusProfilePref.valueOf(tmp.getValue()));
                }else if (tmp.getName().equals("com.rsa.radius.settings.profile.default"))
                {
                    dto.setDefaultProfile(tmp.getValue());
                }else if (tmp.getName().equals("com.rsa.radius.settings.sendUserExt"))
                {
                    // Any stored value other than "true" (ignoring case), including null, reads as
                    // false.
                    dto.setSendRadiusUserExt(Boolean.valueOf(tmp.getValue()));
                }else if (tmp.getName().equals("com.rsa.radius.settings.userExt.format"))
                {
                    dto.setRadiusUserExtFormat(RadiusRealmSettingsDTO.RadiusUserExtAttrFormat.valueOf(tmp.getValue()));
                }
            }
            return dto;
        }
        return dto;
    }


    /**
     * This is a lenient parse: null, empty or whitespace text, and any text Integer.parseInt
     * rejects, all give 0. For example, "45" gives 45, "abc" gives 0, and "3000000000" overflows
     * int and also gives 0. A result of 0 therefore cannot be told apart from a parse failure.
     */
    public static  int convertToInt(String p_str)
    {
        int value = 0;

        if (p_str != null && p_str.trim().length() > 0)
        {
            try
            {
                value = Integer.parseInt(p_str);
            }
            catch (NumberFormatException e)
            {
                // NO-OP
            }
        }

        return value;
    }


}
