/*
 * Stores and prunes the fixed passcode history records of each token through the generic
 * DataObjectAccessSql base. add stamps each record's sequence with the normalised current time
 * before it delegates, so sequences are timestamps. trimHistory and deletePasscodeRecords both
 * call getOrderedHistory, take one record's sequence as a cutoff, and run the same two delete
 * statements with the token GUID and that timestamp. All statement and message texts come from the
 * sqlTexts table built at class load.
 */
package com.rsa.authmgr.internal.admin.policymgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicyFixedPasscodeHistory;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicyPasscodeHistoryAccess;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.TimestampHelper;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.type.Type;

/** Data Access Layer for token fixed passcode history records. */
public final class TokenPolicyPasscodeHistoryAccessSQL extends DataObjectAccessSql<TokenPolicyFixedPasscodeHistory>
        implements TokenPolicyPasscodeHistoryAccess {

    /**
     * Five texts decoded once at class load. Indexes 0 and 1 go to delete, 4 and 1 go to search,
     * and 2 and 3 are the messages attached to wrapped failures.
     */
    private static final String[] sqlTexts = new String[]{
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")) };

    /** Constructs a new instance. */
    protected TokenPolicyPasscodeHistoryAccessSQL() {

        super(TokenPolicyFixedPasscodeHistory.class);
    }

    /** {@inheritDoc} */
    @Override
    public GUID add(TokenPolicyFixedPasscodeHistory dataObject) throws DuplicateDataException,
            InvalidArgumentException {

        // Replaces any sequence the caller had set with the normalised current date before the
        // record is inserted.
        dataObject.setSequence(TimestampHelper.normalize(new Date()));

        return super.add(dataObject);
    }

    /** {@inheritDoc} */
    @Override
    public void trimHistory(GUID tokenGuid, int numberToKeep) {

        // Passes minSequence 0 to fetch the token's full ordered history, which then decides the
        // cutoff.
        TokenPolicyFixedPasscodeHistory[] policies = this.getOrderedHistory(tokenGuid, 0);

        if (policies == null || policies.length <= 0)
            return;

        // Nothing is deleted when the count is at or below numberToKeep. For example, 5 records
        // with numberToKeep 3 use the sequence of policies[3], the fourth record in returned
        // order, as the cutoff.
        if (policies.length > numberToKeep) {

            Timestamp sequence = new Timestamp(policies[numberToKeep].getSequence().getTime());
            Object params[] = new Object[] { tokenGuid, sequence };
            Type[] types = new Type[] { imsGuidType, Hibernate.TIMESTAMP };

            try {

                // sqlTexts[1] is listed before sqlTexts[0], and both are bound to the same GUID
                // and timestamp parameters.
                delete(new String[] { sqlTexts[1], sqlTexts[0] }, params, types);
            }
            catch (ObjectInUseException e) {
                // An ObjectInUseException from the delete is rethrown as
                // UnexpectedDataStoreException, with the original exception as its cause.
                throw new UnexpectedDataStoreException(sqlTexts[2], e);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void deletePasscodeRecords(GUID tokenGuid) {

        TokenPolicyFixedPasscodeHistory[] policies = this.getOrderedHistory(tokenGuid, 0);

        if (policies == null || policies.length <= 0)
            return;
        // The first record in returned order supplies the cutoff timestamp, which is then fed to
        // the same pair of delete statements that trimHistory uses.
        Timestamp sequence = new Timestamp(policies[0].getSequence().getTime());
        Object params[] = new Object[] { tokenGuid, sequence };
        Type[] types = new Type[] { imsGuidType, Hibernate.TIMESTAMP };

        try {

            delete(new String[] { sqlTexts[1], sqlTexts[0] }, params, types);
        }
        catch (ObjectInUseException e) {
            throw new UnexpectedDataStoreException(sqlTexts[2], e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public TokenPolicyFixedPasscodeHistory[] getOrderedHistory(GUID tokenGuid, int minSequence) {

        TokenPolicyFixedPasscodeHistory[] policies = null;
        Collection<TokenPolicyFixedPasscodeHistory> cTokenPolicyPins = null;

        try {

            cTokenPolicyPins = this.search(sqlTexts[4], sqlTexts[1],
                tokenGuid, Hibernate.custom(IMSGUIDType.class), minSequence);
        }
        catch (HibernateException e) {

            // A HibernateException is wrapped in an Error, so callers that catch only Exception do
            // not intercept it.
            throw new Error(sqlTexts[3], e);
        }

        // A null or empty search result gives a zero-length array, so this method never returns
        // null.
        if (cTokenPolicyPins == null || cTokenPolicyPins.size() < 1) {

            policies = new TokenPolicyFixedPasscodeHistory[0];
        }
        else {

            policies = new TokenPolicyFixedPasscodeHistory[cTokenPolicyPins.size()];
            int i = 0;
            Iterator<TokenPolicyFixedPasscodeHistory> tokenPolicyPins = cTokenPolicyPins.iterator();
            // Copies the records in the collection's iteration order, which preserves the order
            // the search returned.
            for (i = 0; i < cTokenPolicyPins.size(); i++)
                policies[i] = tokenPolicyPins.next();
        }

        return policies;
    }

    /** Converts an encoded constant to characters, masking the first one if it stands alone. */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    /** Decodes an encoded string constant. */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The same cycling XOR scheme as the entity classes but with this class's own keys:
            // position 6 gives 6 % 5 = 1 and so key 121.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
