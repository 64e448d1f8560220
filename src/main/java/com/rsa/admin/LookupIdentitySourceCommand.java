/*
 * Looks up one identity source by guid and returns it as an IdentitySourceDTO, adding connection
 * details that depend on the kind of source. The nested Executive does the work: it parses the
 * guid, calls the IdentitySourceAdministration bean with the validateBaseDN flag and converts the
 * result. Source types below 9 get slot connection infos when a slot name can be extracted from
 * the user pool name; other sources that are not internal get database settings read from
 * configuration keys under PREFIX. copyResult carries the DTO and the three deprecated pool
 * configs between instances.
 */
package com.rsa.admin;

import com.rsa.admin.data.DBConnectionInfoDTO;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConnectionPoolConfig;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.util.Map;

/**
 * LookupIdentitySourceCommand lookup identity source by given GUID.
 */
public final class LookupIdentitySourceCommand extends TargetableCommand {
    /**
     * Class version.
     */
    private static final long serialVersionUID = -3216711198915775285L;
	/**
	 * Key prefix for the database settings: the configuration is fetched by this prefix and each
	 * value read by PREFIX plus a suffix, so PREFIX + "host" gives "ims.jdbc-slot.host".
	 */
	static private final String PREFIX = "ims.jdbc-slot." ;
    
    // Output parameters
    private IdentitySourceDTO identitySource = null;
    
    private String guid = null;
    
    /**
     * Passed unchanged to the identity-source lookup as its second argument; a primitive, so it is
     * false until set.
     */
    private boolean validateBaseDN;
    
    /**
     * Carried between instances by copyResult and cleared by reset, like the other two deprecated
     * pool configs.
     */
    @Deprecated
    private ConnectionPoolConfig userPool;
    
    @Deprecated
    private ConnectionPoolConfig groupPool;
    
    @Deprecated
    private ConnectionPoolConfig bindPool;
    
    // Standard Constructor
    public LookupIdentitySourceCommand() {
    }
    
    @Override
    protected byte getCmdCategory() {
        return 66;
    }
    
    @Override
    public void execute() throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }
    
    @Override
    public void execute( final CommandTarget ct )
        throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException,
                CommandException, SystemException {
        super.execute( ct );
    }
    
    /**
     * This method does the work that is at the heart of this command.
     */
    @Override
    protected void performExecute() throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        // Delegates to the nested Executive, which reads and writes this command's private fields
        // directly.
        Executive.execute( this );
    }
    
    @Override
    protected void copyResult( final TargetableCommand tc ) {
        final LookupIdentitySourceCommand result = (LookupIdentitySourceCommand) tc;
        this.identitySource = result.getIdentitySource();
        this.userPool = result.getUserPool();
        this.groupPool = result.getGroupPool();
        this.bindPool = result.getBindPool();
    }
    
    @Override
    protected boolean hasReturnResult() {
        return true;
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        // Only the guid is required; validateBaseDN falls back to its default of false.
        if ( this.guid == null )
            return false;
        return true;
    }
    
    @Override
    public void reset() {
        // Clears the guid, the DTO and the pool configs, while validateBaseDN keeps its value.
        this.guid = null;
        this.identitySource = null;
        this.userPool = null;
        this.groupPool = null;
        this.bindPool = null;
    }
    
    public String getGuid() {
        return this.guid;
    }
    
    public void setGuid( final String guid ) {
        this.guid = guid;
    }
    
    public IdentitySourceDTO getIdentitySource() {
        return this.identitySource;
    }
    
    public void setIdentitySource( final IdentitySourceDTO is ) {
        this.identitySource = is;
    }
    
    @Deprecated
    public ConnectionPoolConfig getUserPool() {
        return this.userPool;
    }
    
    @Deprecated
    public void setUserPool( final ConnectionPoolConfig argUserPool ) {
        this.userPool = argUserPool;
    }
    
    @Deprecated
    public ConnectionPoolConfig getGroupPool() {
        return this.groupPool;
    }
    
    @Deprecated
    public void setGroupPool( final ConnectionPoolConfig argGroupPool ) {
        this.groupPool = argGroupPool;
    }
    
    @Deprecated
    public ConnectionPoolConfig getBindPool() {
        return this.bindPool;
    }
    
    @Deprecated
    public void setBindPool( final ConnectionPoolConfig argBindPool ) {
        this.bindPool = argBindPool;
    }
    
    /**
     * Nested class.
     */
    private static final class Executive {
        public static void execute( final LookupIdentitySourceCommand cmd )
        		throws DataNotFoundException, InsufficientPrivilegeException,
                InvalidArgumentException, CommandException, SystemException {
        	com.rsa.ims.admin.IdentitySourceAdministration identitySourceAdmin
        	= (com.rsa.ims.admin.IdentitySourceAdministration) ComponentUtils
        			.getBean("IdentitySourceAdministration");
        	com.rsa.ims.ldapslotmgt.SlotAdministration slotAdmin
        	= (com.rsa.ims.ldapslotmgt.SlotAdministration) ComponentUtils
        			.getBean("SlotAdministration");
            try {
                final GUID key = GUID.parse( cmd.guid );
                // A guid that parses to null is rejected before any lookup, with the same
                // INVALID_GUID code used for an unknown guid type.
                if ( key == null ) {
                    throw new InvalidArgumentException( "Invalid identity source guid.", "INVALID_GUID" );
                }
                // The business object is kept after conversion because the type, pool-name and
                // internal checks below read it rather than the DTO.
                final IdentitySource bizIdentitySource = identitySourceAdmin.lookup( key, cmd.validateBaseDN );
                cmd.identitySource = Converter.convert( bizIdentitySource );
                
                // slot based sources get the slot connection details,
                // external non-internal sources get the JDBC settings
				if ( bizIdentitySource.getSrcType() < 9 ) {
                    // The slot name comes from the user pool name; when none can be extracted, the
                    // DTO is only marked as having no connection info and no slot name is set.
                    final String slotName = slotAdmin.extractSlotName(bizIdentitySource.getUserPoolName());

                    if (slotName == null) {
                        cmd.identitySource.setConnectionInfoIncluded(false);
                    } else {
                        cmd.identitySource.setConnectionInfoIncluded(true);
                        // Slot connection infos are looked up by slot name and converted with the
                        // slot-management Converter, not this package's Converter.
                        cmd.identitySource.setConnectionInfos(com.rsa.ldapslotmgt.Converter
                                .convert(slotAdmin.lookupConnectionInfo(slotName)));
                        cmd.identitySource.setSlotName(slotName) ;
                    }
                } else if ( !bizIdentitySource.isInternal() ) {
                	// Reached only for source types of 9 or more that are not internal; internal
                	// sources of those types get no connection info set here.
                	ConfigurationService configService
                	= (ConfigurationService) ComponentUtils
                			.getBean("ConfigurationService");
                	// Fetches every setting under PREFIX for the deployment id in one call; single
                	// values are then read by their full keys.
                	Map<String, Object> config
                	= configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), PREFIX);
                	DBConnectionInfoDTO ci = new DBConnectionInfoDTO();
                	ci.setDatabaseHost((String) config.get(PREFIX + "host"));
                	// Port and type are cast to Integer and read_write to Boolean, so the
                	// configuration must hold values of those types under these keys.
                	ci.setDatabasePort((Integer) config.get(PREFIX + "port"));
                	ci.setDatabaseInstance((String) config.get(PREFIX + "instance"));
                	ci.setDatabaseUser((String) config.get(PREFIX + "user"));
                	// Overwrites the source type on the DTO with the configured value.
                	cmd.identitySource.setSrcType((Integer) config.get(PREFIX + "type"));
                	// Read-only is the negation of read_write: a read_write value of true gives
                	// readOnly false.
                	cmd.identitySource.setReadOnly(!(Boolean) config.get(PREFIX + "read_write"));
                	
                    cmd.identitySource.setConnectionInfoIncluded(true);
                	cmd.identitySource.setDBConnectionInfo(ci);
                }

            }
            catch ( final com.rsa.common.InsufficientPrivilegeException exc ) {
                // Each catch rethrows the business exception as the command-layer exception of the
                // same name, and an unknown guid type becomes INVALID_GUID.
                throw new InsufficientPrivilegeException( exc );
            }
            catch ( final com.rsa.common.DataNotFoundException exc ) {
                throw new DataNotFoundException( exc );
            }
            catch ( final com.rsa.common.GUID.UnknownGUIDTypeException exc ) {
                throw new InvalidArgumentException( exc.getMessage(), "INVALID_GUID" );
            }
            catch (final com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }
        }
    }
    
    public boolean isValidateBaseDN() {
        return this.validateBaseDN;
    }
    
    public void setValidateBaseDN( final boolean validateBaseDN ) {
        this.validateBaseDN = validateBaseDN;
    }
}
