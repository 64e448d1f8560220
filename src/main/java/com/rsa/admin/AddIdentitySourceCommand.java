package com.rsa.admin;

import com.rsa.admin.data.DBConnectionInfoDTO;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.ConnectionPoolConfig;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.SlotAlreadyInUseException;
import com.rsa.ldapslotmgt.NoAvailableSlotFoundException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Adds an identity source. The identity source is either backed by an LDAP slot
 * (an existing named slot, or connection infos added to the next available slot)
 * or by an external database connection. The GUID of the new identity source is
 * returned through {@link #getGuid()}.
 */

public final class AddIdentitySourceCommand
    extends TargetableCommand
{
	/**
	 * Bumped whenever the serialized form changes; the command is copied to the target node and
	 * its result copied back.
	 */
	private static final long serialVersionUID = 2L;
    /**
     * Key prefix for the single external database identity source; its "host" key marks that such
     * a source already exists.
     */
    private static final String PREFIX = "ims.jdbc-slot.";
    /**
     * Set only on the executing copy and carried back to the caller by copyResult.
     */
    private String guid = null;    
    private IdentitySourceDTO identitySource;
    
    private String instanceId = null;
    /**
     * Passed to the business object only on the LDAP slot path; the external database path ignores
     * it.
     */
    private boolean allowMisMatchedEXUIDConfig;
  	
  	/**
  	 * Indicates if the identity source can be added with a valid connectivity configuration having
  	 * user id attribute type as valid and external user id and id attribute as Non-Editable (Entry UUID)
  	 * @return true if allowed
	 * 
 	 */

  	public boolean isAllowMisMatchedEXUIDConfig() {
  		return allowMisMatchedEXUIDConfig;
  	}

      /**
       * Sets allowMisMatchedEXUIDConfig
     * @param allowMisMatchedEXUIDConfig value to be set
	 * 
       */
  	public void setAllowMisMatchedEXUIDConfig(boolean allowMisMatchedEXUIDConfig) {
  		this.allowMisMatchedEXUIDConfig = allowMisMatchedEXUIDConfig;
   	}
  	
	/**
	 * Like allowOverlappingDN, this flag reaches the business object only when an LDAP slot is
	 * used.
	 */
	private boolean allowInvalidIdentitySrcType;
    private boolean allowOverlappingDN;

    public boolean isAllowInvalidIdentitySrcType() {
        return allowInvalidIdentitySrcType;
    }

    public void setAllowInvalidIdentitySrcType(boolean allowInvalidIdentitySrcType) {
        this.allowInvalidIdentitySrcType = allowInvalidIdentitySrcType;
    }
    public boolean isAllowOverlappingDN() {
        return allowOverlappingDN;
    }
    
    public void setAllowOverlappingDN(boolean allowOverlappingDN){
      this.allowOverlappingDN = allowOverlappingDN;
    }

    /**
     * Adds a new identity source, based on a set of data provided in the IdentitySourceDTO. 
     * The IdentitySourceDTO either names an existing LDAP slot, or has
     * "isConnectionInfoIncluded" set with connection infos that are added to the next
     * available LDAP slot, or has "isConnectionInfoIncluded" set with the connection
     * info of an external database.
     * 
     * @throws DuplicateDataException Thrown if an identity source already
     *         exists with the specified name.
     * @throws InsufficientPrivilegeException Thrown if the user does not
     *         have the appropriate permissions to perform this operation.
     * @throws InvalidArgumentException Thrown if any of the parameters are
     *         not correctly set.
     * @throws InvalidConfigurationException
     **/
    @Override
    public void execute()
        throws
            DuplicateDataException,
            InsufficientPrivilegeException,
            InvalidArgumentException,
            InvalidConfigurationException,
            DataNotFoundException,
            NoAvailableSlotFoundException,
            CommandException
    {
        super.execute();
    }

    @Override
    public void execute( CommandTarget cmdTarget )
        throws
            DuplicateDataException,
            InsufficientPrivilegeException,
            InvalidArgumentException,
            InvalidConfigurationException,
            DataNotFoundException,
            NoAvailableSlotFoundException,
            CommandException
    {
        super.execute( cmdTarget );
    }

    /**
     * Runs on the target node; all the work is delegated to the static Executive.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException
    {
    	Executive.performExecute(this);
    } //performExecute()

    /**
     * Tests that all required parameters have been set before calling
     * the business object (since this is a multi-node system, we want
     * to pre-determine which command parameters and nested parameters
     * are required to use this command, and avoid the overhead of going to
     * the target node unless these requirements are met.)
     * @return True if ready
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // Rejected here so the command never leaves the caller when name, source type or
        // connection data is missing.
        boolean wrpRetVal = false;

        if ( identitySource != null ) {
			// A source type of -1 means unset and blocks execution.
			if ((identitySource.getName() != null)
					&& (-1 != identitySource.getSrcType())
					&& (hasIdentitySourceConnectionInfo()))

				wrpRetVal = true;
		}
        return wrpRetVal;
    }
    
    /**
     * True when a slot name is given, or when inclusion is set and LDAP or database connection
     * info is present. An empty slot name counts as absent here, as it does in performExecute.
     */
    private boolean hasIdentitySourceConnectionInfo(){
    	boolean retVal = false;
		if (!StringUtils.isEmpty(identitySource.getSlotName())
				|| (identitySource.isConnectionInfoIncluded() && (identitySource
						.getConnectionInfos() != null || identitySource.getDBConnectionInfo() != null))) {
			retVal = true;
		}
		return retVal;
    }

    @Override
    protected void copyResult( TargetableCommand tc )
    {
        // Only the GUID is copied back; other fields of the remote copy are dropped.
        AddIdentitySourceCommand result = (AddIdentitySourceCommand)tc;
        guid = result.getGuid();
    }
    
    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    // Clear the command's data; used for pooling
    @Override
    public void reset()
    {
        // The allow* flags and instanceId are cleared too, so a pooled command keeps none of the
        // previous caller's values.
        guid = null;
        identitySource = null;
        instanceId = null;
        allowMisMatchedEXUIDConfig = false;
        allowInvalidIdentitySrcType = false;
        allowOverlappingDN = false;
    }

    /**
     * Returns the identity source guid that was provided at creation
     * time.
     *
     * @return identity source guid
     **/
    public String getGuid()
    {
        return guid;
    }

    /**
     * Sets the ID string of an identity source.
     *
     * @param argIdentitySourceGuid ID string.
     **/
    public void setGuid( String argIdentitySourceGuid )
    {
        guid = argIdentitySourceGuid;
    }
    
	public IdentitySourceDTO getIdentitySource() {
		return identitySource;
	}
	
	public void setIdentitySource(IdentitySourceDTO argIdentitySource) {
		identitySource = argIdentitySource; 
	}

    /**
     * Sets the instance id identifying instance resident JDBC identity source
     *
     * @param argInstanceId identity source instance id.
     * @deprecated
     **/
    @Deprecated
    public void setInstanceId( String argInstanceId )
    {
	    instanceId = argInstanceId;
    }

    /**
     * Gets the instance id identifying instance resident JDBC identity source
     *
     * @return identity source instance id.
     * @deprecated
     **/
    @Deprecated
    public String getInstanceId()
    {
	    return instanceId;
    }

    /**
     * No longer used.
     * @return always null.
     * @deprecated
     */
    @Deprecated
    public ConnectionPoolConfig getUserPool() {
         return null;
     }

     /**
      * No longer used; the value is ignored.
      */
    @Deprecated
     public void setUserPool(ConnectionPoolConfig argUserPool) {
       
     }

     /**
      * No longer used; always returns null.
     * @deprecated
      */
    @Deprecated
     public ConnectionPoolConfig getGroupPool() {
         return null;
     }

     /**
      * No longer used; the value is ignored.
      */
    @Deprecated
     public void setGroupPool(ConnectionPoolConfig argGroupPool) {
       
     }

     /**
      * No longer used; always returns null.
     * @deprecated
      */
    @Deprecated
     public ConnectionPoolConfig getBindPool() {
         return null;
     }

     /**
      * No longer used; the value is ignored.
      */
    @Deprecated
     public void setBindPool(ConnectionPoolConfig argBindPool) {
       
     }
     
    /**
     * Holds the server-side logic so the command object itself keeps only transferable data.
     */
    private static final class Executive
    {
        public static void performExecute( AddIdentitySourceCommand cmd)
        throws CommandException, SystemException
        {
            // The external database configuration this call stored, until the identity source is added.
            Map<String, Object> storedDB = null;
        	try
            {
                // Converted before choosing a path so each path can add its settings to the same
                // business object.
                IdentitySource bizDTO = Converter.convert( cmd.getIdentitySource() );
                IdentitySourceAdministration identitySourceAdmin = (IdentitySourceAdministration) 
                    ComponentUtils.getBean( "IdentitySourceAdministration" );
                // A non-empty slot name takes the LDAP path. Inclusion alone
                // takes it only when LDAP connection infos are present; otherwise the database
                // branch is tried.
                if( !StringUtils.isEmpty( cmd.getIdentitySource().getSlotName() )
                    || ( cmd.getIdentitySource().isConnectionInfoIncluded()
                        && null != cmd.getIdentitySource().getConnectionInfos() ) )
                {
                    SlotAdministration slotAdmin = (SlotAdministration)
                        ComponentUtils.getBean( "SlotAdministration" );

                        // Convert the ConnectionInfoDTO's contained in the identity source
                        // command object (cmd.getIdentitySource().getConnectionInfo()) to the equivalent
                        // ConnectionInfo's recognized by the LDAP Slot layer:
                    ConnectionInfo[] connectionInfos =
                        com.rsa.ldapslotmgt.Converter.convert( cmd.getIdentitySource().getConnectionInfos() );

                        // If the inclusion indicator has been set on the incomming identity source object,
                        // then add the new connection info's to the next available LDAP slot definition:
                    String slotName = null;
                    // With inclusion set, the infos go into a newly chosen slot and any slot name
                    // given is ignored. Without inclusion, the named slot is used and
                    // connectionInfos comes from a null array.
                    if ( cmd.getIdentitySource().isConnectionInfoIncluded() ) {
                        slotName = addNewLdapSlot( cmd, slotAdmin, connectionInfos );
                    } else {
                        slotName = cmd.getIdentitySource().getSlotName();
                    }
                    
                    bizDTO.setAllowMisMatchedEXUIDConfig( cmd.allowMisMatchedEXUIDConfig );
                    bizDTO.setAllowOverlappingDNs(cmd.allowOverlappingDN );
                    bizDTO.setConnectionInfo( connectionInfos );
                    bizDTO.setAllowInvalidIdentitySrcType(cmd.allowInvalidIdentitySrcType);
                    // The slot must be bound before the connection manager is refreshed, so the
                    // refresh sees the new slot.
                    ConnectionPoolConfigHelper.configureIdentitySourceToUseSlot( slotAdmin,
                                                               slotName,
                                                               cmd.getIdentitySource(),
                                                               bizDTO );
                    ConnectionPoolConfigHelper.refreshConnectionManager();
                }  
                else
                {
                	// When neither condition holds, no connection is configured and the source is
                	// added with only the converted data.
                	if( cmd.getIdentitySource().isConnectionInfoIncluded()
                            && null != cmd.getIdentitySource().getDBConnectionInfo() ) {
                		
                		ConfigurationService configService = (ConfigurationService)
                        ComponentUtils.getBean( "ConfigurationService" );
                		try {
                			// Only one external database source is allowed; a stored host value
                			// means one already exists.
                			Map<String, Object> config = configService.getConfiguration( IMSGUID.DEPLOYMENT_ID.getId( ), 
                					PREFIX );
                			
                			if(config.get(PREFIX+"host") != null){
                				throw new InvalidArgumentException(
                						"Another identity source is configured to use external database. Only one external database identity source is supported", "EXTERNAL_DATABASE_IS_EXISTS");
                			}
                		} catch ( com.rsa.common.DataNotFoundException e ) {
                		    // no external database configured yet
                		}
                		DBConnectionInfoDTO ci = cmd.getIdentitySource().getDBConnectionInfo();
                		// The connection is tested before anything is stored, so a failing
                		// database leaves no configuration behind.
                		identitySourceAdmin.testDBConnection(
                				cmd.getIdentitySource().getSrcType(),
                				ci.getDatabaseHost(), ci.getDatabasePort(), ci.getDatabaseInstance(),
                				ci.getDatabaseUser(), ci.getDatabaseUserPassword());
                		
                		Map<String, Object> config = new HashMap<String, Object>();
                		config.put(PREFIX + "type" , cmd.getIdentitySource().getSrcType());
                		config.put(PREFIX + "host" , ci.getDatabaseHost());
                		config.put(PREFIX + "port" , ci.getDatabasePort());
                		config.put(PREFIX + "instance" , ci.getDatabaseInstance());
                		config.put(PREFIX + "user" , ci.getDatabaseUser());
                		config.put(PREFIX + "password" , ci.getDatabaseUserPassword());
                		// Stored as the inverse of the read-only flag on the DTO.
                		config.put(PREFIX + "read_write" , Boolean.valueOf(!cmd.getIdentitySource().isReadOnly()));
                		// The configuration is written before the identity source is added. If add
                		// then fails, the finally block removes it again.
                		configService.setConfiguration( IMSGUID.DEPLOYMENT_ID.getId(), config); 
                		storedDB = config;
                		ConnectionPoolConfigHelper.refreshConnectionManager();
                		
                		
                	}
                }
             
                // The add runs last on both paths, so a failure here can leave a slot
                // configuration already in place; a database configuration is removed again.
                GUID addKey = identitySourceAdmin.add( bizDTO );
                storedDB = null;
                cmd.setGuid(addKey.getTypedGuid());
                
            }
            catch ( com.rsa.common.InsufficientPrivilegeException ipe )
            {
                throw new InsufficientPrivilegeException( ipe );
            }
            catch ( com.rsa.common.InvalidArgumentException ide )
            {
                throw new InvalidArgumentException( ide );
            }
            catch ( com.rsa.common.DuplicateDataException doe )
            {
                throw new DuplicateDataException( doe );
            }
            catch( GUID.UnknownGUIDTypeException ugex )
            {
                throw new InvalidArgumentException( ugex.getMessage(), "INVALID_GUID" );
            }
            catch (SlotAlreadyInUseException e ) {
                throw new InvalidArgumentException( e.getMessage(), "LDAP_SLOT_ALREADY_IN_USE",
                                                    cmd.getIdentitySource().getSlotName() );
            }
            catch (com.rsa.common.DataNotFoundException e) {
                throw new InvalidConfigurationException( e );
            } catch (com.rsa.ims.ldapslotmgt.NoAvailableSlotFoundException e) {
            	throw new NoAvailableSlotFoundException("No available slots found.", 
            			"LDAP_SLOT_NONE_AVAILABLE");
            }
            finally
            {
                // A stored host would refuse every later database identity source.
                if ( storedDB != null ) removeExternalDB( storedDB );
            }
        }//performExecute()

        /**
         * Clears the given external database settings, as deleting the identity source does.
         */
        private static void removeExternalDB( Map<String, Object> config )
        {
            Map<String, Object> cleared = new HashMap<String, Object>();
            for ( String key : config.keySet() ) cleared.put( key, null );
            try
            {
                ( (ConfigurationService) ComponentUtils.getBean( "ConfigurationService" ) )
                    .setConfiguration( IMSGUID.DEPLOYMENT_ID.getId(), cleared );
                ConnectionPoolConfigHelper.refreshConnectionManager();
            }
            catch ( Exception e )
            {
                throw new SystemException( "Unable to remove the external database configuration", e );
            }
        }

       
        private static String addNewLdapSlot( AddIdentitySourceCommand cmd,
                                       SlotAdministration slotAdmin,
                                       ConnectionInfo[] connectionInfos )
        throws GUID.UnknownGUIDTypeException,
            com.rsa.ims.ldapslotmgt.NoAvailableSlotFoundException,
            UnexpectedDataStoreException,
            com.rsa.common.InsufficientPrivilegeException,
            com.rsa.common.InvalidArgumentException {
        	 
        	 // Returns the name of the slot chosen by the slot layer; it throws when no slot is
        	 // free.
        	 String slotName = slotAdmin.addConnectionInfoToNextAvailableSlot( connectionInfos );
        	 return slotName;
         }

    }
}
