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
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

public final class AddApplicationTrustCommand extends TargetableCommand {

	private static final long serialVersionUID = 3670037866261079255L;

	/**
	 * Binary Certificate Signing Request. It is not a component of a Trust
	 * object, so it is kept as a property of the command and passed along
	 * when the application trust is created.
	 */
	private byte[] certSignRequest;

	/**
	 * Trust, which represents the Application. The bulk of the data going in
	 * must be stored here. After execution it is replaced by the created trust.
	 */
	private TrustDTO trustDTO;

	/**
	 * Default constructor, to be immediately followed by setters.
	 */
	public AddApplicationTrustCommand() {
		// Starts from the cleared state, so both fields are null until the setters run.
		reset();
	}

	/**
	 * Constructor which immediately sets the essential running properties.
	 */
	public AddApplicationTrustCommand(TrustDTO trustDTO, byte[] certSignRequest) {
		// Unlike the default constructor, this one does not call reset. The arguments are stored
		// as given.
		this.trustDTO = trustDTO;
		this.certSignRequest = certSignRequest;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.Command#execute()
	 */
	public void execute() throws InsufficientPrivilegeException,
			DuplicateDataException, InvalidArgumentException,
			DataNotFoundException, ObjectInUseException, CommandException,
			SystemException {
		super.execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget cmdTarget)
			throws InsufficientPrivilegeException, DuplicateDataException,
			DataNotFoundException, InvalidArgumentException,
			ObjectInUseException, CommandException, SystemException {
		super.execute(cmdTarget);
	}

	/**
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException {
		Executive.performExecute(this);
	}

	/**
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return true;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#copyResult(TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		// Replaces the input DTO with the created trust returned from execution. After execution,
		// getTrustDTO returns the stored trust, not the request.
		this.trustDTO = ((AddApplicationTrustCommand) tc).trustDTO;
	}

	/**
	 * Requires a trust with an external realm admin user ID and a certificate
	 * signing request.
	 * 
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		// All three must be non-null before execute proceeds. The trust name and notes are not
		// checked here and go to the business tier as they are.
		if (this.trustDTO != null
				&& this.trustDTO.getExternalRealmAdminUserID() != null
				&& this.certSignRequest != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears the trust and the certificate signing request.
	 * 
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		this.trustDTO = null;
		this.certSignRequest = null;
	}

	public byte[] getCertSignRequest() {
		return this.certSignRequest;
	}

	public void setCertSignRequest(byte[] certSignRequest) {
		this.certSignRequest = certSignRequest;
	}

	/**
	 * An empty excludeFields means every field is validated, and NullValidator rejects a null
	 * trust.
	 */
	@CompositeValidator(excludeFields = "")
	@NullValidator
	public TrustDTO getTrustDTO() {
		return this.trustDTO;
	}

	public void setTrustDTO(TrustDTO trustDTO) {
		this.trustDTO = trustDTO;
	}

	private static final class Executive {

		Executive() {
		}

		static void performExecute(AddApplicationTrustCommand cmd)
				throws CommandException, SystemException {
			TrustAdministration trustAdmin = (TrustAdministration) ComponentUtils
					.getBean("TrustAdministration");
			// Only the name, the external realm admin user ID and the notes are taken from the
			// DTO. The certificate signing request comes from the command itself.
			TrustDTO trust = cmd.trustDTO;
			try {
				Trust result = trustAdmin.createApplicationTrust(trust
						.getName(), trust.getExternalRealmAdminUserID(),
						cmd.certSignRequest, trust.getNotes());
				// The input DTO is overwritten only on success. On any exception, cmd.trustDTO
				// still holds the request.
				cmd.trustDTO = Converter.convert(result);
			} catch (SystemException se) {
				// SystemException passes through unchanged. Each checked business exception is
				// mapped to the command exception of the same name.
				throw se;
			} catch (com.rsa.common.DataNotFoundException dnfe) {
				throw new DataNotFoundException(dnfe);
			} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			} catch (com.rsa.common.DuplicateDataException doe) {
				throw new DuplicateDataException(doe);
			} catch (com.rsa.common.InvalidArgumentException iae) {
				throw new InvalidArgumentException(iae);
			} catch (com.rsa.common.ObjectInUseException e) {
				throw new ObjectInUseException(e);
			}
		}
	}

}
