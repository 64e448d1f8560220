/*
 * Runs a combined users-and-tokens export batch job. peformExport parses the job's security domain
 * GUID and its nested group GUID strings, then calls
 * exportImportManager.exportUsersAndTokensToFile with those values, the sub-domain flag, the
 * package content, a new ExportJobContext for this runner and the ODA flag. Parse failures become
 * InvalidArgumentException. The messages table is filled by the same two-step XOR transform as the
 * tokens runner, with a different key.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.batchjob;

import com.rsa.authmgr.admin.exportimport.ExportInfoDTO;
import com.rsa.authmgr.admin.exportimport.batchjob.ExportUsersAndTokensBatchJob;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;

public class ExportUsersAndTokensBatchJobRunnerImpl extends
		AbstractExportBatchJobRunner {

	private static final String[] messages;

	@Override
	protected ExportInfoDTO peformExport() throws Exception {
		// The start log uses messages[2] and the end log uses messages[0], the reverse of the
		// index order in the tokens runner.
		trace.log(Level.INFO, messages[2]);
		ExportUsersAndTokensBatchJob euatbj = (ExportUsersAndTokensBatchJob) getBatchJob();
		GUID sdGuid = null;
		GUID groupGuid[][] = null;
		try {
			sdGuid = GUID.parse(euatbj.getSecurityDomainGuid());
			// Group parsing shares the try block, so an unparseable group string is also rethrown
			// as InvalidArgumentException.
			groupGuid = parseGuidGroups(euatbj.getGroupGUIDs());
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(e.getMessage(), messages[1]);
		}
		ExportInfoDTO einfodto = exportImportManager
				.exportUsersAndTokensToFile(sdGuid, euatbj
						.isSearchSubDomain(), groupGuid, euatbj
						.getPkgContent(), new ExportJobContext(this),
						euatbj.isIncludeODA());
		trace.log(Level.INFO, messages[0]);
		return einfodto;
	}

    /**
     * Keeps the jagged shape: null input returns null, and each row becomes a GUID row of the same
     * length, so rows of lengths 2 and 0 give GUID rows of lengths 2 and 0. The first string that
     * GUID.parse2 rejects throws, and the partly built array is discarded.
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
        // Single-character values are first XORed with 0x4c.
        if (y.length < 2) y[0] = (char) (y[0] ^ 0x4c);
        return y;
    }

    private static String decodeString(char[] y) {

        for (int i = 0, len = y.length; i < len; i++) {
            // Key by index mod 5: 0 gives 'V', 1 gives '6', 2 gives ';', 3 gives '\035', and 4
            // gives 'L'.
            y[i] = (char) (y[i] ^ (i % 5 == 0 ? 'V' : (i % 5 == 1 ? '6' : (i % 5 == 2 ? ';' : (i % 5 == 3 ? '\035' : 'L')))));
        }
        return new String(y).intern();
    }
}
