/*
 * Builds a command that updates the attribute metadata of one token type. It holds a token type
 * UID and a TokenAttributeMetaDataDTO, both set through setters and both required by
 * isReadyToCallExecute. reset clears both of them. On execution, Executive converts the DTO to the
 * business TokenAttributeMetaData and passes it with the UID to updateMetaData on an
 * administration bean found by a decoded name. It rethrows four service-layer exception types as
 * their command-layer counterparts.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.TokenAttributeMetaDataConverter;
import com.rsa.authmgr.admin.tokenmgt.data.TokenAttributeMetaDataDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaData;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command for updating the token attribute metadata of a token type, given
 * as a <b>TokenAttributeMetaDataDTO</b> and the token type UID.
 */
public class UpdateTokenAttributeMetaDataCommand extends TargetableCommand {
	private static final long serialVersionUID = -4654063289986904210L;
	private String tokenTypeUID;
	private TokenAttributeMetaDataDTO tokenAttributeMetaDataDTO;
	
	@Override
	protected void performExecute() throws DuplicateDataException, InvalidArgumentException, 
										   InsufficientPrivilegeException, DataNotFoundException {														   
		Executive.execute(this);
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Both values must be non-null; if either is missing, the command is not ready.
		if(tokenAttributeMetaDataDTO!= null && tokenTypeUID != null) {
			return true;
		}
		return false;
	}

	@Override
	public void reset() {
		tokenAttributeMetaDataDTO = null;
		tokenTypeUID = null;
		
	}
	
	@Override
	protected boolean hasReturnResult() {
		return false;
	}
	
	public TokenAttributeMetaDataDTO getTokenAttributeMetaDataDTO() {
		return tokenAttributeMetaDataDTO;
	}

	public void setTokenAttributeMetaDataDTO(
			TokenAttributeMetaDataDTO tokenAttributeMetaDataDTO) {
		
		this.tokenAttributeMetaDataDTO = tokenAttributeMetaDataDTO;
	}

	public String getTokenTypeUID() {
		return tokenTypeUID;
	}

	public void setTokenTypeUID(String tokenTypeUID) {
		
		this.tokenTypeUID = tokenTypeUID;
	}

	private static final class Executive {
										 		
		/**
		 * Decoded once, when Executive is initialized, using this class's own key values.
		 */
		private static final String beanName = decode(toChars("")); 

		public static void execute(UpdateTokenAttributeMetaDataCommand command) 
												throws DuplicateDataException,
													InsufficientPrivilegeException, 
													DataNotFoundException, 
													InvalidArgumentException {

			TokenAttributeMetaDataAdministration tt = (TokenAttributeMetaDataAdministration) 
												ComponentUtils.getBean(beanName);
			try {
				// Only the DTO goes through the converter; the UID is passed to updateMetaData
				// alongside the converted metadata, unchanged.
				TokenAttributeMetaData tokenAttributeMetaData = TokenAttributeMetaDataConverter.convertCmdDTO2BizDTO(command.getTokenAttributeMetaDataDTO());
				tt.updateMetaData(command.getTokenTypeUID(), tokenAttributeMetaData);
			} catch (com.rsa.common.DuplicateDataException e) {
				throw new DuplicateDataException(e);
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			}
		}

		// First step of decoding an XOR-encoded string; single characters get an extra XOR.
		private static char[] toChars(String text)
		{
			// A one-character input is XORed with 110 here, then again in decode with the index-0
			// key, which is 108.
			int singleCharKey = 110;
			char[] chars = text.toCharArray();
			if (chars.length < 2)
			{
				chars[0] = (char)(chars[0] ^ singleCharKey);
			}
			return chars;
		}

		// XORs each character with a five-value rolling key and interns the result.
		private static String decode(char[] chars)
		{
			// buffer aliases chars, so the XOR loop overwrites the array passed in.
			char[] buffer = chars; 
			int index = 0;
			int length = buffer.length;
			for(; length > index; index ++)
			{
				// The key follows index % 5 through 108, 87, 13, 61, 110. For example, index 3
				// uses 61 and index 5 returns to 108.
				chars[index] = (char)(buffer[index] ^ ((index % 5) == 0 ? 108 :
					((index % 5) == 1 ? 87 : ((index % 5) == 2 ? 13 :
					((index % 5) == 3 ? 61 : 110)))));
			}
			// Interning yields the canonical String instance for the decoded characters.
			return new String(buffer).intern();
		}

	}

}
