/*
 * Command that replaces the NTLM domain mappings with the array set through setNtlm2UpnMappings
 * and reports the boolean returned by the update in status. performExecute hands off to the nested
 * Executive. Executive looks up a NTLMDomainMappingAdministration bean by name, converts the array
 * to a Map with NTLMDomainMappingsConverter, calls updateNTLMMappings and stores the result.
 * copyResult brings back only status, and reset clears both fields. Executive also reads
 * ImportJobContext.controlFlag at entry and toggles Token.controlFlag after a successful update
 * when that flag was set.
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
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Arrays;
import java.util.Map;

public class UpdateNTLMDomainMappingsCommand extends TargetableCommand {

	private static final long serialVersionUID = 5847887016731627989L;
	/**
	 * Input mappings; they must be set before running, since Arrays.asList throws
	 * NullPointerException for a null array.
	 */
	private NTLMDomainMappingDTO[] ntlm2UpnMappings;
	/**
	 * Result of the last update as returned by updateNTLMMappings; false before any run and after
	 * reset.
	 */
	private boolean status;

	public UpdateNTLMDomainMappingsCommand() {
	}
	@Override
	public void execute() throws CommandException, SystemException,
			InsufficientPrivilegeException, DataNotFoundException,
			InvalidConfigurationException {
		super.execute();
	}
	@Override
	public void execute(CommandTarget target) throws CommandException,
			SystemException, InsufficientPrivilegeException,
			DataNotFoundException, InvalidConfigurationException {
		super.execute(target);
	}
	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	@Override
	protected void performExecute() throws CommandException, SystemException,
			InsufficientPrivilegeException, DataNotFoundException,
			InvalidConfigurationException {
		Executive.performExecute(this);
	}
	@Override
	protected void copyResult(TargetableCommand cmd) {
		// Only status is copied; this instance's input array is left as it was, and the cast
		// assumes cmd is of this class.
		this.status = ((UpdateNTLMDomainMappingsCommand) cmd).getStatus();
	}
	@Override
	public void reset() {
		ntlm2UpnMappings = null;
		status = false;
	}

	public NTLMDomainMappingDTO[] getNtlm2UpnMappings() {
		return ntlm2UpnMappings;
	}
	public void setNtlm2UpnMappings(NTLMDomainMappingDTO[] ntlm2UpnMappings) {
		this.ntlm2UpnMappings = ntlm2UpnMappings;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	private static final class Executive {
		/**
		 * Computed once, when the class is loaded, from the literal through toXorChars and
		 * xorDecode, with keys of its own; used as the bean name given to ComponentUtils.getBean.
		 */
		private static final String beanName = xorDecode(toXorChars(""));

		public static void performExecute(UpdateNTLMDomainMappingsCommand cmd)
				throws InsufficientPrivilegeException,
				DataNotFoundException, InvalidConfigurationException {
			// When this snapshot is true, Token.controlFlag is toggled once the update has
			// returned without throwing.
			boolean flag = ImportJobContext.controlFlag;
			NTLMDomainMappingAdministration delegate = (NTLMDomainMappingAdministration) ComponentUtils
					.getBean(beanName);
			// The conversion runs outside the try, so a failure while building the Map propagates
			// unwrapped and the delegate is never called.
			Map mappings = NTLMDomainMappingsConverter
					.ConvertPublicDTOToBiz(Arrays.asList(cmd
							.getNtlm2UpnMappings()));
			try {
				// status changes only if updateNTLMMappings returns normally; on any exception it
				// keeps its prior value.
				cmd.setStatus(delegate.updateNTLMMappings(mappings));
			}catch (com.rsa.common.InvalidConfigurationException ipe) {
				// Configuration, privilege and not-found errors become the command-layer
				// exceptions of the same names that performExecute declares.
				throw new InvalidConfigurationException(ipe);
			}catch (com.rsa.common.UnexpectedDataStoreException e) {
				throw new UnexpectedDataStoreException(e);
			} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			}catch (com.rsa.common.DataNotFoundException ipe) {
				throw new DataNotFoundException(ipe);
			}
			if (flag) {
				Token.controlFlag = !Token.controlFlag;
			}
		}
		
		/**
		 * When the input has fewer than two chars, its first char is XORed with a fixed key before
		 * xorDecode applies its cycling keys; longer input comes back as its chars unchanged.
		 */
		private static char[] toXorChars(String string)
	     {
	          char[] chars = string.toCharArray();
	          if (chars.length < 2)
	          {
	               int xc = 0xf;
	               chars[0] ^= xc;
	          }
	          return chars;
	     }

	     private static String xorDecode(char[] chars)
	     {
	          // Each char is XORed in place with a key chosen by its index modulo 5, using a
	          // five-key cycle different from the list command's; the decoded String is interned.
	          int length = chars.length;
	          for (int i = 0; i < length; i++)
	          {
	               int xc;
	               switch (i % 5)
	               {
	                    default:
	                         xc = 15;
	                         break;
	                    case 0:
	                         xc = 86;
	                         break;
	                    case 1:
	                         xc = 104;
	                         break;
	                    case 2:
	                         xc = 109;
	                         break;
	                    case 3:
	                         xc = 121;
	                         break;
	               }
	               chars[i] ^= xc;
	          }
	          return new String(chars).intern();
	     }
	}

}
