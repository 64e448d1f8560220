/*
 * Saves a webtier customization, including its name, header, footers and logo. The command's DTO
 * is converted with WebtierCustomizationConverter.getBizDTO, and the result is passed to the
 * update method of the WebtierCustomizationAdministration bean. performExecute delegates to the
 * private Executive class, which maps each business-layer exception to its command-layer
 * counterpart. The command is only ready when a DTO is set, and it returns no result, so nothing
 * is copied back after execution.
 */
package com.rsa.admin;

import com.rsa.admin.data.WebtierCustomizationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.WebtierCustomizationAdministration;
import com.rsa.ims.components.ComponentUtils;

public class UpdateWebtierCustomizationCommand extends TargetableCommand {
    private static final long serialVersionUID = -6682639934576914669L;

    private WebtierCustomizationDTO webtierCustomizationDTO;

    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws CommandException, SystemException {
        super.execute(target);
    }

    @Override
    protected boolean hasReturnResult() {
        // False: the outcome of the update is reported only through exceptions, not through fields
        // on the command.
        return false;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {
        public static void execute(UpdateWebtierCustomizationCommand cmd)
                throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException,
                InvalidArgumentException, ConcurrentUpdateException {
            WebtierCustomizationAdministration wtCustomizationAdmin = (WebtierCustomizationAdministration) ComponentUtils
                    .getBean("WebtierCustomizationAdministration");

            try {
                // The conversion runs inside the try, so a GUID string that GUID.parse cannot read
                // surfaces from getBizDTO as UnknownGUIDTypeException and is caught below.
                wtCustomizationAdmin.update(WebtierCustomizationConverter.getBizDTO(cmd.getWebtierCustomizationDTO()));
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DuplicateDataException e) {
                throw new DuplicateDataException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.ConcurrentUpdateException e) {
                throw new ConcurrentUpdateException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // The message of the parse failure is dropped; callers always see the fixed text
                // together with the INVALID_GUID code.
                throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
            }
        }
    }

    @Override
    public void reset() {
        // Clearing the DTO makes isReadyToCallExecute false until setWebtierCustomizationDTO is
        // called again.
        webtierCustomizationDTO = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        if (webtierCustomizationDTO != null) {
            return true;
        } else {
            return false;
        }
    }

    public WebtierCustomizationDTO getWebtierCustomizationDTO() {
        return webtierCustomizationDTO;
    }

    public void setWebtierCustomizationDTO(WebtierCustomizationDTO webtierCustomizationDTO) {
        this.webtierCustomizationDTO = webtierCustomizationDTO;
    }
}
