package com.rsa.ims.authn;

import java.util.List;

/**
 * Enum that codifies the types of Session attributes for use with the Interactive Authentication classes.
 */
public class SessionAttributeKeys extends org.apache.commons.lang.enums.Enum {

	private static final long serialVersionUID = 3170103645347884265L;
	
	/**
	 * The string passed to each constant is its name in the session. Names must be unique within
	 * this class.
	 */
	public static final SessionAttributeKeys SESSION_ATTR_CHOICE_CONTEXT = new SessionAttributeKeys("AuthenticationEngine.ChoiceContext");
	
	//The parameters stored in the session used for automatic registration
	public static final SessionAttributeKeys SESSION_ATTR_AUTO_REG_INFO = new SessionAttributeKeys("AuthenticationEngine.AutoRegInfo");
	
	//Id of the zombie session that was validated as part of Resume
    public static final SessionAttributeKeys ZOMBIE_SESSION = new SessionAttributeKeys("AUTHN_BROKER_ZOMBIE_SESSION");
    
    //AgentId is obtained from the request, used to lookup all the relevant agent attributes.
    public static final SessionAttributeKeys AGENT_ID = new SessionAttributeKeys("AUTHN_BROKER_AGENT_ID");
    
    //The address of the originating client - i.e. the machine on which the agent resides
    public static final SessionAttributeKeys CLIENT_ADDRESS = new SessionAttributeKeys("AUTHN_BROKER_CLIENT_ADDRESS");
    
    //Bitmask of current authentication state for the broker
    public static final SessionAttributeKeys SESSION_ATTR_BROKER_STATE = new SessionAttributeKeys("AUTHN_BROKER_BROKER_STATE");
    
    //Id of the Principal that has been validated against an entered authenticator
    public static final SessionAttributeKeys VALIDATED_PRINCIPAL_GUID = new SessionAttributeKeys("AUTHN_BROKER_VALIDATED_PRINCIPAL_GUID");
   
    //Id of the Identity Source associated with the Principal that has been validated against an entered authenticator
    public static final SessionAttributeKeys VALIDATED_PRINCIPAL_IDTY_SRC = new SessionAttributeKeys("AUTHN_BROKER_VALIDATED_IDTY_SRC");
    
    //Id of the authentication method that is currently active, used by the AuthenticationEngine
    public static final SessionAttributeKeys SESSION_ATTR_METHOD_ID = new SessionAttributeKeys("AUTHN_BROKER_METHOD_ID");
    
    //Serialized state stored by the authentication method
    public static final SessionAttributeKeys SESSION_ATTR_METHOD_STATE = new SessionAttributeKeys("AUTHN_BROKER_METHOD_STATE");
    
    //User login id
	public static final SessionAttributeKeys VALIDATED_PRINCIPAL_ID = new SessionAttributeKeys("AUTHN_BROKER_VALIDATED_PRINCIPAL_ID");
	
	//System generated passwords store in session
	public static final SessionAttributeKeys AUTHN_SYS_GEN_PWDS = new SessionAttributeKeys("AUTHN_SYS_GEN_PWDS");
    
    /**
     * commons-lang Enum registers each instance by name at construction, and a repeated name
     * throws IllegalArgumentException.
     */
    protected SessionAttributeKeys(final String key) {
		super(key);
	}

    /**
     * Returns every constant in the order they were created.
     */
    public static List<SessionAttributeKeys> getEnumList() {
		return SessionAttributeKeys.getEnumList( SessionAttributeKeys.class );
}
    
    
}
