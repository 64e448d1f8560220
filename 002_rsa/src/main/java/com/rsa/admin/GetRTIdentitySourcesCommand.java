/*
 * Fetches identity sources from getRTIdentitySources, either all of them or those of one security
 * domain, and converts each into an IdentitySourceDTO. A null securityDomainGuid selects the
 * no-argument overload; otherwise the string is parsed as a GUID. The result is read through
 * getIdentitySources, and copyResult takes it from another instance of this class.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;

public final class GetRTIdentitySourcesCommand extends TargetableCommand {
    private static final long serialVersionUID = -6141884595834341092L;

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    private IdentitySourceDTO[] identitySources = null;
    /**
     * Optional filter; null means the unfiltered call, and reset leaves this value in place.
     */
    private String securityDomainGuid = null;    

    public void execute()
            throws InvalidArgumentException, DataNotFoundException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget target)
            throws InvalidArgumentException, DataNotFoundException, CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws InvalidArgumentException, DataNotFoundException  {
        IdentitySource[] idSrcArr = null;        
        try {
            IdentitySourceDTO[] returnValue = null;            
            // Clears the previous result before any service call, so a run that throws leaves
            // identitySources null instead of stale.
            identitySources = returnValue;
            IdentitySourceAdministration ia = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
            if(null == securityDomainGuid) {
                // No GUID is parsed on this path, so it cannot raise INVALID_GUID.
                idSrcArr = ia.getRTIdentitySources();
            } else {                
                // A string of an unknown GUID type fails here and surfaces as
                // InvalidArgumentException with code INVALID_GUID.
                idSrcArr = ia.getRTIdentitySources(GUID.parse(securityDomainGuid));
            }     
            
            // The DTO array matches the service array in length and order; for example, two
            // sources give identitySources[0] and [1], converted from idSrcArr[0] and [1].
            identitySources = new IdentitySourceDTO[idSrcArr.length];
            for (int i=0; i < idSrcArr.length; i++) {
                identitySources[i] = (IdentitySourceDTO) Converter.convert(idSrcArr[i]);
            }
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {            
            throw new InvalidArgumentException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    protected void copyResult(TargetableCommand cmd) {        
        // The cast fails for any other command class.
        this.identitySources = ((GetRTIdentitySourcesCommand) cmd).getIdentitySources();        
    }

    public void reset() {
        identitySources = null;
    }
   
    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }
    
    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    /**
     * @return the RT identity sources
     */
    public IdentitySourceDTO[] getIdentitySources() {
        return identitySources;
    }

    /**
     * @param identitySources the identity sources
     */
    public void setIdentitySources(IdentitySourceDTO[] identitySources) {
        this.identitySources = identitySources;
    }
    
   
}
