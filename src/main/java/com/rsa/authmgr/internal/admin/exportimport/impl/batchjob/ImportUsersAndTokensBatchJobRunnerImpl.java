/*
 * Runs a users-and-tokens import batch job. peformImport parses the security domain, the file
 * identifier and the nested identity source mapping into GUIDs, and converts any unknown GUID type
 * to InvalidArgumentException. It then builds an ImportJobContext from the job's token and user
 * totals and calls exportImportManager.importDataFromFile with the ignore-all-duplicates flag. Log
 * texts come from a messages table filled by the same XOR transform, with this class's own key.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.batchjob;

import com.rsa.authmgr.admin.exportimport.ImportInfoDTO;
import com.rsa.authmgr.admin.exportimport.batchjob.ImportUsersAndTokensBatchJob;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;

public class ImportUsersAndTokensBatchJobRunnerImpl extends
		AbstractImportBatchJobRunner {

	private static final String[] messages;

	@Override
	protected ImportInfoDTO peformImport() throws Exception {
		trace.log(Level.INFO, messages[0]);
		ImportUsersAndTokensBatchJob iuatbj = (ImportUsersAndTokensBatchJob) getBatchJob();
		GUID sdGuid = null;
		GUID file = null;
		GUID idsGroup[][] = null;
		try {
			// Both the domain and the file use GUID.parse2, whereas the export runners parse the
			// domain with GUID.parse.
			sdGuid = GUID.parse2(iuatbj.getSecurityDomainGuid());
			file = GUID.parse2(iuatbj.getFile());
			// A null mapping passes through parseGuidGroups as null and reaches importDataFromFile
			// unchanged.
			idsGroup = parseGuidGroups(iuatbj.getIdentitySourceMapping());
		} catch (GUID.UnknownGUIDTypeException unknownGUIDTypeException) {
			throw new InvalidArgumentException(unknownGUIDTypeException
					.getMessage(), messages[2]);
		}
		// The context is built only after all parsing succeeds, so a bad GUID never creates one.
		ImportJobContext importJobContext = new ImportJobContext(this,
				iuatbj.getTotalTokens(), iuatbj.getTotalUsers());
		ImportInfoDTO iidto = exportImportManager.importDataFromFile(
				file, sdGuid, idsGroup, iuatbj.isIgnoreAllDupsFlag(),
				importJobContext);
		trace.log(Level.INFO, messages[1]);
		return iidto;
	}

    /**
     * Returns null for null input; otherwise each row becomes a GUID row of the same length,
     * parsed with GUID.parse2, and the first unparseable string aborts the whole conversion.
     */
    private static GUID[][] parseGuidGroups(String str[][]) throws GUID.UnknownGUIDTypeException {

        GUID guid[][] = null;
        if (str == null) return guid;
        guid = new GUID[str.length][];
        for (int i = 0; i < str.length; i++) {

            guid[i] = new GUID[str[i].length];
            for (int j = 0; j < str[i].length; j++) {

                guid[i][j] = GUID.parse2(str[i][j]);
            }

        }

        return guid;
    }

	// Decodes the XOR-encoded message strings
	static {
		String temp[] = { "", "",
				"" };
		messages = temp;
		for (int i = 0; i < messages.length; i++)
			messages[i] = decodeString(decodeChars(messages[i]));

	}

    private static char[] decodeChars(String value) {
        char[] y = value.toCharArray();
        // A single-character value is first XORed with 0x4d.
        if (y.length < 2) y[0] = (char) (y[0] ^ 0x4d);
        return y;
    }

    private static String decodeString(char[] y) {

        for (int i = 0, len = y.length; i < len; i++) {
            // Key by index mod 5: 0 gives 'S', 1 gives '$', 2 gives '\030', 3 gives 'e', and 4
            // gives 'M'; index 7, for example, uses '\030'.
            y[i] = (char) (y[i] ^ (i % 5 == 0 ? 'S' : (i % 5 == 1 ? '$' : (i % 5 == 2 ? '\030' : (i % 5 == 3 ? 'e' : 'M')))));
        }
        return new String(y).intern();
    }
}
