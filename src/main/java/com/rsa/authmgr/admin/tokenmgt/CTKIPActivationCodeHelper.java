package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.ctkip.converter.Converter;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeGUIHelperDTO;
import com.rsa.authmgr.internal.admin.ctkip.CTKIPAdministration;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAuthcode;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Helper for CTKIP activation codes and the CTKIP service URLs.
 */
public final class CTKIPActivationCodeHelper {
    /**
     * Lazy singletons and caches below are not synchronized; concurrent first calls may each
     * create an instance, which is harmless only because every field holds the same lookup result.
     */
    private static CTKIPActivationCodeHelper instance = null;
    private static CTKIPAdministration ctkipAdmin = null;
    private static String homeInstanceGuid = null;
    
    
    /**
     *  Configuration Parameters
     */
    
    private static final String CTKIP_SVC_CONFIG_SECTION
                            = "auth_manager.ctkip.service";
    
    private static final String KEY_CTKIP_SVC_URL 
                        = "auth_manager.ctkip.service.server_url";
    
    private static final String KEY_CTKIP_APP_ADDRESS 
                        = "auth_manager.ctkip.service.server_address";

    
    

    /**
     * private constructor.
     */
    private CTKIPActivationCodeHelper() {

    }

    /**
     * Returns an instance of the client tier helper.
     * 
     * @return an instance of the <code>CTKIPActivationCodeHelper</code>.
     */
    public static CTKIPActivationCodeHelper getInstance() {
        if (instance == null) {
            instance = new CTKIPActivationCodeHelper();
        }
        return instance;
    }

    /**
     * Method to obtain the bean handle to use to invoke the methods on the
     * bean object.
     * 
     * @return ctkipAdmin
     */
    private CTKIPAdministration getCtkipAdminBean() {
        if (ctkipAdmin == null) {
            ctkipAdmin = (CTKIPAdministration)ComponentUtils.getBean("CTKIPAdministration");
        }
        return ctkipAdmin;

    }
    

    /**
     * Caches the home instance GUID for the life of the class after the first lookup.
     */
    private String getHomeInstanceGuid() {
        if (homeInstanceGuid == null) {
        	homeInstanceGuid = HomeInstanceID.get().getTypedGuid();
        }
        return homeInstanceGuid;

    }
    
    /**
     * Method to look up the CTKIPAuthCode for a given Serial Number.
     * 
     * @return a CTKIPActivationCodeDTO object
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     */
    public CTKIPActivationCodeDTO lookupActivationCode(String serialNumber)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        CTKIPActivationCodeDTO ctkipActivationCodeDTO = null;
        
        CTKIPAdministration ctkipAdminBean = getCtkipAdminBean();
        
        try {
            CTKIPAuthcode ctkipAuthcodeBizObject = null;
            // An empty or null serial number skips the lookup, so the converter is handed null and
            // the result depends on what it does with null.
            if (!StringUtils.isEmpty(serialNumber)) {
                ctkipAuthcodeBizObject = ctkipAdminBean.lookupByTokenSerialNumber(serialNumber);
            }
            
            ctkipActivationCodeDTO = Converter.convertBizToCmdObject(ctkipAuthcodeBizObject);

        } catch (com.rsa.common.DataNotFoundException ex) {
            ctkipActivationCodeDTO = null;
        } catch (com.rsa.common.InsufficientPrivilegeException ex) {
            throw new InsufficientPrivilegeException(ex);
        } catch (GUID.UnknownGUIDTypeException ex) {
            throw new InvalidArgumentException("Invalid GUID",
                    "INVALID_GUID", new Object[] { ex });
        }

     
        return ctkipActivationCodeDTO;
    }


    
    /**
     * Method to delete an Activation Code for a Token.
     * 
     * @param serialNumber
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws ObjectInUseException
     */
    public void deleteActivationCode(String serialNumber)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, ObjectInUseException {
        CTKIPActivationCodeDTO ctkipAuthcodeDTO = null;
        
        CTKIPAdministration ctkipAdminBean = getCtkipAdminBean();

        // lookup if it exists,( no need to delete otherwise.)
        try {
            // Lookup failures other than not-found propagate and abort the delete.
            ctkipAuthcodeDTO = lookupActivationCode(serialNumber);
        } catch (DataNotFoundException ex) {
            ctkipAuthcodeDTO = null;
        }

        try {
            if (ctkipAuthcodeDTO != null) {
                // The stored id string must parse as a GUID; a malformed id ends as INVALID_GUID.
                ctkipAdminBean.delete(GUID.parse(ctkipAuthcodeDTO.getId()));

            }
        } catch (com.rsa.common.DataNotFoundException ex) {
            // do nothing here.
            // No object to delete.
        } catch (com.rsa.common.InsufficientPrivilegeException ex) {
            throw new InsufficientPrivilegeException(ex);
        } catch (GUID.UnknownGUIDTypeException ex) {
            throw new InvalidArgumentException("Invalid GUID",
                    "INVALID_GUID", new Object[] { ex });
        } catch (com.rsa.common.ObjectInUseException iex) {
            throw new ObjectInUseException(iex);
        } catch (com.rsa.common.InvalidArgumentException invalidArg) {
            throw new InvalidArgumentException(invalidArg);
        }
        
    }

    /**
     * Method to update an Activation Code for a Token. Deletes any existing
     * codes for the token. and adds the new one.
     * 
     * @return GUID of the authcode added to the system.
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws ObjectInUseException
     */
    public String updateActivationCode(CTKIPActivationCodeDTO newActivationCodeDTO)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, ObjectInUseException, DuplicateDataException {
        CTKIPActivationCodeDTO oldAuthcodeDTO = null;
        
        CTKIPAdministration ctkipAdminBean = getCtkipAdminBean();

        // A null DTO returns null without touching stored codes, so nothing is deleted.
        if (newActivationCodeDTO == null) {
            return null;
        }
        
        // lookup if it exists,( no need to delete otherwise.)
        try {
            // The old code is found by the new DTO's token serial number, so at most one existing
            // code per token is replaced.
            oldAuthcodeDTO = lookupActivationCode(newActivationCodeDTO.getTokenSerialNum());
        } catch (DataNotFoundException ex) {
            oldAuthcodeDTO = null;
        }

        // The old code is deleted before the new one is added; if the add below fails, the token
        // is left with no code.
        try {
            if (oldAuthcodeDTO != null) {
                ctkipAdminBean.delete(GUID.parse(oldAuthcodeDTO.getId()));

            }
        } catch (com.rsa.common.DataNotFoundException ex) {
            // do nothing here.
            // No object to delete, we need to continue ahead and add the object
            // data.
        } catch (com.rsa.common.InsufficientPrivilegeException ex) {
            throw new InsufficientPrivilegeException(ex);
        } catch (GUID.UnknownGUIDTypeException ex) {
            throw new InvalidArgumentException("Invalid GUID",
                    "INVALID_GUID", new Object[] { ex });
        } catch (com.rsa.common.ObjectInUseException iex) {
            throw new ObjectInUseException(iex);
        } catch (com.rsa.common.InvalidArgumentException invalidArg) {
            throw new InvalidArgumentException(invalidArg);
        }
        
        // add the new authCodeDTO as CTKIPAuthCod object to the database.
        try {
        	CTKIPAuthcode ctkipAuthCode = Converter.convertCmdToBizObject(newActivationCodeDTO);
        	return ctkipAdminBean.add(ctkipAuthCode).getTypedGuid();
        } catch (com.rsa.common.InvalidArgumentException invalidArg) {
            throw new InvalidArgumentException(invalidArg);
        } catch (com.rsa.common.DataNotFoundException notFound) {
            throw new DataNotFoundException(notFound);
        } catch (com.rsa.common.InsufficientPrivilegeException noPrivs) {
            throw new InsufficientPrivilegeException(noPrivs);
        } catch (GUID.UnknownGUIDTypeException badGuid) {
            // Unlike the other GUID failures, this one carries no message key.
            throw new InvalidArgumentException(badGuid.getMessage(),
                    null, new Object[0]);
        }

    }
    

    /**
	 * Method to get the URLS for the GUI Tier.
	 * 
	 * @return CTKIPActivationCodeGUIHelperDTO object.
	 */
    public CTKIPActivationCodeGUIHelperDTO lookupCTKIPServiceURLs() 
    	throws InsufficientPrivilegeException, DataNotFoundException {
    	        
        // Runs the configuration read with system rights so a caller without configuration
        // privileges can still get the URLs.
        PrivilegedExceptionAction pAction = new PrivilegedExceptionAction() {

            
            public Object run() throws Exception {
                CTKIPActivationCodeGUIHelperDTO helperDTO = new CTKIPActivationCodeGUIHelperDTO();
                ConfigurationService config = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
                
                try {
					Map data = config.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(),
					        CTKIP_SVC_CONFIG_SECTION);
					
					// Either value may be null if its key is absent; nothing here checks for that.
					String ctkipTriggerURL = (String) data.get(KEY_CTKIP_SVC_URL);
					String ctkipServiceAddress = (String) data.get(KEY_CTKIP_APP_ADDRESS);
					
					helperDTO.setPreGeneratedCtKipTriggerURL(ctkipTriggerURL);
					helperDTO.setCtkipServiceAddress(ctkipServiceAddress);
					
				} catch (com.rsa.common.DataNotFoundException notFound) {
					throw new DataNotFoundException(notFound);
				} catch (com.rsa.common.InsufficientPrivilegeException ie) {
					throw new InsufficientPrivilegeException(ie);
				}
				
				return helperDTO;
            }
        };

        // Any failure inside the action, including the privilege and not-found exceptions it
        // raises, is turned into a SystemException, so the checked exceptions declared here never
        // reach the caller from this path.
        CTKIPActivationCodeGUIHelperDTO helperDTO;
        try {
            helperDTO = (CTKIPActivationCodeGUIHelperDTO) SecurityContext
                    .doAsSystem(pAction);
        }  catch (Exception e) {
		    String msg = "Failed to read ctkip service urls from the configuration service table";
		    throw new SystemException(msg,e);
		} 
        return helperDTO;
    }
    
    
	/**
	 * This method gets the Pre GUI trigger URL from the configuration service,
	 * activation code, for the authcode generated.
	 * @param authcode
	 * @return CTKIPActivationCodeGUIHelperDTO object.
	 */
	public CTKIPActivationCodeGUIHelperDTO generateCTKIPServiceURLs(String authcode) 
		throws InsufficientPrivilegeException, DataNotFoundException {
		CTKIPActivationCodeGUIHelperDTO helperDTO = lookupCTKIPServiceURLs();
		    
		    // With no configured trigger URL the helper is returned unchanged and no authcode is
		    // appended.
		    if (helperDTO.getPreGeneratedCtKipTriggerURL() != null) {
		        StringBuffer ctkipTriggerURL = new StringBuffer(helperDTO
		                .getPreGeneratedCtKipTriggerURL());
		        if (ctkipTriggerURL.indexOf("?") < 0) {
		            // append the authcode
		            ctkipTriggerURL.append("?authcode=");
		        } else {
		            // append the authcode
		            ctkipTriggerURL.append("&authcode=");
		        }

		        // A null authcode falls back to the helper's pre-generated code, which
		        // lookupCTKIPServiceURLs never sets, so "null" may be appended.
		        if (authcode == null) {
		            ctkipTriggerURL.append(helperDTO.getPreGeneratedCtKipActivationCode());
		        } else {
		            ctkipTriggerURL.append(authcode);
		        }
		        // The values are appended without URL encoding.
		        ctkipTriggerURL.append("&url=");
		        ctkipTriggerURL.append(helperDTO.getCtkipServiceAddress());

		        helperDTO.setPreGeneratedCtKipTriggerURL(ctkipTriggerURL
		                .toString());

		    }
		    return helperDTO;
		}

}
