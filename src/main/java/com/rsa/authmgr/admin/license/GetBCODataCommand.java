/*
 * Remote command that reads every licensed BCO and returns it as an array of BCOInfoDTO. It needs
 * no input, so isReadyToCallExecute always returns true. Executive asks the BCO activation bean
 * for the licensed entries, converts each one, and stores the array through setBcoInfoDTO, mapping
 * failures to command-layer exceptions. copyResult then moves that array from the executed copy of
 * the command, and reset clears it.
 */
package com.rsa.authmgr.admin.license;

import com.rsa.authmgr.admin.license.converter.Converter;
import com.rsa.authmgr.admin.license.data.BCOInfoDTO;
import com.rsa.authmgr.internal.admin.license.BCOActivationAdministration;
import com.rsa.authmgr.internal.admin.license.dal.BCOInfo;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.InvalidLicenseException;

import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;

public class GetBCODataCommand extends TargetableCommand
{
    private static final long serialVersionUID = 1589101936737692124L;

    /**
     * Result field only; this command has no input fields.
     */
    private BCOInfoDTO[]      bcoInfoDTO;

    @Override
    protected void copyResult( TargetableCommand command )
    {
        // Shares the executed command's array reference; the elements are not copied.
        this.bcoInfoDTO = ((GetBCODataCommand) command).bcoInfoDTO;
    }

    @Override
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException
    {
        GetBCODataCommand.Executive.execute( this );
    }

    @Override
    public void reset()
    {
        // Clearing the result is all that reset needs to do, because this command has no input.
        this.bcoInfoDTO = null;
    }

    private static final class Executive
    {
        /**
         * Built once when the class loads from its own key and seed; element 0 names the bean
         * passed to getBean, and element 1 goes into the ParseException mapping.
         */
        private static final String[] lookupStrings = new String[] {
                xorDecode( stringToXorChars( "" ) ),
                xorDecode( stringToXorChars( "" ) ) };
        
        protected Executive()
        {
        }

        public static void execute( GetBCODataCommand command ) 
                throws InvalidArgumentException,
                        DataNotFoundException, 
                        InsufficientPrivilegeException
        {
            // Each call fetches the bean anew, so no component reference is held between
            // executions.
            BCOActivationAdministration bcoActivationAdmin = (BCOActivationAdministration) ComponentUtils.getBean( 
                    Executive.lookupStrings[0] );
            Collection bcoInfos;
            try
            {
                bcoInfos = bcoActivationAdmin.getLicensedBCO();
                // Sized from the collection, so an empty result yields a zero-length array, never
                // null.
                BCOInfoDTO[] bcoInfoDTO = new BCOInfoDTO[bcoInfos.size()];
                int count = 0;
                Iterator iterBCOInfos = bcoInfos.iterator();
                while ( iterBCOInfos.hasNext() )
                {
                    // Each element must be a BCOInfo, or the cast throws ClassCastException.
                    bcoInfoDTO[count++] = Converter.convertDalDTO2BCOInfoDTO( (BCOInfo) iterBCOInfos.next() );
                }
                // The result is stored only after every element has converted, so a failure
                // partway through leaves the earlier result field untouched.
                command.setBcoInfoDTO( bcoInfoDTO );
            }
            catch ( com.rsa.common.InsufficientPrivilegeException e )
            {
                throw new InsufficientPrivilegeException( e );
            }
            catch ( com.rsa.common.DataNotFoundException e )
            {
                throw new DataNotFoundException( e );
            }
            catch ( com.rsa.common.InvalidArgumentException e )
            {
                throw new InvalidArgumentException( e );
            }
            catch ( InvalidLicenseException e )
            {
                // A license that fails validation is reported as an invalid argument, as in
                // ActivateBCOCommand.
                throw new InvalidArgumentException( e );
            }
            catch ( ParseException e )
            {
                // Keeps only the parse message, the second lookup string and one null parameter;
                // the cause is dropped.
                throw new InvalidArgumentException( e.getMessage(), Executive.lookupStrings[1], new Object[] {null} );
            }
        }
        
        /**
         * Same scheme as in ActivateBCOCommand, but the seed is 0x47: a one-character string has
         * its only char XORed with it, and longer strings are returned unchanged.
         */
        private static char[] stringToXorChars( String str )
        {
            char[] charArray = str.toCharArray();

            if ( charArray.length < 2 )
            {
                charArray[0] = (char) (charArray[0] ^ 0x47);
            }

            return charArray;
        }

        // XORs each char with a repeating five-value key
        private static String xorDecode( char[] byteArray )
        {
            // This key differs from the one in ActivateBCOCommand, so strings encoded for one
            // class do not decode in the other.
            final int[] xorKDeode = { 0x66, 0x2A, 0x16, 0x67, 0x47 };

            int len = byteArray.length;

            for ( int i = 0; i < len; i++ )
            {
                // Index 6 uses xorKDeode[6 % 5], which is xorKDeode[1], or 0x2A.
                byteArray[i] = (char) (byteArray[i] ^ xorKDeode[i % xorKDeode.length]);
            }
            // Interning makes equal decoded strings share one pooled instance.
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
        // There are no arguments to validate, so the command is always ready to run.
        return true;
    }

    public BCOInfoDTO[] getBcoInfoDTO()
    {
        return bcoInfoDTO;
    }

    public void setBcoInfoDTO( BCOInfoDTO[] bcoInfoDTO )
    {
        this.bcoInfoDTO = bcoInfoDTO;
    }
}
