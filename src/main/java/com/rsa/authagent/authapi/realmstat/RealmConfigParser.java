package com.rsa.authagent.authapi.realmstat;

import com.rsa.authagent.authapi.AuthAgentException;
import com.rsa.authagent.authapi.AuthSessionFactory;
import com.rsa.authagent.authapi.datarepository.AgentSettings;
import com.rsa.authagent.authapi.datarepository.ConfigRecord;
import com.rsa.authagent.authapi.datarepository.RepositoryException;
import com.rsa.authagent.authapi.datarepository.RepositoryFactory;
import com.rsa.authagent.authapi.logger.AgentDebugger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.InetAddress;

/**
 * RealmConfigParser
 * Parses the server entries of the agent's configuration record.
 */
public class RealmConfigParser {

	private RepositoryFactory repositoryFactory;
	private ConfigRecord configRecord;
	private long lastUpdate;
	private ServerEntry[] entries;
	private int entryCount=0;
	private int backupCount;
	private InetAddress address;
	private int port=0;

	public RealmConfigParser(AgentSettings agentData) throws RepositoryException, AuthAgentException {
		// get instance of configuration repository from agent data

		repositoryFactory = RepositoryFactory.create(agentData.getRepositoryType());
		// use key to get initial configuration
		configRecord = repositoryFactory.findRecord(agentData.getRepositoryKey());
		parseConfig(); // populate this config
		AgentDebugger.trace(AuthSessionFactory.decodeString(""));
	}

	private void parseConfig() throws RepositoryException, AuthAgentException {
		// use byte array input stream to create input stream reader
		ByteArrayInputStream input = new ByteArrayInputStream(configRecord.getData());
		backupCount = 0;

		// create stream tokenizer from this reader
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		StreamTokenizer st = new StreamTokenizer(reader);
		st.resetSyntax(); // reset the stream tokenizer

		st.whitespaceChars('=', '=');
		// set the word chars for all of available RANGE of character values
		st.wordChars(',', '9');
		st.wordChars(' ', ' ');
		st.wordChars('A', 'Z');
		st.wordChars('_', '_');
		st.wordChars('a', 'z');
		// Set the comment char to be ';'
		st.commentChar(';');

		int tokenID = 0;
		String key = null;
		String value = null;
		try {
			tokenID = st.nextToken();
			while (tokenID != StreamTokenizer.TT_EOF) // end of file
			{
				if (tokenID == StreamTokenizer.TT_WORD) { // Record can be a word
					key = null;
					value = null;
					key = st.sval;
					tokenID = st.nextToken();
					if (tokenID == StreamTokenizer.TT_WORD) {
						value = st.sval;
					}
					handleToken(key, value);
				}
				tokenID = st.nextToken();
			} // end of while
		} catch (IOException e) {
			// Parsing is finished
		} // end try-catch
	}

	private void handleToken(String key, String value) throws AuthAgentException
	{
		ServerEntry entry;
		entry = new ServerEntry(key, value);
		switch (entry.getType()) {
		case 2:
			backupCount++;
		case 1:
		case 4:
			addEntry(entry);
			break;
		case 8:
			address = entry.getAddress();
			break;
		case 16:
			if (entry.getAddress() == null)
			{
				port = entry.getPort();
			} else {
				addEntry(entry);
			}
			break;
		}
	}

	private void addEntry(ServerEntry entry)
	{
		int i;
		for (i = 0; i < entryCount; i++)
		{
			if (entries[i].getAddress().getHostAddress().compareTo(entry.getAddress().getHostAddress()) == 0)
			{
				entries[i].mergeFrom(entry);
				break;
			}
		}
		if (i >= entryCount)
		{
			if (entries == null)
			{
				entries = new ServerEntry[1];
			} else if (entryCount >= entries.length) {
				ServerEntry[] newEntries = new ServerEntry[entries.length + 1];
				for (int j = 0; j < entries.length; j++)
					newEntries[j] = entries[j];
				entries = newEntries;
			}
			entries[entryCount++] = entry;
		}
	}

	public RealmState[] buildServers(ServerRegistry list) {
		int index;
		RealmState[] cluster = list.getServers();
		int excess = cluster.length;
		
		for (int i = 0; i < entryCount; i++)
		{
			if (entries[i] == null)
			{
				continue;
			}
			index = entries[i].findSlot(cluster, excess);
			if (index == excess)
			{
				excess++;
				RealmState[] temp = new RealmState[excess];
				for (int j = 0; j < excess - 1; j++)
				{
					temp[j] = cluster[j];
				}
				cluster = temp;
				//create new realm state with entry
				cluster[index] = entries[i].createState(cluster[index], list.getLevel());
			}
			else
			{
				cluster[index] = entries[i].updateState(cluster[index], list.getLevel());
			}
		}
		return cluster;
	}

	/**
	 * Returns the update time of the configuration record in seconds.
	 * @return lastUpdate
	 */
	public long getUpdateTime()
	{
		lastUpdate = configRecord.getUpdateMillis()/1000;
		return lastUpdate;
	}

	public InetAddress getAddress()
	{
		return address;
	}

	public int getBackupCount()
	{
		return backupCount;
	}

	public int getPort()
	{
		return port;
	}
}
