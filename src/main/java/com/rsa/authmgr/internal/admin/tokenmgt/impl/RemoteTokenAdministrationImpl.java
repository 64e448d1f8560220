/*
 * Creates one remote token for a principal inside its own new transaction. createRemoteToken hands
 * a CreateRemoteTokenInTransaction callback to a TransactionTemplate built by
 * setTransactionManager. The callback refuses a principal that already holds a type 12 token,
 * registers the principal if needed, builds the token with createToken, stores it and links it to
 * the principal. createToken takes its serial number from getSerialNumber and its seed from
 * generateSeed. setTransactionManager must run before createRemoteToken, because the template is
 * only created there.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.RemoteTokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class RemoteTokenAdministrationImpl implements
		RemoteTokenAdministration {
    
    protected static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(RemoteTokenAdministration.class);

	/** tokenAdministration bean. */
	private TokenAdministration tokenAdministration;

	/** transactionTemplate bean. */
	private TransactionTemplate transactionTemplate;

	/** random bean. */
	private SecureRandom random;
	
	   /**
	    * Constants for the outer methods: index 0 names the transaction, 1 is the serial number
	    * prefix, 2 is the format pattern for the random part of the serial, and 3 is the challenge
	    * value of new tokens. Each entry comes from xorDecode when the class loads.
	    */
	   private static final String strings[] =
	{
	xorDecode (toXorChars ("")),
	xorDecode (toXorChars ("")),
	xorDecode (toXorChars ("")),
	xorDecode (toXorChars (""))
	};

	public void setTokenAdministration(TokenAdministration tokenAdministration) {
		this.tokenAdministration = tokenAdministration;
	}

	public void setRandom(SecureRandom random) {
		this.random = random;
	}
	
	/**
	 * Builds a fresh template around the given manager with REQUIRES_NEW propagation, so a token
	 * creation commits or rolls back on its own even when the caller already has an open
	 * transaction.
	 */
	public void setTransactionManager(final PlatformTransactionManager transactionManager) {

		transactionTemplate = new TransactionTemplate(transactionManager);
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
		transactionTemplate.setName(strings[0]);
	}

	
	@Override
	public GUID createRemoteToken(final GUID securityDomainId,  final GUID principalGuid, final boolean hasLastLogin)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, DuplicateDataException,
			UnexpectedDataStoreException, ConcurrentUpdateException {

		// A failure inside the callback leaves it as an unchecked SystemException, which makes the
		// template roll back, so the add and the link are undone together.
		return transactionTemplate.execute(new CreateRemoteTokenInTransaction(securityDomainId, principalGuid, hasLastLogin));

	}

    /**
     * Creates a remote token.
     **/
    private class CreateRemoteTokenInTransaction implements TransactionCallback<GUID> {

        /** securityDomainId variable. */
        private GUID securityDomainId;

        /** principalGuid variable. */
        private GUID principalGuid;

        /** hasLastLogin variable. */
        private boolean hasLastLogin;

        /**
         * Constants for the callback: indexes 0 and 1 are the arguments of the duplicate error,
         * and 2 is the bean name used to fetch the principal administration component.
         */
        private static final String strings[] =
        {
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars (""))
        };

        public CreateRemoteTokenInTransaction(final GUID securityDomainId, final GUID principalGuid,
                                            final boolean hasLastLogin) {

            this.securityDomainId = securityDomainId;
            this.principalGuid = principalGuid;
            this.hasLastLogin = hasLastLogin;
        }

        @Override
        public GUID doInTransaction(final TransactionStatus arg0) {
		
    		// Every exception in the body, including the DuplicateDataException raised below, is
    		// rethrown wrapped in a SystemException.
    		try {

                Token[] tokens = tokenAdministration.lookupPrincipal(principalGuid);
                for (int i = 0; i < tokens.length; i++) {
                    // Type 12 is the type createToken assigns, so this path never gives a
                    // principal a second such token, and the request is rejected before anything
                    // is written.
                    if(tokens[i].getTokenType() == 12) {
                        throw new DuplicateDataException(strings[0], strings[1]);
                    }
                }
   
                // Before linking the token to the principal, ensure that the principal is registered.
                PrincipalAdministration principalAdministration = (PrincipalAdministration) ComponentUtils.getBean(strings[2]);
                // The principal is registered before the token is added and linked; principals
                // already flagged as registered are left as they are.
                Principal principal = principalAdministration.lookup(principalGuid);
                if (!principal.isRegistrationFlag()) {
                    principalAdministration.register(principal.getSecurityDomain(), principal.getIdentitySource(), principal.getGuid());
                }
                // The serial number comes from the outer instance's getSerialNumber; the token is
                // only built in memory here and is stored by add on the next line.
                Token token = createToken(this.securityDomainId, RemoteTokenAdministrationImpl.this.getSerialNumber(), this.hasLastLogin);
    
                GUID id = tokenAdministration.add(token);
    
                /* Link the token to the principal. */
                GUID tokenId = id;
                // Linking uses the id returned by add, so the token has to be stored first.
                tokenAdministration.linkPrincipal(tokenId, principalGuid);
		
                return token.getId();
		
    		} catch (final Exception e) {
    		    throw new SystemException(e);
    		}
        }

        // Decodes an obfuscated string constant.
        private static char[] toXorChars(String s)
        {
        char[] ac = s.toCharArray();
        if (ac.length < 2) ac[0] ^= 0x48;
        return ac;
        }

        /**
         * XORs character i in place with the key picked by i mod 5 and interns the result; for
         * example characters 0 and 5 share the case 0 key, and character 7 uses the case 2 key.
         */
        private static String xorDecode(char[] ac)
        {
        int i = 0;
        for (int j = ac.length; j > i; ++ i)
        {
        char c = ac[i];
        switch (i % 5)
        {
        case 0: c ^= 18; break;
        case 1: c ^= 65; break;
        case 2: c ^= 89; break;
        case 3: c ^= 39; break;
        case 4: c ^= 72; break;
        
        }
        ac[i] = c;
        }
        return new String(ac).intern();
        }

    }

	/**
	 * Fills the fields of a new token in memory without storing it; the caller persists it with
	 * add.
	 */
	private Token createToken(GUID securityDomainId, String serialNumber, boolean hasLastLogin) throws InvalidArgumentException {
		Calendar calendar = Calendar.getInstance();
		// Clearing minutes, seconds and milliseconds puts the start at the beginning of the
		// current hour in the default time zone, for example 14:37:22.500 becomes 14:00:00.000;
		// the shutdown date is that instant plus 100 years.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date tokenStartDate = calendar.getTime();
		
		calendar.add(Calendar.YEAR, 100);
		Date tokenShutdownDate = calendar.getTime();
		
        Token token = new Token();
        
		// Populate the required fields
		token.setRowVersion(-1L);
		token.setSecurityDomainId(securityDomainId);
		token.setSerialNumber(serialNumber);
		
		// pin related
		token.setLocalPin(false);
		token.setPinAdded(false);
		token.setPinEntryFormat(null);
		token.setNewPinMode(false);
		token.setPinType((short)1);
		token.setPin(null);
		token.setPinModifiedDate(null);
		token.setLastPolicyPinCheckDate(null);
        token.setLastPolicyPinCheckId(null);
		
		// algorithm, mode, security
		token.setAlgorithm((short)1);
		token.setMode((short)0);
		token.setSeedProtection((short)1);

		
		// generate seed
		byte[] newToken = generateSeed();
		// The seed is 16 random bytes, and its length field is taken from the array so the two
		// always agree.
		token.setSeed(newToken);
		token.setSeedLength(newToken.length);
		
		token.setTemporaryTokenCode(null);
		
		// token type
		token.setTokenType((short)12);
		
		// With a 60 second code interval, the small, medium and large windows set further down
		// (60, 120 and 600) are one, two and ten times the interval.
		token.setTokenCodeInterval((short)60);
		token.setChallenge(strings[3]);
		
		token.setAppDefinedSeed(false);
		token.setOffset((short)0);
		token.setEnabled(true);
		token.setHexDisplay(false);
		// The last login date is set to the current time only when requested; otherwise it is not
		// set here.
		if (hasLastLogin) {
			token.setLastLoginDate(new Date());
		}
		
		token.setTokenShutdownDate(tokenShutdownDate);
		token.setTokenStartDate(tokenStartDate);
		
		token.setNextTokenCodeMode(false);
		token.setBadTokenCodeCount(0);
		token.setEnabledDate(null);
		token.setSoftidCopyProtected(false);
		token.setSoftidDeployed(false);
		token.setSoftidCount(0);
		token.setSoftidDeviceType(null);
		token.setSoftTokenDeviceTypeId(null);
		token.setSoftidProtectMethod((short)0);
		token.setTokenVersion(0);
		token.setFirstLogin(true);
		token.setTokenAssignedDate(null);
		token.setReplacementMode((short)0);
		token.setTokenLost(false);
		token.setTokenTempStatusExpiryDate(null);
		token.setLastEaAuth(null);
		token.setTemporaryTokenCode(null);
		token.setLostMode((short)0);
		
		// Needs a current principal in the security context. Its name is used as both importer and
		// last updater, and the import and update times come from two separate Date calls.
		String lastUpdateUser = SecurityContext.getCurrentPrincipal().getName();
		token.setImportedOn(new Date());
		token.setImportedBy(lastUpdateUser);
		token.setLastUpdatedBy(lastUpdateUser);
		token.setLastUpdatedOn(new Date());
		
		token.setKeypad(false);
		token.setPinAdded(false);
		token.setFormFactor(-1610612735L);
		token.setTokenSubtype(null);
		token.setCtkipCapable(false);
		token.setTokenCodeLength((short)8);
		token.setEventTokenCurrentCounter(0);
		token.setEventTokenMaximumCounter(0);
		token.setEventTokenRemainingCounter(0);
		token.setLargeWindow((short)600);
		token.setClockPrecision((short)1);
		token.setMediumWindow((short)120);
		token.setSmallWindow((short)60);
		token.setAppDefinedSeed(false);
		token.setSiteDerivedSeed(false);
		token.setTimeDerivedSeed(true);
		
		return token;
	}

	/**
	 * Appends a random number, formatted with strings[2], to the prefix in strings[1].
	 * Math.random() lies in [0, 1), so its product with 899999999 truncates to 0..899999998, and
	 * adding min gives 100000000..999999998; for example 0.5 yields 549999999. This uses
	 * Math.random, not the injected SecureRandom.
	 */
	private String getSerialNumber() {
		String strSerial = strings[1];
		final long max = 999999999L;
		final long min = 100000000L;
		long randomNo = (long) (Math.random() * (max - min)) + min;
		strSerial += String.format(strings[2], randomNo);

		return strSerial;
	}

	private byte[] generateSeed() {
		byte[] newToken = new byte[16];
		// Falls back to a new SecureRandom when none was injected, so generateSeed works without
		// setRandom having been called.
		SecureRandom source = random != null ? random : new SecureRandom();
		source.nextBytes(newToken);

		return newToken;
	}
	
	   // Decodes an obfuscated string constant.
	   private static char[] toXorChars(String s)
	{
	char[] ac = s.toCharArray();
	if (ac.length < 2) ac[0] ^= 0x1a;
	return ac;
	}

	/**
	 * Same per-position XOR scheme as the callback's decoder but with its own five keys; it runs
	 * while the outer strings array is initialised.
	 */
	private static String xorDecode(char[] ac)
	{
	int i = 0;
	for (int j = ac.length; j > i; ++ i)
	{
	char c = ac[i];
	switch (i % 5)
	{
	case 0: c ^= '1'; break;
	case 1: c ^= 'r'; break;
	case 2: c ^= '('; break;
	case 3: c ^= 0x16; break;
	case 4: c ^= 0x1a; break;
	
	}
	ac[i] = c;
	}
	return new String(ac).intern();
	}
}
