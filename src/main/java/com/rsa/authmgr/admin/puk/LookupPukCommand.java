/*
 * Looks up one PUK record by token serial number and returns it as a PUKDTO. The caller sets
 * tokenSerialNum, and isReadyToCallExecute rejects a null or empty value. performExecute hands the
 * command to the nested Executive, which asks the PUKAdministration bean for the record, converts
 * it with PukConverter and stores it in puk. copyResult copies that result from another instance.
 */
package com.rsa.authmgr.admin.puk;

import com.rsa.authmgr.admin.puk.converter.PukConverter;
import com.rsa.authmgr.admin.puk.data.PUKDTO;
import com.rsa.authmgr.internal.admin.puk.PUKAdministration;
import com.rsa.authmgr.internal.admin.puk.dal.PUK;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class LookupPukCommand extends TargetableCommand {
    
    /**
     * Output field, filled after a successful lookup or by copyResult.
     */
    private PUKDTO puk = null;
    private String tokenSerialNum = null;
    
    public LookupPukCommand() {      
    }
    
    public LookupPukCommand(String pukTokenSerialNumber) {
        tokenSerialNum = pukTokenSerialNumber;
    }
    
    public PUKDTO getPuk() {
        return puk;
    }
    
    public void setPuk(PUKDTO puk) {
        this.puk = puk;
    }
    
    public String getTokenSerialNum() {
        return tokenSerialNum;
    }
    
    public void setTokenSerialNum(String tokenSerialNum) {
        this.tokenSerialNum = tokenSerialNum;
    }
    
    
    private static final long serialVersionUID = -6374016068641163034L;

    /**
     * 
     * @throws CommandException
     * @throws SystemException
     */
    protected void performExecute()
            throws CommandException, SystemException {
    	Executive.execute(this);
    }
    
    private static final class Executive {
    	
    	private Executive() { }
    	
        /**
         * 
         * @param cmd
         * @throws DataNotFoundException
         * @throws InsufficientPrivilegeException
         */
        public static void execute(LookupPukCommand cmd) 
                throws DataNotFoundException, InsufficientPrivilegeException {
        
            final PUKAdministration pukAdmin = ComponentUtils
            .getBean(PUKAdministration.class);
         
            PUK biz = null;
            try {
            	// Only not-found and insufficient-privilege failures are translated, each into the
            	// command exception of the same name.
            	biz = pukAdmin.lookup(cmd.getTokenSerialNum());
            } catch (com.rsa.common.DataNotFoundException dnfe) {
            	throw new DataNotFoundException(dnfe);
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            	throw new InsufficientPrivilegeException(ipe);
            }
            // Conversion runs only when lookup returned without throwing; the resulting DTO
            // replaces any earlier puk value.
            PUKDTO pukDTO = PukConverter.convertBizToCmd(biz);
            cmd.setPuk(pukDTO);
        }
    }
        
    public void reset() {
        puk = null;
        tokenSerialNum = null;
    }
    
    /**
     * 
     * @return boolean
     */
    protected boolean isReadyToCallExecute() {
        // An empty string fails this check, while a string of spaces passes it because only exact
        // emptiness is tested.
        if (tokenSerialNum==null||tokenSerialNum.equalsIgnoreCase("")) {
            return false;
        }
        return true;
    }
    
    /**
     * 
     * @param cmd 
     * @throws SystemException
     */
    protected void copyResult(TargetableCommand cmd) throws SystemException {
        LookupPukCommand c = (LookupPukCommand)cmd;
        // Copies only the looked-up PUK and leaves this instance's serial number as it was; the
        // cast fails with ClassCastException for any other command type.
        puk = c.getPuk();
    }

    protected byte getCmdCategory() {
        return 66;
    }

}
