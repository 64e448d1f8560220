/*
 * Declares the status codes and operations of the native authentication agent. AceAgentJNI
 * implements these operations with native methods. AceAgentClient initializes the agent once
 * through AceInitializeEx before handing it out. Library-wide calls report success as a boolean,
 * while the per-session SD_ and Ace calls take an integer handle and return one of the int codes
 * below.
 */
package com.rsa.ims.authn.impl.aceagent;

public interface AceAgentAPI {
	 
	int ACM_OK = 0;
	int ACM_ACCESS_DENIED = 1;
	int ACM_NEXT_CODE_REQUIRED = 2;
	int ACM_NEXT_CODE_BAD = 4;
	int ACM_NEW_PIN_REQUIRED = 5;
	int ACM_NEW_PIN_ACCEPTED = 6;
	int ACM_NEW_PIN_REJECTED = 7;
	int ACM_SHELL_OK = 8;
	int ACM_SHELL_BAD = 9;
	int ACM_TIME_OK = 10;
	int ACM_SUSPECT_ACK = 13;
	int ACM_LOG_ACK = 16;
	int ACM_NO_SERVER = 23;
	int ACM_INVALID_SERVER = 24;
	
	/**
	 * ACE_ codes form a separate family from the ACM_ results. Success here is 1, not 0, and
	 * errors sit in blocks offset from a base, e.g. ACE_ERR_INVALID_HANDLE is 100 + 1 = 101.
	 */
	int ACE_SUCCESS = 1;
	int ACE_ERR_START = 100;
	int ACE_ERR_INVALID_HANDLE = (ACE_ERR_START + 1);
	int ACE_ERR_NOT_INITIALIZED = (ACE_ERR_START + 2);
	int ACE_PROCESSING = 150;
	
	int ACE_START = 200;
	int ACE_CFGFILE_NOT_FOUND = (ACE_START + 1);
	int ACE_CFGFILE_READ_FAIL = (ACE_START + 2);
	int ACE_EVENT_CREATE_FAIL = (ACE_START + 3);
	int ACE_SEMAPHORE_CREATE_FAIL = (ACE_START + 4);
	int ACE_THREAD_CREATE_FAIL = (ACE_START + 5);
	int ACE_SOCKET_LIB_NOT_FOUND = (ACE_START + 6);
	int ACE_PTHREAD_FAIL = (ACE_START + 7);
	int ACE_PTHREAD_CREATE_FAIL = (ACE_START + 8);
	int ACE_PTHREADATTR_FAIL = (ACE_START + 9);
	int ACE_PTHREADATTR_CREATE_FAIL = (ACE_START + 10);
	int ACE_PTHREADCONDVAR_CREATE_FAIL = (ACE_START + 11);
	int ACE_PTHREADMUTEX_CREATE_FAIL = (ACE_START + 12);
	
	int ACE_NET_START = 300;
	int ACE_NET_SEND_PACKET_FAIL = (ACE_NET_START + 1);
	int ACE_NET_WAITING_TIMEOUT = (ACE_NET_START + 2);
	
	int ACE_INIT_START = 400;
	/**
	 * This block starts at offset 2, so ACE_INIT_NO_RESOURCE is 402.
	 */
	int ACE_INIT_NO_RESOURCE = (ACE_INIT_START + 2);
	int ACE_INIT_SOCKET_FAIL = (ACE_INIT_START + 3);
	int ACE_INIT_SYNCRONIZE_FAIL = (ACE_INIT_START + 4);
	
	int ACE_CHECK_START = 500;
	int ACE_CHECK_PIN_REQ_NOT_KNOWN = (ACE_CHECK_START + 2);
	
	int ACE_TOO_MANY_CALLERS = 700;
	int ACE_NOT_ENOUGH_STORAGE = 750;
	int ACE_INVALID_ARG = 800;
	int ACE_UNDEFINED = 900;
	int ACE_UNDEFINED_USERNAME = (ACE_UNDEFINED + 1);
	int ACE_UNDEFINED_PASSCODE = (ACE_UNDEFINED + 2);
	int ACE_UNDEFINED_NEXT_PASSCODE = (ACE_UNDEFINED + 3);
	int ACE_UNDEFINED_PIN = (ACE_UNDEFINED + 4);
	int ACE_UNDEFINED_CLIENTADDR = (ACE_UNDEFINED + 5);
	
	int CANNOT_CHOOSE_PIN = 0;
	int USER_SELECTABLE = 1;
	int MUST_CHOOSE_PIN = 2;
	
	int SDI_HANDLE_NONE = 0;
	
	boolean AceInitialize();
	boolean AceInitializeEx(String configFilePath, long flags);
	void AceCleanup();
	boolean AceShutdown();
	
	/**
	 * Java passes ints by value, so the new session handle comes back through the holder's public
	 * value field, while the int return carries the status code; AceGetTime uses LongHolder the
	 * same way.
	 */
	int SD_Init(IntHolder sdiHandle);
	int SD_Lock(int sdiHandle, String userName);
	int SD_Check(int sdiHandle, String userName, String pin);
	int SD_Next(int sdiHandle, String nextCode);
	int SD_Pin(int sdiHandle, String pin);
	int SD_Close(int sdiHandle);
	int AceGetPinParams(int sdiHandle, PinParams pinParams);
	int AceGetTime(int sdiHandle, LongHolder seconds);
	int AceSetTimeout(int sdiHandle, long seconds);
	
}
