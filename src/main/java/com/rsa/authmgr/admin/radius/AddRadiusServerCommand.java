/*
 * Adds a RADIUS server described by a RadiusServerDTO and returns the new server's GUID as a typed
 * string. A DTO is accepted only when it has a host and no GUID, because the id comes from the add
 * call's result. Executive converts the DTO to the DAL type RadiusServerHBM and refuses an entity
 * that already has an id. It then calls add on the RadiusServerAdministration bean and stores the
 * typed GUID in guid. copyResult copies guid back from the given command, and reset clears both
 * fields.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusServerDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusServerConverter;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public class AddRadiusServerCommand extends TargetableCommand
{
    private static final long serialVersionUID = 5566951425229986661L;
    private RadiusServerDTO serverDTO;
    /**
     * This is an output field only. It stays null until a successful add stores the new server's
     * typed GUID string.
     */
    private String guid;
    
    /**
     * Default constructor.
     */
    public AddRadiusServerCommand()
    {
        // nothing 
    }

    /**
     * Constructor.
     * 
     * @param serverDTO RadiusServerDTO object to be added.
     */
    public AddRadiusServerCommand(RadiusServerDTO serverDTO)
    {
        // Stores the reference as given; the DTO is not copied.
        this.serverDTO = serverDTO;
    }

    @Override
    protected void performExecute() throws DuplicateDataException, InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException

    {
        Executive.execute(this);
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        // A DTO that already carries a GUID is refused, so this command cannot re-add or update an
        // existing server.
        if ((this.serverDTO == null) || (this.serverDTO.getGuid() != null))
        {
            return false;
        }

        // Host is the only content field required before the command can run.
        if (this.serverDTO.getHost() == null)
        {
            return false;
        }
        return true;
    }

    @Override
    protected void copyResult(TargetableCommand cmd)
    {
        AddRadiusServerCommand results = (AddRadiusServerCommand) cmd;
        // Reads the field directly. Only the guid output is copied; serverDTO is not.
        this.guid = results.guid;
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.rsa.command.TargetableCommand#reset()
     */
    @Override
    public void reset()
    {
        this.guid = null;
        this.serverDTO = null;
    }

    /**
     * Get method to retrieve guid.
     * 
     * @return a String representation of a guid.
     */
    public String getGuid()
    {
        return guid;
    }

    /**
     * Set method for guid.
     * 
     * @param strGuid a String representation of a guid.
     * 
     * @throws GUID.UnknownGUIDTypeException
     */
    public void setGuid(String strGuid) throws GUID.UnknownGUIDTypeException
    {
        // The string is stored without parsing, so nothing here actually throws the declared
        // UnknownGUIDTypeException.
        this.guid = strGuid;
    }

    /**
     * Get method for RadiusServerDTO. 
     * 
     * @return RadiusServerDTO 
     */
    public RadiusServerDTO getServerDTO()
    {
        return serverDTO;
    }

    /**
     * Set method for RadiusServerDTO.
     * 
     * @param serverDTO RadiusServerDTO 
     */
    public void setServerDTO(RadiusServerDTO serverDTO)
    {
        this.serverDTO = serverDTO;
    }

    /**
     * Executes the add logic.
     */
    private final static class Executive
    {
        protected Executive()
        {

        }

        public static void execute(AddRadiusServerCommand cmd) throws DuplicateDataException,
                InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException,
                ConcurrentUpdateException
        {
            RadiusServerAdministration serverAdmin = (RadiusServerAdministration) ComponentUtils
                    .getBean("RadiusServerAdministration");
            try
            {
                // The DTO is converted before any id check on the entity, so conversion errors
                // surface before add is called.
                RadiusServerHBM server = RadiusServerConverter
                        .convertFromCommandToDAL(cmd.getServerDTO());
                // This is a second guard, on the converted entity. If conversion produced an id,
                // add is never called and the error key is INVALID_GUID.
                if (server.getId() != null)
                {
                    // do not allow the guid to be set
                    throw new InvalidArgumentException("GUID cannot be set before calling this command.", 
                            "INVALID_GUID");
                }
                // getTypedGuid turns the GUID returned by add into the string that getGuid
                // exposes. A null return from add would throw NullPointerException here.
                GUID guid = serverAdmin.add(server);
                cmd.guid = guid.getTypedGuid();
            }
            catch (com.rsa.common.DuplicateDataException dupDataException)
            {
                // Each com.rsa.common exception below is rewrapped into the
                // com.rsa.command.exception type of the same name, built from the original.
                throw new DuplicateDataException(dupDataException);
            }
            catch (com.rsa.common.InsufficientPrivilegeException privException)
            {
                throw new InsufficientPrivilegeException(privException);
            }
            catch (com.rsa.common.InvalidArgumentException argException)
            {
                throw new InvalidArgumentException(argException);
            }
            catch (GUID.UnknownGUIDTypeException unknownGUID)
            {
                // An UnknownGUIDTypeException from any call in the try block becomes an
                // InvalidArgumentException that keeps its message and uses the key INVALID_GUID.
                throw new InvalidArgumentException(unknownGUID.getMessage(), "INVALID_GUID", null);
            }
            catch (com.rsa.common.DataNotFoundException notFoundException)
            {
                throw new DataNotFoundException(notFoundException);
            }
            catch (com.rsa.common.ConcurrentUpdateException e)
            {
                throw new ConcurrentUpdateException(e);
            }
        }
    }

}
