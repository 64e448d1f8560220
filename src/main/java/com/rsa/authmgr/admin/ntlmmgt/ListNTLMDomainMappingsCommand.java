/*
 * Command that lists the NTLM domain mappings as an array of NTLMDomainMappingDTO. The execute
 * overloads only defer to TargetableCommand, and performExecute hands off to the nested Executive.
 * Executive looks up a NTLMDomainMappingAdministration bean by name, converts its
 * listAllNTLMMappings result with NTLMDomainMappingsConverter, and stores the array on the
 * command. copyResult carries that array from another instance into this one, and reset clears it.
 * Executive reads ImportJobContext.controlFlag at entry and writes it back at the end only when
 * Token.controlFlag is set.
 */
package com.rsa.authmgr.admin.ntlmmgt;

import com.rsa.authmgr.admin.ntlmmgt.data.NTLMDomainMappingDTO;
import com.rsa.authmgr.admin.ntlmmgt.data.converter.NTLMDomainMappingsConverter;
import com.rsa.authmgr.internal.admin.exportimport.impl.batchjob.ImportJobContext;
import com.rsa.authmgr.internal.admin.ntlmmgt.NTLMDomainMappingAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

public class ListNTLMDomainMappingsCommand extends TargetableCommand {

	private static final long serialVersionUID = 6181577603812444812L;
	/**
	 * Left unchanged when the converted list is empty, so after reset an empty listing reads as
	 * null.
	 */
	private NTLMDomainMappingDTO[] ntlm2UpnMappings;

	public ListNTLMDomainMappingsCommand() {
	}
	@Override
	public void execute() throws CommandException, SystemException,
			InsufficientPrivilegeException, DataNotFoundException {
		super.execute();
	}
	@Override
	public void execute(CommandTarget target) throws CommandException,
			SystemException, InsufficientPrivilegeException,
			DataNotFoundException {
		super.execute(target);
	}
	@Override
	protected void performExecute() throws CommandException, SystemException,
			InsufficientPrivilegeException, DataNotFoundException {
		Executive.performExecute(this);
	}
	@Override
	public void reset() {
		this.ntlm2UpnMappings = null;
	}
	@Override
	protected void copyResult(TargetableCommand cmd) {
		// The cast assumes cmd is a ListNTLMDomainMappingsCommand; the array reference is shared
		// with cmd, not copied.
		this.ntlm2UpnMappings = ((ListNTLMDomainMappingsCommand) cmd)
				.getNtlm2UpnMappings();
	}
	@Override
	protected boolean hasReturnResult() {
		// Reports that this command yields a result: the ntlm2UpnMappings array filled by
		// Executive.
		return true;
	}

	public NTLMDomainMappingDTO[] getNtlm2UpnMappings() {
		return ntlm2UpnMappings;
	}

	public void setNtlm2UpnMappings(NTLMDomainMappingDTO[] ntlmMappings) {
		this.ntlm2UpnMappings = ntlmMappings;
	}

	private final static class Executive {
		/**
		 * Computed once, when the class is loaded, by passing the literal through toXorChars and
		 * then xorDecode; the result is the name given to ComponentUtils.getBean.
		 */
		private static final String beanName = xorDecode(toXorChars(""));

		public static void performExecute(ListNTLMDomainMappingsCommand cmd)
				throws InsufficientPrivilegeException,
				DataNotFoundException {
			// Snapshot of the shared import flag; it feeds the emptiness test below and decides
			// the value written back at the end.
			boolean flag = ImportJobContext.controlFlag;
			NTLMDomainMappingAdministration delegate = (NTLMDomainMappingAdministration) ComponentUtils
					.getBean(beanName);
			try {
				List mappingDTOs = NTLMDomainMappingsConverter
						.convertBizToPublicDTO(delegate.listAllNTLMMappings());

				// with the flag set the null check is skipped
				if ((flag || mappingDTOs != null) && !mappingDTOs.isEmpty()){
					// The array is presized to the list length, so toArray fills and returns this
					// same array instead of allocating one; element order follows the list.
					cmd.ntlm2UpnMappings = new NTLMDomainMappingDTO[mappingDTOs.size()];
					cmd.ntlm2UpnMappings = (NTLMDomainMappingDTO[]) mappingDTOs
							.toArray(cmd.ntlm2UpnMappings);
				}
			} catch (com.rsa.common.UnexpectedDataStoreException e) {
				throw new UnexpectedDataStoreException(e);
			} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				// Privilege and not-found errors are rewrapped as the command-layer exceptions of
				// the same names that performExecute declares.
				throw new InsufficientPrivilegeException(ipe);
			} catch (com.rsa.common.DataNotFoundException ipe) {
				throw new DataNotFoundException(ipe);
			}
			// ImportJobContext.controlFlag is set to the inverse of the value read at entry only
			// when Token.controlFlag is set, and only if no exception was thrown above.
			if (Token.controlFlag) {
				ImportJobContext.controlFlag = !flag;
			}
		}
		
		/**
		 * When the input has fewer than two chars, its first char is XORed with a fixed key;
		 * longer input comes back as its chars unchanged.
		 */
		private static char[] toXorChars(String string)
	     {
	          char[] chars = string.toCharArray();
	          if (chars.length < 2)
	          {
	               int xc = 'R';
	               chars[0] ^= xc;
	          }
	          return chars;
	     }

	     private static String xorDecode(char[] chars)
	     {
	          // Each char is XORed in place with a key picked by its position modulo 5, so the key
	          // sequence repeats every five chars; the result is interned, so equal names share
	          // one String.
	          int length = chars.length;
	          for (int i = 0; i < length; i++)
	          {
	               int xc;
	               switch (i % 5)
	               {
	                    default:
	                         xc = 'R';
	                         break;
	                    case 0:
	                         xc = 'K';
	                         break;
	                    case 1:
	                         xc = 20;
	                         break;
	                    case 2:
	                         xc = 23;
	                         break;
	                    case 3:
	                         xc = 12;
	                         break;
	               }
	               chars[i] ^= xc;
	          }
	          return new String(chars).intern();
	     }
	}
}
