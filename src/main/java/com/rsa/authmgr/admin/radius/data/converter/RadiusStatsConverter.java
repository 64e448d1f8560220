package com.rsa.authmgr.admin.radius.data.converter;

import com.rsa.authmgr.admin.radius.data.RadiusAcctStatsDTO;
import com.rsa.authmgr.admin.radius.data.RadiusAuthStatsDTO;
import com.rsa.authmgr.admin.radius.data.RadiusClientStatsDTO;
import com.rsa.authmgr.admin.radius.data.RadiusServerStatsDTO;
import com.rsa.authmgr.internal.radius.jaxb.statistics.radiusclients.RadiusClient;
import com.rsa.authmgr.internal.radius.jaxb.statistics.system.Accounting;
import com.rsa.authmgr.internal.radius.jaxb.statistics.system.Authentication;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to handle conversion of RADIUS server and client statistics business objects to a DTO objects.
 */
public final class RadiusStatsConverter {

    /** Prevent creation of utility class. */
    private RadiusStatsConverter() {
        // do not create
    }

    /**
     * Convert one instance biz object to one instance DTO object.
     * 
     * @param p_client the client entity.
     * 
     * @return the DTO object.
     */
    public static RadiusClientStatsDTO convertToClientStatsDTO(final RadiusClient p_client) {
        // A null client yields a DTO with default field values instead of null.
        RadiusClientStatsDTO dto = new RadiusClientStatsDTO();
        if (p_client != null) {
            // Each counter is unboxed with longValue(). Any counter missing from the source object
            // (null) throws NullPointerException and aborts the whole conversion.
            dto.setAccountingAcknowledgementsSent(p_client.getAccountingAcknowledgementsSent().longValue());
            dto.setAccountingDuplicatesReceived(p_client.getAccountingDuplicatesReceived().longValue());
            dto.setAccountingInterimsReceived(p_client.getAccountingInterimsReceived().longValue());
            dto.setAccountingOffsReceived(p_client.getAccountingOffsReceived().longValue());
            dto.setAccountingOnsReceived(p_client.getAccountingOnsReceived().longValue());
            dto.setAccountingPacketsDropped(p_client.getAccountingPacketsDropped().longValue());
            dto.setAccountingRequestsBadAuthenticatorDiscarded(p_client
                    .getAccountingRequestsBadAuthenticatorDiscarded().longValue());
            dto.setAccountingRequestsInvalidRequestTypeDiscarded(p_client
                    .getAccountingRequestsInvalidRequestTypeDiscarded().longValue());
            dto.setAccountingRequestsMalformedDiscarded(p_client.getAccountingRequestsMalformedDiscarded()
                    .longValue());
            dto.setAccountingRequestsNotRecorded(p_client.getAccountingRequestsNotRecorded().longValue());
            dto.setAccountingRequestsReceived(p_client.getAccountingRequestsReceived().longValue());
            dto.setAccountingStartsReceived(p_client.getAccountingStartsReceived().longValue());
            dto.setAccountingStopsReceived(p_client.getAccountingStopsReceived().longValue());
            dto.setAuthenticationAcceptsSent(p_client.getAuthenticationAcceptsSent().longValue());
            dto.setAuthenticationChallengesSent(p_client.getAuthenticationChallengesSent().longValue());
            dto.setAuthenticationPacketsDropped(p_client.getAuthenticationPacketsDropped().longValue());
            dto.setAuthenticationRejectsSent(p_client.getAuthenticationRejectsSent().longValue());
            dto.setAuthenticationRequestsBadAuthenticatorsDiscarded(p_client
                    .getAuthenticationRequestsBadAuthenticatorsDiscarded().longValue());
            dto.setAuthenticationRequestsDuplicatesReceived(p_client.getAuthenticationRequestsDuplicatesReceived()
                    .longValue());
            dto.setAuthenticationRequestsInvalidRequestTypesDiscarded(p_client
                    .getAuthenticationRequestsInvalidRequestTypesDiscarded().longValue());
            dto.setAuthenticationRequestsMalformedDiscarded(p_client.getAuthenticationRequestsMalformedDiscarded()
                    .longValue());
            dto.setAuthenticationRequestsReceived(p_client.getAuthenticationRequestsReceived().longValue());
            // The ID is the only field copied without a numeric conversion.
            dto.setId(p_client.getId());
        } //End of if
        return dto;
    }

    /**
     * Convert a List of RADIUS Client biz objects to a List of ClientStats DTOs.
     * 
     * @param p_bizDtos the list of client stats busness objects
     * 
     * @return the equivalent list of ClientStats DTOs.
     */
    public static List<RadiusClientStatsDTO> convertToRadiusClientsStatsDTOs(final List<RadiusClient> p_bizDtos) {
        // The list is presized to the input. The isEmpty check only skips the loop, so an empty
        // input still returns an empty list, never null.
        List<RadiusClientStatsDTO> dtos = new ArrayList<RadiusClientStatsDTO>(p_bizDtos.size());
        if (!p_bizDtos.isEmpty()) {
            for (RadiusClient biz : p_bizDtos) {
                // A null element in the input produces a default-valued DTO in the output, so
                // positions line up one to one with the input.
                dtos.add(convertToClientStatsDTO(biz));
            }
        } //End of if
        return dtos;
    }

    /**
     * Convert a system (RADIUS server) stats business object to a DTO object.
     * 
     * @param p_bizDto the radius system stats business object.
     * @return Equivalent DTO object.
     */
    public static RadiusServerStatsDTO convertToSysteStatsDTO(
            final com.rsa.authmgr.internal.radius.jaxb.statistics.system.System p_bizDto) {
        // A null stats object yields a DTO whose accounting and authentication stats are left
        // unset rather than being empty lists.
        RadiusServerStatsDTO dto = new RadiusServerStatsDTO();
        if (p_bizDto != null) {
            // The accounting and authentication lists must be non-null. The list converters call
            // size() on them without checking.
            dto.setAcctStats(convertToAcctDTOs(p_bizDto.getAccounting()));
            dto.setAuthStats(convertToAuthDTOs(p_bizDto.getAuthentication()));
        } //End of if
        return dto;
    }

    /**
     * Convert a List of accounting biz objects to a List of accounting DTOs.
     * 
     * @param p_bizDtos the list of accounting stats business objects
     * 
     * @return the equivalent list of accounting stats DTOs.
     */
    public static List<RadiusAcctStatsDTO> convertToAcctDTOs(final List<Accounting> p_bizDtos) {
        // The input list must be non-null. A null list throws NullPointerException on size(),
        // whereas a null element converts to a default DTO.
        List<RadiusAcctStatsDTO> dtos = new ArrayList<RadiusAcctStatsDTO>(p_bizDtos.size());
        for (Accounting biz : p_bizDtos) {
            dtos.add(convertToAcctDTO(biz));
        }
        return dtos;
    }

    /**
     * Convert a single accounting biz objects to single accounting DTO.
     * 
     * @param p_bizDto the accounting stats business objects
     * 
     * @return the equivalent accounting stats DTOs.
     */
    public static RadiusAcctStatsDTO convertToAcctDTO(final Accounting p_bizDto) {
        // A null accounting entry gives a DTO with default values.
        RadiusAcctStatsDTO dto = new RadiusAcctStatsDTO();
        if (p_bizDto != null) {
            // Every counter must be present. A null wrapper value throws NullPointerException when
            // longValue() unboxes it.
            dto.setDroppedPackets(p_bizDto.getDroppedPackets().longValue());
            dto.setInsufficientResources(p_bizDto.getInsufficientResources().longValue());
            dto.setInterimRequests(p_bizDto.getInterimRequests().longValue());
            dto.setInvalidClients(p_bizDto.getInvalidClients().longValue());
            dto.setInvalidRequests(p_bizDto.getInvalidRequests().longValue());
            dto.setInvalidSharedSecretRequests(p_bizDto.getInvalidSharedSecretRequests().longValue());
            dto.setProxyFailures(p_bizDto.getProxyFailures().longValue());
            dto.setRetries(p_bizDto.getRetries().longValue());
            dto.setRetryPackets(p_bizDto.getRetryPackets().longValue());
            // The average, current and peak values are all narrowed to long by longValue(). If the
            // source type holds fractions, they are truncated toward zero; for example, 2.9
            // becomes 2.
            dto.setStartsAverage(p_bizDto.getStartsAverage().longValue());
            dto.setStartsCurrent(p_bizDto.getStartsCurrent().longValue());
            dto.setStartsPeak(p_bizDto.getStartsPeak().longValue());
            dto.setStopsAverage(p_bizDto.getStopsAverage().longValue());
            dto.setStopsCurrent(p_bizDto.getStopsCurrent().longValue());
            dto.setStopsPeak(p_bizDto.getStopsPeak().longValue());
            dto.setTransactionOffs(p_bizDto.getTransactionOffs().longValue());
            dto.setTransactionOns(p_bizDto.getTransactionOns().longValue());
            dto.setTransactionStarts(p_bizDto.getTransactionStarts().longValue());
            dto.setTransactionStops(p_bizDto.getTransactionStops().longValue());
        } //End of if
        return dto;
    }

    /**
     * Convert a List of authentication biz objects to a List of authentication DTOs.
     * 
     * @param p_bizDtos the list of auth stats business objects
     * 
     * @return the equivalent list of auth stats DTOs.
     */
    public static List<RadiusAuthStatsDTO> convertToAuthDTOs(final List<Authentication> p_bizDtos) {
        // The input list must be non-null, and output order follows input order.
        List<RadiusAuthStatsDTO> dtos = new ArrayList<RadiusAuthStatsDTO>(p_bizDtos.size());
        for (Authentication biz : p_bizDtos) {
            dtos.add(convertToAuthDTO(biz));
        }
        return dtos;
    }

    /**
     * Convert a single authentication biz object to single authentication DTO object.
     * 
     * @param p_bizDto the authentication stats business object.
     * @return the equivalent auth stats DTO objects.
     */
    public static RadiusAuthStatsDTO convertToAuthDTO(final Authentication p_bizDto) {
        // A null authentication entry gives a DTO with default values.
        RadiusAuthStatsDTO dto = new RadiusAuthStatsDTO();
        if (p_bizDto != null) {
            // As with accounting, the averages are truncated by longValue(), and any null counter
            // throws NullPointerException.
            dto.setAcceptsAverage(p_bizDto.getAcceptsAverage().longValue());
            dto.setAcceptsCurrent(p_bizDto.getAcceptsCurrent().longValue());
            dto.setAcceptsPeak(p_bizDto.getAcceptsPeak().longValue());
            dto.setBadProxyRequests(p_bizDto.getBadProxyRequests().longValue());
            dto.setChallengesSent(p_bizDto.getChallengesSent().longValue());
            dto.setCheckListFailureRequests(p_bizDto.getCheckListFailureRequests().longValue());
            dto.setInsufficientResourcesRequests(p_bizDto.getInsufficientResourcesRequests().longValue());
            dto.setInvalidRequests(p_bizDto.getInvalidRequests().longValue());
            dto.setProxyFailuresReceived(p_bizDto.getProxyFailuresReceived().longValue());
            dto.setRejectsAverage(p_bizDto.getRejectsAverage().longValue());
            dto.setRejectsCurrent(p_bizDto.getRejectsCurrent().longValue());
            dto.setRejectsPeak(p_bizDto.getRejectsPeak().longValue());
            dto.setRetriesSent(p_bizDto.getRetriesSent().longValue());
            dto.setRetryPacketsSent(p_bizDto.getRetryPacketsSent().longValue());
            dto.setSilentlyDiscardedRequests(p_bizDto.getSilentlyDiscardedRequests().longValue());
            dto.setTotalAccepts(p_bizDto.getTotalAccepts().longValue());
            dto.setTotalRejects(p_bizDto.getTotalRejects().longValue());
            dto.setTotalRequestsReceived(p_bizDto.getTotalRequestsReceived().longValue());
            dto.setUnknownUserOrBadPasswordRequests(p_bizDto.getUnknownUserOrBadPasswordRequests().longValue());
        } //End of if
        return dto;
    }

}
