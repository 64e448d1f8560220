/*
 * Remote command that activates the licenses named by licenseUIDs and returns the ones that were
 * rejected. Before performExecute runs, isReadyToCallExecute requires a non-empty UID array.
 * Executive then calls the BCO activation bean to activate those licenses, converts each rejected
 * entry into a RejectedBCODTO, and maps each failure to a command-layer exception. copyResult
 * carries the rejected array back from the executed copy of the command, and reset clears both the
 * input and the result.
 */
package com.rsa.authmgr.admin.license;

import com.rsa.authmgr.admin.license.converter.Converter;
import com.rsa.authmgr.admin.license.data.RejectedBCODTO;
import com.rsa.authmgr.internal.admin.license.BCOActivationAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.InvalidLicenseException;

import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;

public class ActivateBCOCommand extends TargetableCommand
{
    private static final long serialVersionUID = 7280870236097687465L;

    private String[]          licenseUIDs;
    /**
     * Result field: one element for each rejected license, filled in by Executive.execute.
     */
    private RejectedBCODTO[]  rejectedBCODTOs;

    @Override
    protected void copyResult( TargetableCommand command )
    {
        // Only the result array is copied from the executed command; this instance keeps its own
        // licenseUIDs input.
        this.rejectedBCODTOs = ((ActivateBCOCommand) command).rejectedBCODTOs;
    }

    @Override
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, ConcurrentUpdateException, DuplicateDataException
    {
        ActivateBCOCommand.Executive.execute( this );
    }

    @Override
    public void reset() 
    {
        this.licenseUIDs = null;
        this.rejectedBCODTOs = null;
    }

    private static final class Executive
    {
        /**
         * Both strings are built once when the class loads: element 0 is the bean name passed to
         * ComponentUtils.getBean, and element 1 is the second argument of the exception raised on
         * a ParseException.
         */
        private static final String[] lookupStrings = new String[] {
                xorDecode( stringToXorChars( "" ) ),
                xorDecode( stringToXorChars( "" ) ) };
        
        protected Executive()
        {
        }

        public static void execute( ActivateBCOCommand command ) 
                throws InvalidArgumentException,
                        DataNotFoundException,
                        InsufficientPrivilegeException,
                        ConcurrentUpdateException,
                        DuplicateDataException
        {
            // Looked up again on every execute, not cached in a field.
            BCOActivationAdministration bcoActivationAdmin = (BCOActivationAdministration) ComponentUtils.getBean( Executive.lookupStrings[0] );
            Collection rejectedBCOs;
            try
            {
                rejectedBCOs = bcoActivationAdmin.activateBCO( command.getLicenseUIDs() );
                Iterator iterRejectedBCOs = rejectedBCOs.iterator();
                int count = 0;
                
                // Sized from the collection before the loop, so the array has one slot per
                // rejected entry and an empty collection gives an empty array rather than null.
                command.rejectedBCODTOs = new RejectedBCODTO[rejectedBCOs.size()];
                while ( iterRejectedBCOs.hasNext() )
                {
                    // Each element must be a BCOActivationAdministration.RejectedBCO, or the cast
                    // throws ClassCastException.
                    command.rejectedBCODTOs[count++] = Converter.convertDalDTO2RejectedBCODTO( 
                                (BCOActivationAdministration.RejectedBCO)iterRejectedBCOs.next() );
                }
            }
            catch ( com.rsa.common.InsufficientPrivilegeException e )
            {
                throw new InsufficientPrivilegeException( e );
            }
            catch ( com.rsa.common.DataNotFoundException e )
            {
                throw new DataNotFoundException( e );
            }
            catch ( com.rsa.common.ConcurrentUpdateException e )
            {
                throw new ConcurrentUpdateException( e );
            }
            catch ( com.rsa.common.DuplicateDataException e )
            {
                throw new DuplicateDataException( e );
            }
            catch ( com.rsa.common.InvalidArgumentException e )
            {
                throw new InvalidArgumentException( e );
            }
            catch ( InvalidLicenseException e )
            {
                throw new InvalidArgumentException( e );
            }
            catch ( ParseException e )
            {
                // Only the ParseException message is kept, together with the second lookup string
                // and one null parameter; the original exception is not chained.
                throw new InvalidArgumentException( e.getMessage(), Executive.lookupStrings[1], new Object[] {null} );
            }
        }
       
        /**
         * A one-character string has its only char XORed with 0x7B; longer strings pass through
         * unchanged.
         */
        private static char[] stringToXorChars( String str )
        {
            char[] charArray = str.toCharArray();

            if ( charArray.length < 2 )
            {
                charArray[0] = (char) (charArray[0] ^ 0x7B);
            }

            return charArray;
        }

        // XORs each char with a repeating five-value key
        private static String xorDecode( char[] byteArray )
        {
            final int[] xorKDeode = { 0x13, 0x30, 0x58, 0x3C, 0x7B };

            int len = byteArray.length;

            for ( int i = 0; i < len; i++ )
            {
                // The key index cycles with i % 5, so the char at index 7 is XORed with
                // xorKDeode[2], which is 0x58.
                byteArray[i] = (char) (byteArray[i] ^ xorKDeode[i % xorKDeode.length]);
            }

            // Interned, so equal decoded strings share one pooled instance.
            return new String( byteArray ).intern();
        }
    }

    @Override
    protected boolean hasReturnResult()
    {
        return true;
    }
    
    @Override
    protected boolean isReadyToCallExecute()
    {
        // A null or zero-length UID array means there is nothing to activate, so execution is
        // refused.
        if(this.licenseUIDs == null)
            return false;
        if(this.licenseUIDs.length == 0)
            return false;    
        return true;
    }
   
    public String[] getLicenseUIDs()
    {
        return licenseUIDs;
    }

    public void setLicenseUIDs( String[] licenseUIDs )
    {
        this.licenseUIDs = licenseUIDs;
    }
    
    public RejectedBCODTO[] getRejectedBCOs()
    {
        return rejectedBCODTOs;
    }

    public void setRejectedBCOs( RejectedBCODTO[] rejectedBCODTOs )
    {
        this.rejectedBCODTOs = rejectedBCODTOs;
    }
}
