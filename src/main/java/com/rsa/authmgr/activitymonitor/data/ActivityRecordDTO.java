/*
 * Carries one activity log record as a Serializable set of label/value pairs, one LabelValueBean
 * per attribute, plus a raw UTC Date. Every bean field starts as a default-constructed bean, so
 * getters return non-null pairs until a setter is handed null. Setters and getters pass bean
 * references straight through without copying, so a caller that mutates a returned bean changes
 * this record. setUtcDateTimestamp is the only method with logic: it copies the Date and rebuilds
 * utcDateTime from it, keeping the two consistent when the time is set through it.
 */
package com.rsa.authmgr.activitymonitor.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/* Data transfer class to record Activity Monitor Log Objects.
 */
public class ActivityRecordDTO implements Serializable {

    /**
     * Fixed stream identifier; changing it makes previously serialized records fail to deserialize
     * into this class.
     */
    private static final long serialVersionUID = 3827173313345818032L;

    /**
     * Pattern for the utcDateTime text: four-digit year, month, day, then 24-hour time down to
     * milliseconds.
     */
    private static final String ACTIVITY_MONITOR_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Filled only through setters; setUtcDateTimestamp overwrites utcDateTime with a freshly built
     * bean, replacing whatever was set before.
     */
    private LabelValueBean localDateTime = new LabelValueBean();
    private LabelValueBean utcDateTime = new LabelValueBean();
    /**
     * The only field with no default: it stays null until setUtcDateTimestamp is called, so
     * getUtcDateTimestamp can return null.
     */
    private Date utcDateTimestamp;

    private LabelValueBean activity = new LabelValueBean();
    private LabelValueBean message = new LabelValueBean();

    // Common fields :
    private LabelValueBean instanceId = new LabelValueBean();
    /**
     * Like every bean field here, initialized to a bean holding the class-wide default label and
     * value current when this record is constructed, so it is not always an empty pair.
     */
    private LabelValueBean serverNodeIp = new LabelValueBean();
    private LabelValueBean guid = new LabelValueBean();
    private LabelValueBean batchId = new LabelValueBean();
    private LabelValueBean sessionId = new LabelValueBean();
    private LabelValueBean adminId = new LabelValueBean();
    private LabelValueBean adminGuid = new LabelValueBean();
    private LabelValueBean actorGuid = new LabelValueBean();
    private LabelValueBean agentGuid = new LabelValueBean();
    private LabelValueBean adminFName = new LabelValueBean();
    private LabelValueBean adminLName = new LabelValueBean();
    private LabelValueBean actorFName = new LabelValueBean();
    private LabelValueBean actorLName = new LabelValueBean();
    private LabelValueBean actorIdSrcName = new LabelValueBean();
    private LabelValueBean actorSecDomName = new LabelValueBean();
    private LabelValueBean agentSecDomName = new LabelValueBean();
    private LabelValueBean authMethodName = new LabelValueBean();
    private LabelValueBean policyExpr = new LabelValueBean();
    private LabelValueBean componentKey = new LabelValueBean();
    private LabelValueBean cause = new LabelValueBean();
    private LabelValueBean adminIdSrcName = new LabelValueBean();
    private LabelValueBean adminSecDomName = new LabelValueBean();
    private LabelValueBean realmName = new LabelValueBean();
    private LabelValueBean instanceName = new LabelValueBean();
    private LabelValueBean actionKey = new LabelValueBean();

    // Extra Fields -------------
    private LabelValueBean logLevel = new LabelValueBean();

    private LabelValueBean userId = new LabelValueBean();
    private LabelValueBean actorId = new LabelValueBean();
    private LabelValueBean token = new LabelValueBean();
    private LabelValueBean clientIp = new LabelValueBean();
    private LabelValueBean clientIpV6 = new LabelValueBean();
    private LabelValueBean userGroupName = new LabelValueBean();
    private LabelValueBean agentName = new LabelValueBean();
    private LabelValueBean agentType = new LabelValueBean();
    private LabelValueBean agentIp = new LabelValueBean();

    /**
     * Starts as a one-slot array whose single element is null, so getKeyValue()[0] yields null
     * rather than a default bean until the array or its slot is replaced.
     */
    private LabelValueBean keyValue [] = new LabelValueBean [1];
    /**
     * Held as a string pair; this class never checks its value against any set of result codes.
     */
    private LabelValueBean actionResult = new LabelValueBean();
    private LabelValueBean resultKey = new LabelValueBean();
    private LabelValueBean resultMesg = new LabelValueBean();

    /**
     * Two parallel groups describe up to two objects, each with type, guid, identity source,
     * security domain and name; the guid fields are named obj1guid and obj2guid but are exposed as
     * getObj1Guid and getObj2Guid.
     */
    private LabelValueBean obj1Type = new LabelValueBean();
    private LabelValueBean obj1guid = new LabelValueBean();
    private LabelValueBean obj1IdSrcName = new LabelValueBean();
    private LabelValueBean obj1SecDomName = new LabelValueBean();
    private LabelValueBean obj1Name = new LabelValueBean();

    private LabelValueBean obj2Type = new LabelValueBean();
    private LabelValueBean obj2guid = new LabelValueBean();
    private LabelValueBean obj2IdSrcName = new LabelValueBean();
    private LabelValueBean obj2SecDomName = new LabelValueBean();
    private LabelValueBean obj2Name = new LabelValueBean();

    // Generic param fields
    private LabelValueBean arg1 = new LabelValueBean();
    /**
     * Ten positional arguments, with moreArgs holding anything beyond them as one pair; the class
     * never splits or joins them.
     */
    private LabelValueBean arg2 = new LabelValueBean();
    private LabelValueBean arg3 = new LabelValueBean();
    private LabelValueBean arg4 = new LabelValueBean();
    private LabelValueBean arg5 = new LabelValueBean();
    private LabelValueBean arg6 = new LabelValueBean();
    private LabelValueBean arg7 = new LabelValueBean();
    private LabelValueBean arg8 = new LabelValueBean();
    private LabelValueBean arg9 = new LabelValueBean();
    private LabelValueBean arg10 = new LabelValueBean();
    private LabelValueBean moreArgs = new LabelValueBean();

    /**
     * Adds nothing beyond super(); all defaults come from the field initializers, which run right
     * after the superclass constructor.
     */
    public ActivityRecordDTO()
     {
        super();
     }

    /**
     * Static accessor, so the serial identifier can be read without an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public LabelValueBean getActionKey() {
        return actionKey;
    }

    /**
     * Stores the reference as given; passing null is allowed and makes getActionKey return null,
     * so callers that read the label or value must expect that.
     */
    public void setActionKey(LabelValueBean actKey) {
        this.actionKey = actKey;
    }

    public LabelValueBean getActionResult() {
        return actionResult;
    }

    /**
     * Same pass-through rule: the caller's bean becomes shared with this record, so later setValue
     * calls on it show up here.
     */
    public void setActionResult(LabelValueBean actResult) {
        this.actionResult = actResult;
    }

    public LabelValueBean getActivity() {
        return activity;
    }

    public void setActivity(LabelValueBean actvty) {
        this.activity = actvty;
    }

    public LabelValueBean getBatchId() {
        return batchId;
    }

    public void setBatchId(LabelValueBean bId) {
        this.batchId = bId;
    }

    /**
     * @return the sessionId
     */
    public LabelValueBean getSessionId() {
        return sessionId;
    }

    /**
     * @param sId the sessionId to set
     */
    public void setSessionId(LabelValueBean sId) {
        this.sessionId = sId;
    }

    public LabelValueBean getAdminId() {
        return adminId;
    }

    /**
     * The parameter shadows the field, so this. is required; without it the parameter would be
     * assigned to itself and the field would stay unchanged.
     */
    public void setAdminId(LabelValueBean adminId) {
        this.adminId = adminId;
    }

    public LabelValueBean getAdminGuid() {
        return adminGuid;
    }

    public void setAdminGuid(LabelValueBean adminGuid) {
        this.adminGuid = adminGuid;
    }

    public LabelValueBean getActorGuid() {
        return actorGuid;
    }

    public void setActorGuid(LabelValueBean actorGuid) {
        this.actorGuid = actorGuid;
    }

    public LabelValueBean getAgentGuid() {
        return agentGuid;
    }

    public void setAgentGuid(LabelValueBean agentGuid) {
        this.agentGuid = agentGuid;
    }

    public LabelValueBean getAdminFName() {
        return adminFName;
    }

    public void setAdminFName(LabelValueBean adminFName) {
        this.adminFName = adminFName;
    }

    public LabelValueBean getAdminLName() {
        return adminLName;
    }

    public void setAdminLName(LabelValueBean adminLName) {
        this.adminLName = adminLName;
    }

    public LabelValueBean getActorFName() {
        return actorFName;
    }

    public void setActorFName(LabelValueBean aFName) {
        this.actorFName = aFName;
    }

    public LabelValueBean getActorLName() {
        return actorLName;
    }

    public void setActorLName(LabelValueBean aLName) {
        this.actorLName = aLName;
    }

    public LabelValueBean getActorIdSrcName() {
        return actorIdSrcName;
    }

    public void setActorIdSrcName(LabelValueBean aIdSrcName) {
        this.actorIdSrcName = aIdSrcName;
    }

    public LabelValueBean getActorSecDomName() {
        return actorSecDomName;
    }

    public void setActorSecDomName(LabelValueBean aSecDomName) {
        this.actorSecDomName = aSecDomName;
    }

    public LabelValueBean getAgentSecDomName() {
        return agentSecDomName;
    }

    public void setAgentSecDomName(LabelValueBean agSecDomName) {
        this.agentSecDomName = agSecDomName;
    }

    public LabelValueBean getAuthMethodName() {
        return authMethodName;
    }

    public void setAuthMethodName(LabelValueBean authMethodName) {
        this.authMethodName = authMethodName;
    }

    public LabelValueBean getPolicyExpr() {
        return policyExpr;
    }

    public void setPolicyExpr(LabelValueBean policyExpr) {
        this.policyExpr = policyExpr;
    }

    public LabelValueBean getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(LabelValueBean componentKey) {
        this.componentKey = componentKey;
    }

    public LabelValueBean getCause() {
        return cause;
    }

    public void setCause(LabelValueBean cause) {
        this.cause = cause;
    }

    public LabelValueBean getAdminIdSrcName() {
        return adminIdSrcName;
    }

    public void setAdminIdSrcName(LabelValueBean adminIdSrcName) {
        this.adminIdSrcName = adminIdSrcName;
    }

    public LabelValueBean getAdminSecDomName() {
        return adminSecDomName;
    }

    public void setAdminSecDomName(LabelValueBean adminSecDomName) {
        this.adminSecDomName = adminSecDomName;
    }

    /**
     * rName is also the parameter name in setInstanceName; each setter writes only its own field.
     */
    public void setRealmName(LabelValueBean rName) {
        this.realmName = rName;
    }

    public LabelValueBean getRealmName() {
        return this.realmName;
    }

    public void setInstanceName(LabelValueBean rName) {
        this.instanceName = rName;
    }

    public LabelValueBean getInstanceName() {
        return this.instanceName;
    }

    public LabelValueBean getAgentName() {
        return agentName;
    }

    public void setAgentName(LabelValueBean agentName) {
        this.agentName = agentName;
    }

    public LabelValueBean getAgentType() {
        return agentType;
    }

    public void setAgentType(LabelValueBean agentType) {
        this.agentType = agentType;
    }

    public LabelValueBean getAgentIp() {
        return agentIp;
    }

    public void setAgentIp(LabelValueBean agentIp) {
        this.agentIp = agentIp;
    }

    public LabelValueBean getGuid() {
        return guid;
    }

    public void setGuid(LabelValueBean guid) {
        this.guid = guid;
    }

    public LabelValueBean getClientIp() {
        return clientIp;
    }

    /**
     * clientIp and clientIpV6 are independent pairs; setting one leaves the other at whatever it
     * held.
     */
    public void setClientIp(LabelValueBean clIp) {
        this.clientIp = clIp;
    }

    public LabelValueBean getClientIpV6() {
        return clientIpV6;
    }

    public void setClientIpV6(LabelValueBean clientIpV6) {
        this.clientIpV6 = clientIpV6;
    }

    public LabelValueBean getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(LabelValueBean instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * Returns the live array, so writes into its slots change this record's keyValue.
     */
    public LabelValueBean[] getKeyValue() {
        return keyValue;
    }

    /**
     * Keeps the caller's array at any length, including zero or null, so readers that index slot 0
     * must check it first.
     */
    public void setKeyValue(LabelValueBean[] keyValue) {
        this.keyValue = keyValue;
    }

    public LabelValueBean getLocalDateTime() {
        return localDateTime;
    }

    public void setLocalDateTime(LabelValueBean localDateTime) {
        this.localDateTime = localDateTime;
    }

    public LabelValueBean getLogLevel() {
        return logLevel;
    }

    /**
     * The level is kept as a string pair; no ordering or validation applies to it.
     */
    public void setLogLevel(LabelValueBean logLevel) {
        this.logLevel = logLevel;
    }

    public LabelValueBean getMessage() {
        return message;
    }

    public void setMessage(LabelValueBean message) {
        this.message = message;
    }

    public LabelValueBean getResultKey() {
        return resultKey;
    }

    public void setResultKey(LabelValueBean resultKey) {
        this.resultKey = resultKey;
    }

    public LabelValueBean getResultMesg() {
        return resultMesg;
    }

    public void setResultMesg(LabelValueBean resultMesg) {
        this.resultMesg = resultMesg;
    }

    public LabelValueBean getToken() {
        return token;
    }

    public void setToken(LabelValueBean token) {
        this.token = token;
    }

    public LabelValueBean getUserGroupName() {
        return userGroupName;
    }

    public void setUserGroupName(LabelValueBean userGroupName) {
        this.userGroupName = userGroupName;
    }

    public LabelValueBean getUserId() {
        return userId;
    }

    /**
     * Stores uId unchanged; userId and actorId are separate fields and setting one never changes
     * the other.
     */
    public void setUserId(LabelValueBean uId) {
        this.userId = uId;
    }

    public LabelValueBean getActorId() {
        return actorId;
    }

    public void setActorId(LabelValueBean aId) {
        this.actorId = aId;
    }

    public LabelValueBean getUtcDateTime() {
        return utcDateTime;
    }

    /**
     * Sets the text pair directly without touching utcDateTimestamp, so after this call the two
     * can differ until setUtcDateTimestamp is called again.
     */
    public void setUtcDateTime(LabelValueBean utcDateTime) {
        this.utcDateTime = utcDateTime;
    }

    /**
     * Returns the stored Date itself; mutating it changes utcDateTimestamp but not the utcDateTime
     * text that was already formatted.
     */
    public Date getUtcDateTimestamp() {
        return utcDateTimestamp;
    }

    public void setUtcDateTimestamp(Date utcDateTimestamp) {
        // Copies the instant into a new Date so later changes to the caller's object do not leak
        // in; a null argument throws NullPointerException here, before either field is touched.
        this.utcDateTimestamp =  new Date(utcDateTimestamp.getTime());
        // A new formatter on each call, because SimpleDateFormat keeps mutable state and is not
        // thread-safe to share; no time zone is set, so it formats in the JVM default zone.
        SimpleDateFormat sdf = new SimpleDateFormat(ACTIVITY_MONITOR_DATE_FORMAT);
        // Formats the copy, not the argument, so the text matches the stored timestamp; the
        // formatted text is never empty, so the bean keeps it rather than the default value, and
        // an instant 5 ms past a whole second renders its fraction as .005.
        setUtcDateTime(new LabelValueBean("UTC_LOG_TIME", sdf.format(this.utcDateTimestamp)));
    }

    public LabelValueBean getServerNodeIp() {
        return serverNodeIp;
    }

    public void setServerNodeIp(LabelValueBean serverNodeIp) {
        this.serverNodeIp = serverNodeIp;
    }

    /**
     * @return the arg1
     */
    public LabelValueBean getArg1() {
        return arg1;
    }

    /**
     * @param arg1 the argument1 to set
     */
    public void setArg1(LabelValueBean arg1) {
        this.arg1 = arg1;
    }

    /**
     * @return the arg10
     */
    public LabelValueBean getArg10() {
        return arg10;
    }

    /**
     * @param arg10 the argument10 to set
     */
    public void setArg10(LabelValueBean arg10) {
        this.arg10 = arg10;
    }

    /**
     * @return more arguments
     */
    public LabelValueBean getMoreArgs() {
        return moreArgs;
    }

    /**
     * @param moreArgs any other arguments not part of arg1 - 10
     */
    public void setMoreArgs(LabelValueBean moreArgs) {
        this.moreArgs = moreArgs;
    }

    /**
     * @return the arg2
     */
    public LabelValueBean getArg2() {
        return arg2;
    }

    /**
     * @param arg2 the argument2 to set
     */
    public void setArg2(LabelValueBean arg2) {
        this.arg2 = arg2;
    }

    /**
     * @return the arg3
     */
    public LabelValueBean getArg3() {
        return arg3;
    }

    /**
     * @param arg3 the argument3 to set
     */
    public void setArg3(LabelValueBean arg3) {
        this.arg3 = arg3;
    }

    /**
     * @return the arg4
     */
    public LabelValueBean getArg4() {
        return arg4;
    }

    /**
     * @param arg4 the argument4 to set
     */
    public void setArg4(LabelValueBean arg4) {
        this.arg4 = arg4;
    }

    /**
     * @return the arg5
     */
    public LabelValueBean getArg5() {
        return arg5;
    }

    /**
     * @param arg5 the argument5 to set
     */
    public void setArg5(LabelValueBean arg5) {
        this.arg5 = arg5;
    }

    /**
     * @return the arg6
     */
    public LabelValueBean getArg6() {
        return arg6;
    }

    /**
     * @param arg6 the argument6 to set
     */
    public void setArg6(LabelValueBean arg6) {
        this.arg6 = arg6;
    }

    /**
     * @return the arg7
     */
    public LabelValueBean getArg7() {
        return arg7;
    }

    /**
     * @param arg7 the argument7 to set
     */
    public void setArg7(LabelValueBean arg7) {
        this.arg7 = arg7;
    }

    /**
     * @return the arg8
     */
    public LabelValueBean getArg8() {
        return arg8;
    }

    /**
     * @param arg8 the argument8 to set
     */
    public void setArg8(LabelValueBean arg8) {
        this.arg8 = arg8;
    }

    /**
     * @return the arg9
     */
    public LabelValueBean getArg9() {
        return arg9;
    }

    /**
     * @param arg9 the argument9 to set
     */
    public void setArg9(LabelValueBean arg9) {
        this.arg9 = arg9;
    }

    public LabelValueBean getObj1Guid() {
        return obj1guid;
    }

    public void setObj1Guid(LabelValueBean obj1guid) {
        this.obj1guid = obj1guid;
    }

    public LabelValueBean getObj1IdSrcName() {
        return obj1IdSrcName;
    }

    public void setObj1IdSrcName(LabelValueBean obj1IdSrcName) {
        this.obj1IdSrcName = obj1IdSrcName;
    }

    public LabelValueBean getObj1Name() {
        return obj1Name;
    }

    public void setObj1Name(LabelValueBean obj1Name) {
        this.obj1Name = obj1Name;
    }

    public LabelValueBean getObj1SecDomName() {
        return obj1SecDomName;
    }

    public void setObj1SecDomName(LabelValueBean obj1SecDomName) {
        this.obj1SecDomName = obj1SecDomName;
    }

    public LabelValueBean getObj1Type() {
        return obj1Type;
    }

    public void setObj1Type(LabelValueBean obj1Type) {
        this.obj1Type = obj1Type;
    }

    public LabelValueBean getObj2Guid() {
        return obj2guid;
    }

    public void setObj2Guid(LabelValueBean obj2guid) {
        this.obj2guid = obj2guid;
    }

    public LabelValueBean getObj2IdSrcName() {
        return obj2IdSrcName;
    }

    public void setObj2IdSrcName(LabelValueBean obj2IdSrcName) {
        this.obj2IdSrcName = obj2IdSrcName;
    }

    public LabelValueBean getObj2Name() {
        return obj2Name;
    }

    public void setObj2Name(LabelValueBean obj2Name) {
        this.obj2Name = obj2Name;
    }

    public LabelValueBean getObj2SecDomName() {
        return obj2SecDomName;
    }

    public void setObj2SecDomName(LabelValueBean obj2SecDomName) {
        this.obj2SecDomName = obj2SecDomName;
    }

    public LabelValueBean getObj2Type() {
        return obj2Type;
    }

    /**
     * Like the other setters it does no validation, so a record may carry obj2Type without any
     * obj2 name or guid.
     */
    public void setObj2Type(LabelValueBean obj2Type) {
        this.obj2Type = obj2Type;
    }
}
