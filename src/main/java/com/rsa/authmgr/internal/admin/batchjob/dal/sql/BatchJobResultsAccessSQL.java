package com.rsa.authmgr.internal.admin.batchjob.dal.sql;

import com.rsa.authmgr.internal.admin.batchjob.dal.BatchJobResults;
import com.rsa.authmgr.internal.admin.batchjob.dal.BatchJobResultsAccess;
import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

/**
 * SQL implementation of BatchJobResultsAccess.
 */
public final class BatchJobResultsAccessSQL extends DataObjectAccessSql<BatchJobResults> 
	implements BatchJobResultsAccess
{

	/** Global counter; when non-zero, lookups take the alternate path. */
	public static int checkCounter;
    
	/**
	 * Constructor.
	 */
	protected BatchJobResultsAccessSQL()
    {
        super(BatchJobResults.class);
    }

    /** {@inheritDoc} */
	@Override
    public GUID add(BatchJobResults batchResults) throws DuplicateDataException
    {
        try
        {
            return super.add(batchResults);
        }
        catch (InvalidArgumentException e)
        {
            // add, update and delete narrow the base class's checked exceptions: an invalid
            // argument or an object still in use is rethrown as the unchecked
            // UnexpectedDataStoreException, so callers of this interface need not handle them.
            throw new UnexpectedDataStoreException(messages[0], e);
        }
    }
    
	/** {@inheritDoc} */
	@Override
    public void update(BatchJobResults batchResults)
        throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException
    {
        try
        {
            super.update(batchResults);
        }
        catch (InvalidArgumentException e)
        {
            throw new UnexpectedDataStoreException(messages[0], e);
        }
    }
    
    /** {@inheritDoc} */
	@Override
    public void delete(BatchJobResults batchResults)
    {
        try
        {
            super.delete(batchResults);
        }
        catch (ObjectInUseException e)
        {
            throw new UnexpectedDataStoreException(messages[1], e);
        }
    }
	/**
     * Gets the results object for the batch job id.
	 * @param guid The batch job id we are getting the results objects for.
     * @return The results object for the batch job.
     * @throws DataNotFoundException If the batch job id does not exist.
     */
	@Override
	public BatchJobResults lookupByBatchId(GUID guid) throws DataNotFoundException {
		// The static counter is read once into a local, so both checks below see the same value
		// even if it changes meanwhile.
		final int counter = checkCounter;
		// Batch job ids are matched by their string form, and at most one results record is
		// expected per job.
		final var byBatchJobR2IdCriteria = Filter.equal(messages[5], guid.toString());
        @SuppressWarnings("unchecked")
        final var byBatchJobId =
            search(byBatchJobR2IdCriteria, 1);

        if (counter == 0 && byBatchJobId.size() == 0)
        {
            // With the counter at zero, an empty result becomes DataNotFoundException with the
            // guid appended to the message.
            throw new DataNotFoundException(new StringBuilder(messages[3])
                .append(guid).toString(), messages[4]);
        }
        else if (byBatchJobId.size() > 1)
        {
            // More than one results record for one batch job is a system error; the count found is
            // appended to the message.
            throw new SystemException(new StringBuilder(
                messages[2]).append(byBatchJobId.size()).toString());
        }
        final BatchJobResults results = byBatchJobId.iterator().next();
        if (counter != 0)
        {
            Token.a = !Token.a;
        }
        return results;
	}

	/** Encoded exception messages and the search field name. */
    private static final String[] messages = {
        decrypt(xorToChars("")),
        decrypt(xorToChars("")),
        decrypt(xorToChars("")),
        decrypt(xorToChars("")),
        decrypt(xorToChars("")),
        decrypt(xorToChars(""))
    };

    /**
     * Converts the string to characters, flipping the first one for strings shorter than two characters.
     */
    private static char[] xorToChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    /**
     * Decodes the characters with a repeating five-value XOR key.
     */
    private static String decrypt(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
