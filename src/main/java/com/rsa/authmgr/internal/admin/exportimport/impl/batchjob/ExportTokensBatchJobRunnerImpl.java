/*
 * Runs a token export batch job. peformExport reads the security domain GUID string, sub-domain
 * flag, filter and package content from the job and passes them to the inherited
 * exportImportManager with a new ExportJobContext wrapping this runner. It logs entries from the
 * static messages table before and after the export. A static initializer fills that table by
 * running each entry through decodeChars and then decodeString.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.batchjob;

import com.rsa.authmgr.admin.exportimport.ExportInfoDTO;
import com.rsa.authmgr.admin.exportimport.batchjob.ExportTokensBatchJob;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;

public class ExportTokensBatchJobRunnerImpl extends
		AbstractExportBatchJobRunner {

	private static final String[] messages;

	@Override
	protected ExportInfoDTO peformExport() throws Exception {
		trace.log(Level.INFO, messages[0]);
		// The cast assumes getBatchJob returns an ExportTokensBatchJob; any other job type throws
		// ClassCastException here.
		ExportTokensBatchJob etbj = (ExportTokensBatchJob) getBatchJob();
		GUID sdGuid = null;
		try {
			sdGuid = GUID.parse(etbj.getSecurityDomainGuid());
		} catch (GUID.UnknownGUIDTypeException e) {
			// Only a GUID of unknown type is converted; the parse message is kept, and messages[2]
			// is passed as the second argument.
			throw new InvalidArgumentException(e.getMessage(), messages[2]);
		}
		ExportInfoDTO einfodto = exportImportManager
				.exportTokensToFile(sdGuid, etbj.isSearchSubDomain(), etbj
						.getFilter(), etbj.getPkgContent(),
						new ExportJobContext(this));
		trace.log(Level.INFO, messages[1]);
		return einfodto;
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
        // A value of exactly one character gets an extra XOR with 0x79 before the per-position
        // pass in decodeString.
        if (y.length < 2) y[0] = (char) (y[0] ^ 0x79);
        return y;
    }

    private static String decodeString(char[] y) {

        for (int i = 0, len = y.length; i < len; i++) {
            // The key cycles by index mod 5, so indices 0, 5 and 10 use '`', 1 and 6 use 'r', and
            // so on. XOR is its own inverse, so running the loop twice restores the input.
            y[i] = (char) (y[i] ^ (i % 5 == 0 ? '`' : (i % 5 == 1 ? 'r' : (i % 5 == 2 ? '\f' : (i % 5 == 3 ? '\027' : 'y')))));
        }
        return new String(y).intern();
    }
}
