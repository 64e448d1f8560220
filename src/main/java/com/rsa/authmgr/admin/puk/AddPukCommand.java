/*
 * Adds a PUK record through the PUKAdministration bean and hands back the GUID the new record was
 * given. A caller fills in a PUKDTO and, optionally, the replaceRecords flag, and
 * isReadyToCallExecute checks those inputs. performExecute passes the command to the nested
 * Executive, which converts the DTO, calls add and writes the typed GUID back with setGuid.
 * copyResult copies that GUID from another AddPukCommand instance into this one, and reset returns
 * all three fields to their starting values.
 */
package com.rsa.authmgr.admin.puk;

import com.rsa.authmgr.admin.puk.converter.PukConverter;
import com.rsa.authmgr.admin.puk.data.PUKDTO;
import com.rsa.authmgr.internal.admin.puk.PUKAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class AddPukCommand extends TargetableCommand {
    
    private PUKDTO puk; 
    /**
     * Output field: null until Executive.execute or copyResult fills it.
     */
    private String guid = null;
    /**
     * Passed to PUKAdministration.add as its second argument; false unless set.
     */
    private boolean replaceRecords = false;
    
    public AddPukCommand() {
    }
    
    public AddPukCommand(PUKDTO puk) {
        this.puk = puk;
    }
    
    public PUKDTO getPuk() {
        return puk;
    }
    
    public void setPuk(PUKDTO puk) {
        this.puk = puk;
    }
        
    public String getGuid() {
        return guid;
    }
    
    public void setGuid(String guid) {
        this.guid = guid;
    }   
    
    private static final long serialVersionUID = -1177503096369946579L;   
    
    /**
     * 
     * @param cmd
     * @throws SystemException
     */
    protected void copyResult(TargetableCommand cmd) throws SystemException {
        // The cast throws ClassCastException if cmd is any other command type; only the GUID is
        // copied, not the PUK input or the flag.
        AddPukCommand c = (AddPukCommand)cmd;
        this.guid = c.getGuid();
    }

    protected byte getCmdCategory() {
        return 65;
    }

    public void execute() 
            throws InvalidArgumentException, InsufficientPrivilegeException, 
            DataNotFoundException, DuplicateDataException, ObjectInUseException,
            CommandException, SystemException {
        
        // Both execute overloads only call the inherited versions and add no behaviour of their
        // own.
        super.execute();
        
    }

    public void execute(CommandTarget target)
            throws CommandException, SystemException  {
        
        super.execute(target);
        
    }
    
    protected void performExecute()
            throws CommandException, SystemException {
        // Delegates to the nested static class, which reads and writes this command only through
        // its public accessors.
        Executive.execute(this);
    }
    
    private static final class Executive {
        
        /** Error code used when the returned GUID has an unknown type. */
        private static final String GUID_ERROR_CODE = decodeString(decodeChars(""));
        
        private Executive() { }
        
            /**
             * 
             * @param cmd
             * @throws DuplicateDataException
             * @throws InvalidArgumentException
             * @throws InsufficientPrivilegeException
             * @throws DataNotFoundException
             * @throws ConcurrentUpdateException
             * @throws ObjectInUseException
             */
            public static void execute(AddPukCommand cmd)
                    throws DuplicateDataException, InvalidArgumentException, InsufficientPrivilegeException, 
                    DataNotFoundException, ConcurrentUpdateException, ObjectInUseException {
                    GUID guid = null;
                    
                    // The administration bean is fetched on every call rather than held in a
                    // field.
                    final PUKAdministration pukAdmin = ComponentUtils
                    .getBean(PUKAdministration.class);
                   
                    try {
                        // The DTO is converted to the business form before the call, and the
                        // replace flag is passed through unchanged.
                        guid = pukAdmin.add(PukConverter.convertCmdToBiz(cmd.getPuk()), cmd.isReplaceRecords());
                    } catch (com.rsa.common.InvalidArgumentException iae) {
                        // Each business-layer exception is rethrown as the command exception of
                        // the same name, with the original passed to its constructor.
                        throw new InvalidArgumentException(iae);
                    } catch(GUID.UnknownGUIDTypeException uuidt) {
                        // An unknown GUID type becomes an InvalidArgumentException carrying the
                        // original localized message and the fixed GUID_ERROR_CODE.
                        throw new InvalidArgumentException(uuidt.getLocalizedMessage(), 
                                GUID_ERROR_CODE);
                    } catch (com.rsa.common.InsufficientPrivilegeException e) {
                        throw new InsufficientPrivilegeException(e);
                    } catch (com.rsa.common.DataNotFoundException e) {
                        throw new DataNotFoundException(e);
                    } catch (com.rsa.common.DuplicateDataException e) {
                        throw new DuplicateDataException(e);
                    } catch (com.rsa.common.ObjectInUseException e) {
                        throw new ObjectInUseException(e);
                    }
                    
                    /*
                     *  Set the GUID of the object we created for the caller.
                     */    
                    cmd.setGuid(guid.getTypedGuid());
        
            }
            
            /**
             * First step of decoding a string stored in obfuscated form.
             */
            private static char[] decodeChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x76;
                }
                return chars;
            }
            
            /**
             * Second step of decoding a string stored in obfuscated form.
             */
            private static String decodeString(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 77;
                            break;
                        case 1:
                            key = 31;
                            break;
                        case 2:
                            key = 109;
                            break;
                        case 3:
                            key = 63;
                            break;
                        default:
                            key = 118;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
    }

    /**
     * 
     * @return boolean
     */
    protected boolean isReadyToCallExecute() {
        
        // Reports whether the inputs are complete. It is false when puk is null, when any of the
        // seven string fields is null or empty, or when the key set version is below zero. For
        // example, a version of 0 with every string non-empty gives true.
        boolean rt = true;
        
        if (puk == null) {
            
            rt = false;
            
        } else if (isInvalidInupt(puk.getAuthenticationKey()) || 
                isInvalidInupt(puk.getDefaultPUK()) || 
                isInvalidInupt(puk.getKeyEncryptionKey()) ||
                isInvalidInupt(puk.getMacKey()) ||
                isInvalidInupt(puk.getSecurityDomainAID()) ||
                isInvalidInupt(puk.getSmartChipSerialNumber()) ||
                isInvalidInupt(puk.getTokenSerialNumber()) ||
                puk.getKeySetVersion() < 0) {
            
            rt = false;
            
        }
        return rt;
    }
    
    private boolean isInvalidInupt(String name) {
        // True for null or the empty string; equalsIgnoreCase against "" matches only the empty
        // string, so a value of a single space counts as valid.
        return !((name != null) && !name.equalsIgnoreCase(""));
    }
    
    public void reset() {
        // Restores the same values the field initializers give, so the instance can be reused for
        // another add.
        puk = null;
        guid = null;        
        replaceRecords = false;
    }

    /**
     * 
     * @return boolean
     */
    public boolean isReplaceRecords() {
        return replaceRecords;
    }

    /**
     * 
     * @param replaceRecords
     */
    public void setReplaceRecords(boolean replaceRecords) {
        // Set before execution; the Executive reads it through isReplaceRecords when it calls add.
        this.replaceRecords = replaceRecords;
    }
    
}
