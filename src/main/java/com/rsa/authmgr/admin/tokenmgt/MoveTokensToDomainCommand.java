/*
 * Moves a set of tokens, given as GUID strings, into one security domain. performExecute hands the
 * whole command to the nested Executive. Executive first checks that the target domain exists,
 * then for each token loads it, sets its new domain, moves any CTKIP authcode found by the token's
 * serial number to that domain, and saves the token through updateProxy. The command returns no
 * result, and isReadyToCallExecute refuses to run unless at least one GUID and a non-empty domain
 * id are set. Service-layer exceptions are wrapped in their command-layer counterparts, while
 * SystemException is rethrown unchanged.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.internal.admin.ctkip.CTKIPAdministration;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAuthcode;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

import org.apache.commons.lang.StringUtils;

public class MoveTokensToDomainCommand extends TargetableCommand {
    private static final long serialVersionUID = -8955275826608959775L;

    /**
     * Processed in array order; duplicates are not filtered, so a repeated GUID is looked up and
     * updated a second time.
     */
    private String[] tokenGuids = null;
    private String securityDomainId = null;

    /**
     * The array is stored by reference, not copied, so later changes the caller makes to it are
     * seen by the command.
     */
    public MoveTokensToDomainCommand(String[] tokenGuids, String securityDomainId) {
        super();
        this.tokenGuids = tokenGuids;
        this.securityDomainId = securityDomainId;
    }

    public MoveTokensToDomainCommand() {}

    public String[] getTokenGuids() {
        return tokenGuids;
    }

    public void setTokenGuids(String[] tokenGuids) {
        this.tokenGuids = tokenGuids;
    }

    /*
     * Overridden method from the parent class.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        // Executive reads this command's fields directly instead of going through the getters.
        Executive.execute(this);
    }

    @Override
    public void reset() {
        this.tokenGuids = null;
        this.securityDomainId = null;
    }

    /**
     * No result is produced; the command only changes stored tokens.
     */
    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Only the array as a whole is checked here; individual entries are parsed one by one
        // during execution.
        if (tokenGuids == null || tokenGuids.length == 0 || StringUtils.isEmpty(securityDomainId)) {
            return false;
        }
        return true;
    }

    public String getSecurityDomainId() {
        return securityDomainId;
    }

    public void setSecurityDomainId(String securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    /**
     * Static-only holder for the execution logic, kept apart from the serializable command; the
     * private constructor prevents instances.
     */
    static final class Executive {
        // Encoded string constants, decoded when the class is first used.
        private static final String[] STRINGS = {decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")), decode(toChars(""))};

        private Executive() {
            // no-op
        }

        public static void execute(final MoveTokensToDomainCommand command) throws CommandException, SystemException {
            TokenAdministration tokenAdministration = (TokenAdministration) ComponentUtils
                    .getBean(STRINGS[0]);
            CTKIPAdministration ctkipAdministrator = (CTKIPAdministration) ComponentUtils
                    .getBean(STRINGS[1]);
            try {
                // The domain GUID is parsed and verified once, before any token is touched, so a
                // missing domain stops the move before any update.
                GUID newSecurityDomainGuid = Converter.convertGuid(command.securityDomainId);

                verifySecurityDomain(newSecurityDomainGuid);

                // This loop makes no attempt to undo updates already made for earlier tokens when
                // a later token throws.
                int l = command.tokenGuids.length;
                for (int i = 0; i < l; i++) {
                    Token token = tokenAdministration.lookupToken(Converter.convertGuid(command.tokenGuids[i]));
                    token.setSecurityDomainId(newSecurityDomainGuid);
                    CTKIPAuthcode ctkipAuthcode = null;
                    // Only CTKIP-capable tokens are checked for an authcode; a missing authcode is
                    // not an error and simply leaves ctkipAuthcode null.
                    if (token.isCtkipCapable()) {
                        try {
                            ctkipAuthcode = ctkipAdministrator.lookupByTokenSerialNumber(token.getSerialNumber());
                        } catch (DataNotFoundException dataNotFoundException) {
                            // suppress this
                        } catch (InsufficientPrivilegeException e) {
                            // A privilege failure on the authcode lookup is wrapped here directly
                            // instead of reaching the outer handler.
                            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
                        }

                        if (null != ctkipAuthcode) {
                            // The authcode's domain is changed by deleting it and adding it back
                            // with the new domain id, not by updating it in place.
                            ctkipAdministrator.delete(ctkipAuthcode.getId());
                            ctkipAuthcode.setSecurityDomainId(newSecurityDomainGuid);
                            ctkipAdministrator.add(ctkipAuthcode);
                        }
                    }

                    // The token object already carries the new domain id when it is saved; the
                    // second argument is passed as null.
                    tokenAdministration.updateProxy(token, null);

                }
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (ConcurrentUpdateException e) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(e);
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (ObjectInUseException e) {
                throw new com.rsa.command.exception.ObjectInUseException(e);
            } catch (DuplicateDataException e) {
                throw new com.rsa.command.exception.DuplicateDataException(e);
            } catch (SystemException e) {
                throw e;
            }
        }

        /**
         * Raises an exception when the domain cannot be looked up; when the lookup succeeds it
         * returns quietly.
         */
        private static void verifySecurityDomain(final GUID guid) throws DataNotFoundException,
                InvalidArgumentException, InsufficientPrivilegeException {
            final SecurityDomainAdministration securityDomainAdministrator = (SecurityDomainAdministration) ComponentUtils
                    .getBean(STRINGS[3]);

            PrivilegedExceptionAction<Object> action = new PrivilegedExceptionAction<Object>() {

                @Override
                public Object run() throws DataNotFoundException, UnexpectedDataStoreException,
                        InvalidArgumentException, InsufficientPrivilegeException, Exception {
                    // The lookup result is discarded; only whether it throws matters.
                    securityDomainAdministrator.lookup(guid);
                    return null;
                }
            };
            try {
                // The lookup runs through SecurityContext.doAsSystem rather than directly in the
                // caller's context.
                SecurityContext.doAsSystem(action);
            } catch (DataNotFoundException e) {
                throw e;
            } catch (UnexpectedDataStoreException e) {
                throw e;
            } catch (InvalidArgumentException e) {
                throw e;
            } catch (InsufficientPrivilegeException e) {
                throw e;
            } catch (Exception e) {
                throw new DataNotFoundException(STRINGS[2]
                        + guid.getId(), STRINGS[4],
                        new Object[] { guid.getId() });
            }
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x35;
            }
            return chars;
        }

        /**
         * Each char is XORed in place with a key chosen by its index modulo 5, and the decoded
         * string is interned.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 46;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 53;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
