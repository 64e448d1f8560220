/*
 * Applies the customized token settings carried by a DistributeSoftTokenRequest through a
 * TokenAdministration bean, and returns no result. The request comes from the constructor or a
 * setter. isReadyToCallExecute accepts the request only when it carries at least one token GUID.
 * performExecute hands the command to the nested Executive, which fetches the bean and forwards
 * the request unchanged. Executive then turns each checked com.rsa.common failure into its
 * com.rsa.command counterpart.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

/**
 * The hidden property named here matches the deprecated setTokenGuids setter, which writes the
 * same request field as setDistributeSoftTokenRequest.
 */
@XMLSerializerHiddenProperties(hiddenProperties = {"tokenGuids"})
public class SetCustomTokenSettingsOnIssuingCommand extends TargetableCommand {


    public SetCustomTokenSettingsOnIssuingCommand(DistributeSoftTokenRequest distributeSoftTokenRequest) {
        this.distributeSoftTokenRequest = distributeSoftTokenRequest;
    }

    public SetCustomTokenSettingsOnIssuingCommand(){}

    public DistributeSoftTokenRequest getDistributeSoftTokenRequest() {
        return distributeSoftTokenRequest;
    }

    public void setDistributeSoftTokenRequest(DistributeSoftTokenRequest distributeSoftTokenRequest) {
        this.distributeSoftTokenRequest = distributeSoftTokenRequest;
    }


    @Deprecated
    public void setTokenGuids(DistributeSoftTokenRequest distributeSoftTokenRequest) { this.distributeSoftTokenRequest = distributeSoftTokenRequest; }

    private DistributeSoftTokenRequest distributeSoftTokenRequest;

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);

    }

    @Override
    public void reset() {
        // Clearing the request makes isReadyToCallExecute return false until a new request is set.
        distributeSoftTokenRequest = null;
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // The non-empty check matters to Executive, because its handler for an unknown GUID type
        // reads getTokenGuids()[0], which needs at least one element.
        return (this.distributeSoftTokenRequest != null) && (this.distributeSoftTokenRequest.getTokenGuids().length != 0);
    }

    private static final class Executive {
        private static char[] toChars(String s) {
            final char[] CS = s.toCharArray();
            if (CS.length < 2) {
                CS[0] ^= 72;
            }
            return CS;
        }

        /**
         * Decodes in place by XOR with a key that repeats every five positions; for example, the
         * char at position 7 uses 7 % 5 = 2 and is XORed with 27. The result is interned, so equal
         * names share one String instance.
         */
        private static String decode(char[] CS) {
            for (int z = 0, len = CS.length; z < len; ++z) {
                CS[z] ^= z % 5 == 0 ? 33
                        : z % 5 == 1 ? 32
                        : z % 5 == 2 ? 27
                        : z % 5 == 3 ? 54
                        : 72;
            }
            return new String(CS).intern();
        }

        private static final String[] encodedNames =
                {
                        decode(toChars("")),
                        decode(toChars("")),
                        decode(toChars("")),
                };

        public static void execute(SetCustomTokenSettingsOnIssuingCommand command) throws CommandException, SystemException {
            // The first name is the key passed to ComponentUtils.getBean; the other two are used
            // only as arguments to the InvalidArgumentException built below.
            TokenAdministration tokenAdministration = (TokenAdministration) ComponentUtils.getBean(encodedNames[0]);
            try {
                tokenAdministration.setCustomizedTokenSettingsOnIssuing(command.distributeSoftTokenRequest);
            } catch (GUID.UnknownGUIDTypeException e) {
                // Only the first GUID of the request is reported, whichever entry caused the
                // failure.
                throw new InvalidArgumentException(encodedNames[2], encodedNames[1], new String[]{command.distributeSoftTokenRequest.getTokenGuids()[0]});
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (ConcurrentUpdateException e) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }
        }
    }
    private static final long serialVersionUID = 1213942443431072780L;

}
