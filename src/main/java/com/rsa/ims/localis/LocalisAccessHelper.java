/*
 * Wraps a native library, reached through JNA, that looks up local users, groups, group members
 * and domains and checks credentials, turning status codes into LocalisAccessError and native
 * records into helper objects. Each lookup follows the same path: trace, call the native function
 * with out-parameters, throw on a non-zero status, convert the returned pointers, then hand the
 * native memory to the matching Free function in a finally block. On Linux, bean initialisation
 * passes the pwauth mode, socket path and pwauth executable path to the library and, in Socket
 * mode, starts pwauth as a daemon server that bean destruction later shuts down.
 */
package com.rsa.ims.localis;

import com.ochafik.lang.jnaerator.runtime.NativeSize;
import com.ochafik.lang.jnaerator.runtime.NativeSizeByReference;
import com.rsa.ims.localis.jna.DomainInfo;
import com.rsa.ims.localis.jna.GroupInfo;
import com.rsa.ims.localis.jna.LocalisLibrary;
import com.rsa.ims.localis.jna.MemberInfo;
import com.rsa.ims.localis.jna.UserInfo;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.process.DaemonProcess;
import com.rsa.ims.process.DaemonProcessStartException;
import com.rsa.ims.process.ProcessShutdownCallback;
import com.rsa.ims.process.ProcessStatus;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring calls the three setters before afterPropertiesSet, which reads them; the single library
 * instance is shared by every lookup and by the shutdown callback.
 */
public class LocalisAccessHelper implements InitializingBean, DisposableBean {

    private final TraceLog traceLog = TraceLog.getTraceLogger(getClass());

    /**
     * Must match a PwauthMode constant name exactly, including case; checked in
     * configurePwauthMode.
     */
    private String pwauthMode;
    /**
     * Search list for the pwauth executable, split on the platform path separator.
     */
    private String jnaLibraryPath;
    /**
     * Replaced by configureSocketPath with a canonical directory plus file name; the server is
     * launched with that rewritten form.
     */
    private String unixSocketPath;

    private final LocalisLibrary lib;
    /**
     * Set only when startupSocketServer launches a server, so it stays null in other modes and
     * destroy then skips shutdown.
     */
    private ProcessStatus processStatus;

    /**
     * Constant names are sent to the native library as they are, so renaming one changes what
     * SetPwauthMode receives.
     */
    public enum PwauthMode {
        Call, Socket, Fork
    };

    public LocalisAccessHelper() {
        lib = LocalisLibrary.INSTANCE;
    }

    /**
     * Order matters: configurePwauthPath may start the socket server, which needs the mode already
     * checked and unixSocketPath already canonicalised by the two earlier steps. On other systems
     * nothing is configured.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        if (SystemUtils.IS_OS_LINUX) {
            configurePwauthMode();
            configureSocketPath();
            configurePwauthPath();
        }
    }

    /**
     * Only the socket server needs stopping; the lookups keep no state between calls.
     */
    @Override
    public void destroy() throws Exception {
        if (SystemUtils.IS_OS_LINUX) {
            shutdownSocketServer();
        }
    }

    public void setJnaLibraryPath(String jnaLibraryPath) {
        this.jnaLibraryPath = jnaLibraryPath;
    }

    public void setPwauthMode(String pwauthMode) {
        this.pwauthMode = pwauthMode;
    }

    public void setUnixSocketPath(String unixSocketPath) {
        this.unixSocketPath = unixSocketPath;
    }

    /**
     * A non-zero status throws before the try block, so FreeGroupInfo runs only after a successful
     * call, and then runs whether or not building the helper throws; the helper is built from the
     * record before it is freed.
     */
    public GroupInfoHelper getGroupByName(String groupName) throws LocalisAccessError {
        // The level check avoids building the message string when verbose tracing is off.
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetGroupByName(" + groupName + ") Local OS call");
        }
        // One-element array serves as the pointer-to-pointer out-parameter the library fills.
        GroupInfo.ByReference[] groupInfoRef = new GroupInfo.ByReference[1];
        int status = lib.GetGroupByName(new WString(groupName), groupInfoRef);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetGroupByName Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            return new GroupInfoHelper(groupInfoRef[0]);
        } finally {
            lib.FreeGroupInfo(groupInfoRef);
        }
    }

    /**
     * Same pattern as getGroupByName, keyed by an ID string.
     */
    public GroupInfoHelper getGroupByID(String groupID) throws LocalisAccessError {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetGroupByID(" + groupID + ") Local OS call");
        }
        GroupInfo.ByReference[] groupInfoRef = new GroupInfo.ByReference[1];
        int status = lib.GetGroupByID(new WString(groupID), groupInfoRef);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetGroupByID Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            return new GroupInfoHelper(groupInfoRef[0]);
        } finally {
            lib.FreeGroupInfo(groupInfoRef);
        }
    }

    /**
     * Unlike the other list calls, the count reference is preset to limit before the call;
     * whatever count the call leaves in it, not limit itself, then sizes both the pointer read and
     * the free.
     */
    public Collection<GroupInfoHelper> getAllGroups(int limit) throws LocalisAccessError {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetAllGroups Local OS call");
        }
        PointerByReference groupInfoPt = new PointerByReference();
        NativeSizeByReference nNativeGroups = new NativeSizeByReference(new NativeSize(limit));
        int status = lib.GetAllGroups(new NativeSize(limit), nNativeGroups, groupInfoPt);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetAllGroups Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            Collection<GroupInfoHelper> groupInfos = new LinkedList<>();
            // Null entries are skipped, so the result can hold fewer items than the reported
            // count.
            Pointer[] allPtr = getPointerSafely(nNativeGroups, groupInfoPt);
            for (Pointer ptr: allPtr) {
                if (ptr != null) {
                    GroupInfo.ByReference groupInfoRef = new GroupInfo.ByReference();
                    GroupInfo groupInfo = groupInfoRef.use(ptr);
                    groupInfos.add(new GroupInfoHelper(groupInfo));
                }
            }
            return groupInfos;
        } finally {
            // Frees with the same count used for reading, even if building a helper threw.
            lib.FreeGroupInfos(groupInfoPt, nNativeGroups.getValue());
        }
    }

    /**
     * Same shape as getAllGroups without a limit; the count reference starts empty and is filled
     * by the call.
     */
    public Collection<MemberInfoHelper> getGroupMemberByID(String groupID) throws LocalisAccessError {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetGroupMembersByID(" + groupID + ") Local OS call");
        }
        PointerByReference memberInfoPt = new PointerByReference();
        NativeSizeByReference nNativeMembers = new NativeSizeByReference();
        int status = lib.GetGroupMembersByID(new WString(groupID), nNativeMembers, memberInfoPt);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetGroupMembersByID Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            Collection<MemberInfoHelper> memberInfos = new LinkedList<>();
            Pointer[] allPtr = getPointerSafely(nNativeMembers, memberInfoPt);
            for (Pointer ptr: allPtr) {
                if (ptr != null) {
                    MemberInfo.ByReference memberInfoRef = new MemberInfo.ByReference();
                    MemberInfo memberInfo = memberInfoRef.use(ptr);
                    memberInfos.add(new MemberInfoHelper(memberInfo));
                }
            }
            return memberInfos;
        } finally {
            lib.FreeMemberInfos(memberInfoPt, nNativeMembers.getValue());
        }
    }

    /**
     * Name-keyed counterpart of getGroupMemberByID, with the same reading and freeing steps.
     */
    public Collection<MemberInfoHelper> getGroupMemberByName(String groupName) throws LocalisAccessError {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetGroupMembersByName(" + groupName + ") Local OS call");
        }
        PointerByReference memberInfoPt = new PointerByReference();
        NativeSizeByReference nNativeMembers = new NativeSizeByReference();
        int status = lib.GetGroupMembersByName(new WString(groupName), nNativeMembers, memberInfoPt);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetGroupMembersByName Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            Collection<MemberInfoHelper> memberInfos = new LinkedList<>();
            Pointer[] allPtr = getPointerSafely(nNativeMembers, memberInfoPt);
            for (Pointer ptr: allPtr) {
                if (ptr != null) {
                    MemberInfo.ByReference memberInfoRef = new MemberInfo.ByReference();
                    MemberInfo memberInfo = memberInfoRef.use(ptr);
                    memberInfos.add(new MemberInfoHelper(memberInfo));
                }
            }
            return memberInfos;
        } finally {
            lib.FreeMemberInfos(memberInfoPt, nNativeMembers.getValue());
        }
    }

    /**
     * The limit is passed by value as a NativeSize while the count reference starts empty, unlike
     * getAllGroups.
     */
    public Collection<UserInfoHelper> getAllUsers(int limit) throws LocalisAccessError {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetAllUsers Local OS call");
        }
        PointerByReference userInfoRefs = new PointerByReference();
        NativeSizeByReference nNativeUsers = new NativeSizeByReference();
        int status = lib.GetAllUsers(new NativeSize(limit), nNativeUsers, userInfoRefs);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetAllUsers Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            Collection<UserInfoHelper> userInfos = new LinkedList<>();
            Pointer[] allPtr = getPointerSafely(nNativeUsers, userInfoRefs);
            for (Pointer ptr: allPtr) {
                if (ptr != null) {
                    UserInfo.ByReference userInfoRef = new UserInfo.ByReference();
                    UserInfo userInfo = userInfoRef.use(ptr);
                    userInfos.add(new UserInfoHelper(userInfo));
                }
            }
            return userInfos;
        } finally {
            lib.FreeUserInfos(userInfoRefs, nNativeUsers.getValue());
        }
    }

    /**
     * Same single-record pattern as getGroupByName, using the user functions.
     */
    public UserInfoHelper getUserByName(String userName) throws LocalisAccessError {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetUserByName(" + userName + ") Local OS call");
        }
        UserInfo.ByReference[] userInfoRef = new UserInfo.ByReference[1];
        int status = lib.GetUserByName(new WString(userName), userInfoRef);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetUserByName Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            return new UserInfoHelper(userInfoRef[0]);
        } finally {
            lib.FreeUserInfo(userInfoRef);
        }
    }

    /**
     * ID-keyed counterpart of getUserByName.
     */
    public UserInfoHelper getUserByID(String userID) throws LocalisAccessError {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetUserByID(" + userID + ") Local OS call");
        }
        UserInfo.ByReference[] userInfoRef = new UserInfo.ByReference[1];
        int status = lib.GetUserByID(new WString(userID), userInfoRef);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetUserByID Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            return new UserInfoHelper(userInfoRef[0]);
        } finally {
            lib.FreeUserInfo(userInfoRef);
        }
    }

    /**
     * Calls GetUserGroupsByID and converts each returned group record as getAllGroups does.
     */
    public Collection<GroupInfoHelper> getUserGroupsByID(String userID) throws LocalisAccessError {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetUserGroupsByID(" + userID + ") Local OS call");
        }
        PointerByReference groupInfoPt = new PointerByReference();
        NativeSizeByReference nNativeGroups = new NativeSizeByReference();
        int status = lib.GetUserGroupsByID(new WString(userID), nNativeGroups, groupInfoPt);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetUserGroupsByID Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            Collection<GroupInfoHelper> groupInfos = new LinkedList<>();
            Pointer[] allPtr = getPointerSafely(nNativeGroups, groupInfoPt);
            for (Pointer ptr: allPtr) {
                if (ptr != null) {
                    GroupInfo.ByReference groupInfoRef = new GroupInfo.ByReference();
                    GroupInfo groupInfo = groupInfoRef.use(ptr);
                    groupInfos.add(new GroupInfoHelper(groupInfo));
                }
            }
            return groupInfos;
        } finally {
            lib.FreeGroupInfos(groupInfoPt, nNativeGroups.getValue());
        }
    }

    /**
     * Name-keyed counterpart of getUserGroupsByID.
     */
    public Collection<GroupInfoHelper> getUserGroupsByName(String userName) throws LocalisAccessError {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetUserGroupsByName(" + userName + ") Local OS call");
        }
        PointerByReference groupInfoPt = new PointerByReference();
        NativeSizeByReference nNativeGroups = new NativeSizeByReference();
        int status = lib.GetUserGroupsByName(new WString(userName), nNativeGroups, groupInfoPt);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetUserGroupsByName Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            Collection<GroupInfoHelper> groupInfos = new LinkedList<>();
            Pointer[] allPtr = getPointerSafely(nNativeGroups, groupInfoPt);
            for (Pointer ptr: allPtr) {
                if (ptr != null) {
                    GroupInfo.ByReference groupInfoRef = new GroupInfo.ByReference();
                    GroupInfo groupInfo = groupInfoRef.use(ptr);
                    groupInfos.add(new GroupInfoHelper(groupInfo));
                }
            }
            return groupInfos;
        } finally {
            lib.FreeGroupInfos(groupInfoPt, nNativeGroups.getValue());
        }
    }

    /**
     * Takes no input; converts every returned domain record and frees the array with the reported
     * count.
     */
    public Collection<DomainInfoHelper> getAllLocalOSDomains() throws LocalisAccessError {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking GetAllLocalOSDomains() Local OS call");
        }
        PointerByReference domainInfoPt = new PointerByReference();
        NativeSizeByReference nNativeDomains = new NativeSizeByReference();
        int status = lib.GetAllLocalOSDomains(nNativeDomains, domainInfoPt);
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "GetAllLocalOSDomains Local OS call status " + status);
        }
        if (status != 0) {
            throwAccessError(status);
        }
        try {
            Collection<DomainInfoHelper> domainInfos = new LinkedList<>();
            Pointer[] allPtr = getPointerSafely(nNativeDomains, domainInfoPt);
            for (Pointer ptr: allPtr) {
                if (ptr != null) {
                    DomainInfo.ByReference domainInfoRef = new DomainInfo.ByReference();
                    DomainInfo domainInfo = domainInfoRef.use(ptr);
                    domainInfos.add(new DomainInfoHelper(domainInfo));
                }
            }
            return domainInfos;
        } finally {
            lib.FreeDomainInfos(domainInfoPt, nNativeDomains.getValue());
        }
    }

    /**
     * Does not throw LocalisAccessError: the status comes back as a LocalisStatus for the caller
     * to act on, and a failure is only logged at INFO with the extended message. Only the user
     * name goes into trace messages. A code missing from LocalisStatus still throws
     * IllegalArgumentException from getStatus.
     */
    public LocalisStatus validateCredentials(String userName, String password) {
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.log(Level.VERBOSE, "Invoking ValidateCredentials(" + userName + ") Local OS call");
        }
        int status = lib.ValidateCredentials(new WString(userName), new WString(password));
        LocalisStatus ret = LocalisStatus.getStatus(status);
        if (status != 0) {
            if (traceLog.isEnabled(Level.INFO)) {
                // Read straight after the failing call, and only when INFO is on.
                String extendedMsg = getExtendedMsg();
                traceLog.log(Level.INFO, "validateCredentials(" + userName + "): " +
                        ret.getMessage() + ": " + extendedMsg);
            }

        } else {
            if (traceLog.isEnabled(Level.VERBOSE)) {
                traceLog.log(Level.VERBOSE, "ValidateCredentials(" + userName + ") Local OS call successful");
            }
        }
        return ret;
    }

    /**
     * Returns an empty array when the count is zero or negative or the array pointer is null, so
     * callers can loop without checks. For a count of 3 it reads three consecutive pointers
     * starting at offset 0.
     */
    private Pointer[] getPointerSafely(NativeSizeByReference nativeSizeByReference,
                                       PointerByReference pointerByReference) {
        int size = nativeSizeByReference.getValue().intValue();
        if (size > 0) {
            Pointer value = pointerByReference.getValue();
            if (value != null) {
                return value.getPointerArray(0, size);
            }
        }
        return new Pointer[0];
    }

    /**
     * A blank mode fails fast; otherwise valueOf is case-sensitive, so "socket" is rejected and
     * reported as IllegalStateException. An IllegalArgumentException from throwAccessError for a
     * status unknown to LocalisStatus also lands in this catch.
     */
    private void configurePwauthMode() throws LocalisAccessError {
        if (StringUtils.isBlank(pwauthMode)) {
            throw new IllegalStateException("Required property ims.local.os.jni.mode not set");
        }
        try {
            PwauthMode mode = PwauthMode.valueOf(pwauthMode);
            int status = lib.SetPwauthMode(new WString(mode.name()));
            if (status != 0) {
                throwAccessError(status);
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Property ims.local.os.jni.mode is set to an invalid value", e);
        }
    }

    /**
     * Takes the first listed directory holding an entry named pwauth; with "/a:/b" and pwauth in
     * both, /a wins and /b is never examined. The canonical path, with symlinks and relative parts
     * resolved, is sent to the library and also used to launch the socket server.
     */
    private void configurePwauthPath() throws IOException, LocalisAccessError, DaemonProcessStartException {
        if (StringUtils.isBlank(jnaLibraryPath)) {
            throw new IllegalStateException("Required property jna.library.path not set");
        }
        boolean foundPwauth = false;
        String[] paths = jnaLibraryPath.split(File.pathSeparator);
        for (String path: paths) {
            File pwauth = new File(path, "pwauth");
            if (pwauth.exists()) {
                String pwauthCanonicalPath = pwauth.getCanonicalPath();
                int status = lib.SetPwauthPath(new WString(pwauthCanonicalPath));
                if (status != 0) {
                    throwAccessError(status);
                }
                foundPwauth = true;
                // Runs only after the library accepted the path; startupSocketServer returns at
                // once outside Socket mode.
                startupSocketServer(pwauthCanonicalPath);
                break;
            }
        }
        // Reached when no listed directory holds pwauth; exists() also matches a directory of that
        // name.
        if (!foundPwauth) {
            throw new IllegalStateException("Cannot locate required pwauth executable");
        }
    }

    /**
     * Creates the parent directory if absent, then rebuilds the path from the canonical parent and
     * the unchanged file name. For "run/../sock/s" with a current directory of /opt, the result is
     * "/opt/sock/s".
     */
    private void configureSocketPath() throws IOException, LocalisAccessError {
        if (StringUtils.isBlank(unixSocketPath)) {
            throw new IllegalStateException("Required property ims.local.os.jni.socket not set");
        }
        File socket = new File(unixSocketPath);
        File socketDir = socket.getParentFile();
        if (!socketDir.exists() && !socketDir.mkdirs()) {
            throw new IOException("Required path " + socketDir + " does not exist and could not be created");
        }
        // The rewritten value replaces the configured one and is later passed to the server on
        // launch.
        unixSocketPath = socketDir.getCanonicalPath() + '/' + socket.getName();
        int status = lib.SetPwauthUnixSocketPath(new WString(unixSocketPath));
        if (status != 0) {
            throwAccessError(status);
        }
    }

    /**
     * Asks the library to stop any server already running first, where a zero status means one was
     * stopped, then launches pwauth with --server and the socket path, keeping the returned status
     * for destroy.
     */
    private void startupSocketServer(String pwauth) throws IOException, DaemonProcessStartException {
        if (!PwauthMode.Socket.name().equals(pwauthMode)) {
            return;
        }
        int status = lib.ShutdownUnixSocketServer();
        if (status == 0) {
            traceLog.log(Level.VERBOSE, "Existing socket server was shut down prior to new one starting");
        }
        List<String> launchArgs = new ArrayList<>();
        launchArgs.add(pwauth);
        launchArgs.add("--server");
        launchArgs.add(unixSocketPath);
        // DaemonProcess gets this callback; its shutdown asks the library to stop the server and
        // then waits for the process.
        ProcessShutdownCallback shutdownCallback = new ShutdownPwauthServerCallback(lib);
        processStatus = DaemonProcess.startProcess(launchArgs, shutdownCallback);
    }

    /**
     * Does nothing outside Socket mode or when no server was started.
     */
    private void shutdownSocketServer() {
        if (PwauthMode.Socket.name().equals(pwauthMode)) {
            if (processStatus != null) {
                processStatus.shutdown();
            }
        }
    }

    /**
     * Always throws; the extended error code and message are read immediately after the failed
     * call so they still describe it. An unknown status makes getStatus throw
     * IllegalArgumentException instead.
     */
    private void throwAccessError(int status) throws LocalisAccessError {
        LocalisStatus localisStatus = LocalisStatus.getStatus(status);
        throw new LocalisAccessError(localisStatus, getExtenderErr(), getExtendedMsg());
    }

    /**
     * The native long comes back through an out-reference and is widened to long.
     */
    private long getExtenderErr() {
        NativeLongByReference err = new NativeLongByReference();
        lib.GetExtendedError(err);
        return err.getValue().longValue();
    }

    /**
     * Returns an empty string when the library leaves the slot null.
     */
    private String getExtendedMsg() {
        WString[] msg = new WString[1];
        lib.GetExtendedErrorMsg(msg);
        return msg[0] != null ? msg[0].toString() : "";
    }

    /**
     * Stops the pwauth server through the library and waits for its child process; runningProcess
     * must be set through setRunningProcess before shutdown is called.
     */
    private static class ShutdownPwauthServerCallback implements ProcessShutdownCallback {

        private final TraceLog traceLog = TraceLog.getTraceLogger(getClass());

        private final LocalisLibrary lib;
        private Process runningProcess;

        public ShutdownPwauthServerCallback(LocalisLibrary lib) {
            this.lib = lib;
        }

        public void setRunningProcess(Process runningProcess) {
            this.runningProcess = runningProcess;
        }

        /**
         * True only when the native shutdown returns 0 and the process then exits with code 0.
         */
        @Override
        public boolean shutdown() {
            int status = lib.ShutdownUnixSocketServer();
            if (status == 0) {
                if (waitForShutdown()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * waitFor blocks until the process ends, and a non-zero exit fails at once. After a zero
         * exit, exitValue is polled up to five times 100 ms apart, with a 100 ms pause before
         * reporting success. An interrupt during waitFor is logged at WARN and counts as failure.
         */
        private boolean waitForShutdown() {
            try {
                if (runningProcess.waitFor() == 0) {
                    // It may require a little more time before the child process is shut down
                    for (int i=0; i < 5; ++i) {
                        try {
                            if (runningProcess.exitValue() == 0) {
                                // Add little delay before returning success here
                                sleep(100);
                                return true;
                            }
                        } catch (IllegalThreadStateException e) {
                            // Give it a little more time
                            sleep(100);
                        }
                    }
                }
                return false;
            } catch (InterruptedException e) {
                traceLog.log(Level.WARN,"Interrupted waitFor", e);
                return false;
            }
        }

        /**
         * Swallows the interrupt, which clears the thread's interrupted flag, so the polling
         * carries on.
         */
        private void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

}
