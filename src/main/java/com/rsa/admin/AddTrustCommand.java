/*
 * Adds a trust described by a TrustDTO and records the typed GUID that the trust administration
 * returns. isReadyToCallExecute checks the security domain GUID and the certificates the trust
 * type requires. The nested Executive rejects type 2, converts the DTO and calls
 * TrustAdministration.add. copyResult copies the guid from another instance. Business-tier
 * exceptions are rewrapped as command-layer exceptions, while SystemException passes through as
 * is.
 */
package com.rsa.admin;

import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Administrative Command to add a Trust
 */
public final class AddTrustCommand extends TargetableCommand {
	private static final long serialVersionUID = -3945658531076213417L;
	
	
	/**
	 * Caller-supplied trust description; its type decides which certificates must be present.
	 */
	private TrustDTO trustDTO = null;
    /**
     * Typed GUID of the added trust, set only after a successful add.
     */
    private String guid = null;
   
    
    @Override
    public void execute() throws DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException,
            ObjectInUseException, CommandException, SystemException 
    {
    	super.execute();
    }

    
    @Override
	public void execute(CommandTarget cmdTarget) 							throws 
																			DuplicateDataException, 
			                                    							InsufficientPrivilegeException, 
			                                    							InvalidArgumentException, 
			                                    							ObjectInUseException, 
			                                    							CommandException, 
			                                    							SystemException {
		super.execute(cmdTarget);
	}


	@Override
    protected void performExecute()
        throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException,
            ObjectInUseException 
    {
    	// Work is delegated to the static Executive, which reads and writes this command's private
    	// fields directly.
    	Executive.performExecute(this);
    }


    
    @Override
    protected void copyResult(TargetableCommand tc) {
        // The cast fails with ClassCastException for any other command type.
        final AddTrustCommand results = (AddTrustCommand) tc;
        this.guid = results.getGuid();
    }

    
    @Override
    protected boolean isReadyToCallExecute() {
        if (trustDTO == null) {
            return false;
        }

        // secDomain id must not be null or empty
        String sd = trustDTO.getSecurityDomainGuid();
        if (sd == null || "".equals(sd)) {
            return false;
        }

        int type = trustDTO.getType();
        String cert = trustDTO.getDeploymentCert();
        String applicationTrustCert = trustDTO.getApplicationTrustCert();

        // Type 1 needs a non-empty deployment certificate; other types pass this check.
        if ((type == 1)
                && (cert == null || "".equals(cert))) {
            return false;
        }
        
        // Type 3 needs both certificates to be non-empty. For example, a deployment cert of "abc"
        // with an empty application trust cert returns false. Type 2 passes here and is rejected
        // during execution.
        if ((type == 3)
                && (cert == null || "".equals(cert) || applicationTrustCert == null || "".equals(applicationTrustCert))) {
            return false;
        }
        
        return true;
    }


    @Override
    public void reset()
    {
      // Clears input and result so the instance can be reused.
      this.trustDTO = null;
      this.guid = null;
    }


    public String getGuid()
    {
      return guid;
    }


	/**
	 * @param trustDTO The trust to set.
	 */
	public void setTrustDTO(TrustDTO trustDTO) {
		this.trustDTO = trustDTO;
	}

    
	/**
	 * @return Returns the trust.
	 */
	public TrustDTO getTrustDTO() {
		return trustDTO;
	}


    public void setGuid(String id)
    {
      this.guid = id;
    }


    private static final class Executive
    {
    	private static void performExecute(AddTrustCommand cmd) throws DataNotFoundException, DuplicateDataException, 
	    InsufficientPrivilegeException, InvalidArgumentException, ObjectInUseException 
		{
			final TrustAdministration trustAdmin = (TrustAdministration) ComponentUtils.getBean("TrustAdministration");
		
			try 
			{
				// legacy trusts cannot be added
				if (cmd.trustDTO.getType() == 2) {
					// This is the command-layer InvalidArgumentException, so none of the catch
					// clauses below intercept it and it reaches the caller unchanged.
					throw new InvalidArgumentException("Legacy trust type is not supported", "TRUST_API_CANNOT_ADD_LEGACY");
				}
				
				Trust trust = Converter.convert(cmd.trustDTO);
				
				// guid is assigned only after add returns, so a failure leaves the previous value
				// in place.
				final GUID result = trustAdmin.add(trust);
				cmd.guid = result.getTypedGuid();
			
			} catch (SystemException se) {
				// SystemExceptions are rethrown unchanged.
				throw se;
			} catch (com.rsa.common.DataNotFoundException dnfe) {
				throw new DataNotFoundException(dnfe);
			} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			} catch (com.rsa.common.DuplicateDataException doe) {
				throw new DuplicateDataException(doe);
			} catch (com.rsa.common.InvalidArgumentException iae) {
				throw new InvalidArgumentException(iae);
			} catch (GUID.UnknownGUIDTypeException ugte) {
				// An unknown GUID type becomes an invalid argument with the INVALID_GUID code;
				// only the message is kept.
				throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
			} catch (com.rsa.common.ObjectInUseException e) {
				throw new ObjectInUseException(e);
			}
		}
    }
}
