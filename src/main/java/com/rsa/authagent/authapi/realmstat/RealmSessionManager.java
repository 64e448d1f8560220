package com.rsa.authagent.authapi.realmstat;

import com.rsa.ace.techservice.udpserver.AddressAttribute;
import com.rsa.ace.techservice.udpserver.AddressSource;
import com.rsa.ace.techservice.udpserver.AuthAttemptException;
import com.rsa.ace.techservice.udpserver.AuthFailedException;
import com.rsa.ace.techservice.udpserver.CheckResult;
import com.rsa.ace.techservice.udpserver.DebugMessage;
import com.rsa.ace.techservice.udpserver.FlagsAttribute;
import com.rsa.ace.techservice.udpserver.MessageWriter;
import com.rsa.ace.techservice.udpserver.PriorityAttribute;
import com.rsa.ace.techservice.udpserver.Request;
import com.rsa.ace.techservice.udpserver.ResponseMessage;
import com.rsa.ace.techservice.udpserver.ServerMessage;
import com.rsa.ace.techservice.udpserver.ServerUpdate;
import com.rsa.ace.techservice.udpserver.WritableRequest;
import com.rsa.authagent.authapi.AuthSessionFactory;
import com.rsa.authagent.authapi.authmsg.AuthMessage;
import com.rsa.authagent.authapi.datarepository.AgentSettings;
import com.rsa.authagent.authapi.logger.AgentDebugger;

import java.util.Random;

/**
 * RealmSessionManager
 * Chooses the server of the realm that handles each request and keeps the failover state.
 */
public class RealmSessionManager
{
	private ServerRegistry realmList;
	private RealmScheduler selector;

	private static final int MAX_BACKOFF_COUNT = 1000;
	private static final int DEFAULT_THRESHOLD = 5;

	private RealmState currentServer;
	private RealmState previousServer;
	private int currentIndex;

	private boolean dirty = true;
	private int failureCount = 0;
	private int failureThreshold = DEFAULT_THRESHOLD;
	private long lastRefreshTime = 0;
	private long nextRefreshTime = 0;

	private Random random; // jitter for the refresh schedule

	private boolean useDefaultFlag;
	private boolean useBackupFlag;
	private boolean useSecondaryFlag;
	private int lastVersion;
	private RealmState dr_ServerState;
	private static final long SESSION_TIMEOUT_MS = 300000;

	private static final long RETRY_DELAY_MS = 5000;
	private int backoffCount=0;

	public RealmSessionManager(AgentSettings agentData) {
		// Allocate data members used to track failovers

		if (realmList == null)
		{
			realmList = new ServerRegistry(agentData); // server list data structure
			useDefaultFlag = true;
			useBackupFlag = true;
			useSecondaryFlag = true;
			lastVersion = 0;
			dr_ServerState = null;
			previousServer = null;
		}

		refresh(true);
	}

	private synchronized void refresh(boolean now) {
		// Rebuilds the server selection, unless not forced and the next refresh time has not come yet
		lastRefreshTime = System.currentTimeMillis();

		if (now == false && lastRefreshTime < nextRefreshTime)
		{
			return;
		}

		// Reset the first server in the realm
		currentIndex = 0;
		currentServer = realmList.getServer(currentIndex);

		// Recalculate the server update intervals
		RealmScheduler newSelector = new RealmScheduler(realmList.getServers());
		if (realmList.getMode() != 0)
		{
			newSelector.refresh(nextRefreshTime == 0);
		} else {
			newSelector.scheduleIntervals(nextRefreshTime == 0);
		}
		selector = newSelector;

		dr_ServerState = null;
		failureCount = 0;
		dirty = false;

		// Set the next refresh time in the future,
		random = new Random();
		// 
		// Randomize the selection schedule.
		//
		nextRefreshTime = lastRefreshTime + (random.nextInt(5000) + RETRY_DELAY_MS);
		
		// Back off further with each refresh, up to ten steps
		nextRefreshTime = lastRefreshTime + (RETRY_DELAY_MS * backoffCount++) + random.nextInt(5000);
		if(backoffCount>10) backoffCount=10;

		// Reload the realm list
		realmList.reload();
	}

	// Process Server Update according to version number
	private boolean updateServers(ServerUpdate serversUpdate) {
		boolean dirty = false; // realm list changed from previous state
		int matchCount = 0; // server currently in realm list
		AddressSource[] addresses;
		int indexAdjust; // sources to be added to realm list
		int i, j;
		if (serversUpdate.getVersion() <= lastVersion)
		{
			return false; // server list was not updated
		}

		// Record the version we're processing
		lastVersion = serversUpdate.getVersion();

		addresses = serversUpdate.getAddressSources();
		indexAdjust = addresses.length;

		RealmState[] servers = realmList.getServers();
		boolean[] used = new boolean[servers.length]; // server has a match update source
		boolean[] seen = new boolean[addresses.length]; // address has been used

		for (i = 0; i < addresses.length; i++)
		{
			seen[i] = false;
			// Ignore this address, if, say, the address was invalid.
			if (addresses[i] == null || addresses[i].getAddress().hashCode() == 0)
			{
				indexAdjust--;
				continue;
			}
			// Match server update sources with realm server
			for (j = 0; j < servers.length; j++)
			{
				if (i == 0)
				{
					used[j] = false;
				}
				if (servers[j] == null || servers[j].getBaseAddress().hashCode() != addresses[i].getAddress().hashCode())
					continue; // skip servers and addresses that are not equal

				servers[j].addFlags((byte) 1);

				// A forced source clears the flag on all servers and sets it on this one only
				if (addresses[i].getPolicy().isForced())
				{
					for (int k = 0; k < servers.length; k++)
					{
						servers[k].removeFlags((byte) 4);
					}
					servers[j].addFlags((byte) 4);
				}

				// Server matches update source found and counted
				if (!used[j])
				{
					used[j] = true;
					matchCount++;
				}

				// source matches server found and recorded
				if (!seen[i])
				{
					seen[i] = true;
					indexAdjust--;
				}

				// Something changed
				dirty = !servers[j].applyTransition(addresses[i].getTransition());
				servers[j].updateAddresses(addresses[i]);
				break;
			} // for j
		}

		// If one or more servers left, they have to be removed.
		// If one or more addresses left, they have to be added.
		RealmState[] newList = new RealmState[matchCount + indexAdjust];
		int count = 0;
		for (i = 0; i < servers.length; i++)
		{
			if (used[i] && servers[i].checkState())
			{
				newList[count++] = servers[i];
			}
		}

		for (i = 0; i < addresses.length; i++)
		{
			if (addresses[i] == null || addresses[i].getAddress().hashCode() == 0 || seen[i])
			{
				continue;
			}

			newList[count] = new RealmState(addresses[i].getAddress());

			// add server that is not in the realm list but in a new update source
			if (addresses[i].getTransition() == 2)
				newList[count].addStatusFlags((byte) 64);

			if (addresses[i].getPolicy().isForced())
			{
				for (int k = 0; k < servers.length; k++)
				{
					servers[k].removeFlags((byte) 4);
				}
				newList[count].addFlags((byte) 5);
			} else
				newList[count].addFlags((byte) 1);
			newList[count].setLevel(realmList.getLevel());
			newList[count].updateAddresses(addresses[i]);
			count++;
			dirty = true;
		} // for addresses

		if (count < newList.length)
		{
			servers = new RealmState[count];
			for (i = 0; i < count; i++)
			{
				servers[i] = newList[i];
			}
			realmList.setServers(servers);
		} else
		{
			realmList.setServers(newList);
		}

		return dirty;
	}

	/*
	 * Applies a check result to the given server and to the servers of the realm list.
	 */
	private boolean applyCheck(CheckResult checkResult, RealmState nuSite) {
		boolean flag = false;
		if (checkResult.getPolicy().isActive())
		{
			if ((nuSite.hasFlags((byte) 64)) || nuSite.hasFlags((byte) 1) || nuSite.hasFlags((byte) 2)
					|| !nuSite.hasFlags((byte) 16))
			{
				return flag;
			}

			nuSite.addFlags((byte) 32);
			nuSite.addFlags((byte) 1);

			if (checkResult.getPolicy().isForced())
			{
				RealmState[] servers = realmList.getServers();
				for (int i = 0; i < servers.length; i++)
				{
					servers[i].removeFlags((byte) 4);
				}

				nuSite.addFlags((byte) 37);
			}

			if (nuSite.getBaseAddress() == checkResult.getAddress())
			{
				return flag;
			}
		}

		// Apply the transition to every server with the checked address
		RealmState[] servers = realmList.getServers();
		for (int i = 0; i < servers.length; i++)
		{
			if (checkResult.getAddress().hashCode() == servers[i].getBaseAddress().hashCode()) 
			{
				flag = !servers[i].applyTransition(checkResult.getTransition());
			}
		}
		return flag;
	}

	// Traces the message and hands its value to the realm list
	private boolean traceMessage(DebugMessage message) {
		boolean flag = false;
		AgentDebugger.traceFlow(message.toString());
		realmList.applyValue(message.getValue());
		return flag;
	}

	/**
	 * Sends the message, failing over to other servers of the realm when sending fails,
	 * at most once more than the number of servers in the list.
	 * 
	 * @param message
	 * @throws AuthFailedException
	 */
	private synchronized void sendWithRetry(AuthMessage message) throws AuthFailedException {

		int maxRetries;

		selectServer(message);
		maxRetries = 0;
		while (currentServer.getRetryCount() != 0 || System.currentTimeMillis() - currentServer.getDeadline() > SESSION_TIMEOUT_MS)
		{
			try
			{
				AgentDebugger.traceNormal(AuthSessionFactory.decodeString(""));
				currentServer.sendMessage(message);
				break;
			} catch (AuthFailedException e)
			{
				if (maxRetries++ > realmList.getServers().length)
					throw e;

				AgentDebugger.traceNormal(AuthSessionFactory.decodeString("") + e);

				RealmState oldServer = currentServer; // keep reference so we can turn back

				if (maxRetries == 1 && previousServer != null)
				{
					currentServer = previousServer;
					AgentDebugger.traceNormal(AuthSessionFactory.decodeString("") + previousServer.toString());
					break;
				} else
				{
					AgentDebugger.traceNormal(AuthSessionFactory.decodeString(""));
					failover(message);

					// give up if the failover did not move to another server
					if (oldServer.getBaseAddress() == currentServer.getBaseAddress())
					{
						throw e;
					}
				}
			}
		}
	}

	private synchronized void selectServer(AuthMessage message) throws AuthFailedException {// Select the server at the scheduler's next index
		
		int index = selector.peekNextIndex();
		if (index < 0)
		{
			refresh(true);
			index = selector.peekNextIndex();
			if (index < 0) {
				throw new AuthFailedException(AuthSessionFactory.decodeString("") + selector.toString());
			}
		}
		currentIndex = index;
		currentServer = realmList.getServer(currentIndex);
	}

	private synchronized void failover(AuthMessage message) throws AuthFailedException {
		AgentDebugger.traceFlow(AuthSessionFactory.decodeString(""));
		int nextIndex = selector.nextIndex();
		if (nextIndex < 0)
		{
			selectServer(message);
		} else
		{
			currentIndex = nextIndex;
		}
		currentServer = realmList.getServer(currentIndex);
	}

	/**
	 * getSession returns the server for the request, sending the message with failover
	 * where the request type needs it.
	 */
	public RealmState getSession(Request request, AuthMessage msg) throws AuthFailedException {

		AgentDebugger.traceFlow(AuthSessionFactory.decodeString(""));
		switch (request.getType().getValue()) {
			case 103:
			case 96: {
				if (dr_ServerState == null) {
					sendWithRetry(msg);
				} else {
					failover(msg);
				}
				break;
			}
			case 91: {
				if (dr_ServerState == null) {
					sendWithRetry(msg);
				} else {
					failover(msg);
				}
				break;
			}
			case 92: {
				sendWithRetry(msg);
				this.dr_ServerState = currentServer;
				break;
			}
			case 2:
			case 5:
			case 97:
			case 98: {
				if (msg.getSessionState() != null) {
					AgentDebugger.traceFlow(AuthSessionFactory.decodeString("") + msg.getSessionState());
					return msg.getSessionState();
				}
			}
			default: {
				if (currentServer.getRetryCount() > 0) {
					sendWithRetry(msg);
				}
				break;
			}
		}
		if (request.getType().getValue() == 92) {
			MessageWriter out = ((WritableRequest) request).getWriter();

			if (useSecondaryFlag) { 
				out.write(new AddressAttribute(currentServer.getPeerAddress()).toBytes());
			}

			if (useBackupFlag) {
				out.write(new FlagsAttribute().toBytes());
			}

			if (useDefaultFlag) { 
				out.write(new PriorityAttribute().toBytes());
			}
			int newSamplingCount = currentServer.getSampleCount() + 1;
			currentServer.setSampleCount(newSamplingCount);
		}
		return currentServer;
	}

	public synchronized void release(boolean here, RealmState server) {
		AgentDebugger.trace(AuthSessionFactory.decodeString("") + server);
		if (!here) {
			server.recordAttempt();
			refresh(true);
		}
	}

	// Records the source address and time of a server's reply
	private void updateAddress(ServerMessage message, RealmState site) {
		try {
			if (site.getPeerAddress() == null) {
				site.setPeerAddress(message.getSource().getAddress());
			} else if (site.getPeerAddress().getHostAddress().compareTo(message.getSource().getAddress().getHostAddress()) != 0) {
				// Exists but new address
				site.setPeerAddress(message.getSource().getAddress());
			}
		} catch (AuthAttemptException e) {
			AgentDebugger.trace(AuthSessionFactory.decodeString("") + e);
		}

		site.setDeadline(System.currentTimeMillis());
		site.releasePrimary();
		site.reset();
		site.removeFlags((byte) 32);
	}

	/**
	 * Handles a response message, applying any server update, trace message and check result it carries.
	 * @param message
	 * @param site
	 * @param timeLapsed
	 */
	private void handleResponse(ResponseMessage message, RealmState site, long timeLapsed) {
		failureCount++;
		site.recordLatency(timeLapsed);
		AgentDebugger.traceFlow(AuthSessionFactory.decodeString("") + site.getBaseAddress() + AuthSessionFactory.decodeString("") + site.getAverageLatency());

		if (failureCount >= failureThreshold)
		{
			failureThreshold = MAX_BACKOFF_COUNT;
			dirty = true;
		}

		if (message.getServerUpdate() != null)
		{
			useDefaultFlag = false;
			dirty |= updateServers(message.getServerUpdate());
		}

		if (message.getTraceMessage() != null)
		{
			useBackupFlag = false;
			useDefaultFlag = true;
			dirty |= traceMessage(message.getTraceMessage());
		}

		if (message.getCheckResult() != null)
		{
			useSecondaryFlag = false;
			dirty |= applyCheck(message.getCheckResult(), site);
		}

		if (message.getStatusCode() > lastVersion) 
		{
			useBackupFlag = true;
		}
		refresh(dirty);
	}

	/**
	 * Called for each server response message, regardless of success.
	 * @param message
	 * @param site
	 * @param timeLapsed
	 */
	public void onResponse(ServerMessage message, RealmState site, long timeLapsed) {
		updateAddress(message, site);
		if (message.getType() == 25)
		{
			handleResponse((ResponseMessage) message, site, timeLapsed);
		}
		previousServer=site;
	}

	public ServerRegistry getRealmList() {
		return this.realmList;
	}
}
