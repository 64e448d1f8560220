package com.rsa.authmgr.admin.testaccess.converter;

import com.rsa.authmgr.admin.servermgt.converter.DomainToCommandServerListConverter;
import com.rsa.authmgr.admin.testaccess.TestAccessInfoDto;
import com.rsa.authmgr.internal.admin.testaccess.TestAccessInfo;

/**
 * <p>Title: Converter.</p>
 * <p>Description: This class converts internal test access objects to
 * Command Objects (DTOs)</p>
 */
public final class Converter {
    /** Constant for bean name. */
    public static final String BEAN_NAME = "TestAccessConverter";

    /* server list converter */
    private DomainToCommandServerListConverter serverListConverter = null;

    /** Not read: every conversion takes the same path. */
    public static boolean contactListMode;

    /**
     * Default constructor.
     */
    private Converter() {
    }

    /**
     * This method sets server list converter.
     * @param theServerListConverter
     *            server list converter.
     */
    public void setServerListConverter(
            final DomainToCommandServerListConverter theServerListConverter) {
        this.serverListConverter = theServerListConverter;
    }

    /**
     * This method converts from <code>TestAccessInfo</code> to
     * <code>TestAccessInfoDto</code> object.
     * @param info
     *            <code>TestAccessInfo</code>.
     * @return <code>TestAccessInfoDto</code> object. Convert the attributes
     *          in <code>TestAccessInfo</code> into <code>TestAccessInfoDto</code>.
     */
    public TestAccessInfoDto convertToTestAccessInfoDto(final TestAccessInfo info) {
        TestAccessInfoDto testAccessInfoDto = new TestAccessInfoDto();
        testAccessInfoDto.setAccessGranted(info.isAccessGranted());
        testAccessInfoDto.setAgentName(info.getAgentName());
        testAccessInfoDto.setAlias(info.getAlias());
        testAccessInfoDto.setShell(info.getShell());
        String[] alternateIps = info.getAlternateIps().toArray(
                new String[0]);
        testAccessInfoDto.setAlternateIps(alternateIps);
        if (info.getContactList() == null) {
            testAccessInfoDto.setContactList(null);
        } else {
            testAccessInfoDto.setContactList(this.serverListConverter.convert(info.getContactList()));
        }
        testAccessInfoDto.setDefShell(info.getDefShell());
        testAccessInfoDto.setFirstName(info.getFirstName());
        testAccessInfoDto.setGroupName(info.getGroupName());
        testAccessInfoDto.setLastName(info.getLastName());
        testAccessInfoDto.setNumOfflineDays(info.getNumOfflineDays());
        testAccessInfoDto.setOadAllowed(info.isOadAllowed());
        testAccessInfoDto.setOeapAllowed(info.isOeapAllowed());
        testAccessInfoDto.setOeatAllowed(info.isOeatAllowed());
        testAccessInfoDto.setShell(info.getShell());
        testAccessInfoDto.setPrimaryIp(info.getPrimaryIp());
        testAccessInfoDto.setUserId(info.getUserId());
        testAccessInfoDto.setWinLoginAllowed(info.isWinLoginAllowed());
        testAccessInfoDto.setAccessHours(info.getAccessHours());
        return testAccessInfoDto;
    }
}
