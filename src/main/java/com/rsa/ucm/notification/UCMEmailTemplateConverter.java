package com.rsa.ucm.notification;

import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

/**
 * This class will contain utility method to convert Business DTO to SPI DTO and vice versa.
 * 
 * 
 */
public class UCMEmailTemplateConverter {

    /**
     * convert UCMEmailTemplateDTO object to UCMEmailTemplate object
     * 
     * @param bizDTO ucm email template object
     * @return UCMEmailTemplate
     */

    public static UCMEmailTemplate convert(UCMEmailTemplateDTO bizDTO) {

        // A null DTO maps to null rather than an empty template, so callers must check the result.
        if (bizDTO == null) {
            return null;
        }
        // Every field is copied one by one; a field added to both DTOs must be added here and in
        // the reverse convert, or it is silently dropped.
        UCMEmailTemplate out = new UCMEmailTemplate();
        out.setBody(bizDTO.getBody());
        out.setCc(bizDTO.getCc());

        out.setSubject(bizDTO.getSubject());
        out.setTemplateID(bizDTO.getTemplateID());
        out.setTemplateName(bizDTO.getTemplateName());
        out.setTo(bizDTO.getTo());

        out.setTabID(bizDTO.getTabID());
        out.setPolicyId(bizDTO.getPolicyId());
        return out;
    }

    /**
     * convert UCMEmailTemplateDTO[] object to UCMEmailTemplate[] object
     * 
     * @param emailTemplates ucm email template array
     * @return UCMEmailTemplate[]
     */
    public static UCMEmailTemplate[] convert(UCMEmailTemplateDTO[] emailTemplates) {

        if (emailTemplates == null) {
            return null;
        }
        // The output has the same length and order as the input, and null elements stay null
        // through the single-object convert.
        UCMEmailTemplate[] out = new UCMEmailTemplate[emailTemplates.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = convert(emailTemplates[i]);
        }
        return out;
    }

    /**
     * convert UCMEmailTemplate object to UCMEmailTemplateDTO object
     * 
     * @param bizDTO ucm email template object
     * @return com.rsa.ucm.notification.data.UCMEmailTemplateDTO
     */

    public static UCMEmailTemplateDTO convert(UCMEmailTemplate bizDTO) {

        if (bizDTO == null) {
            return null;
        }
        UCMEmailTemplateDTO out = new UCMEmailTemplateDTO();
        out.setBody(bizDTO.getBody());
        out.setCc(bizDTO.getCc());

        out.setSubject(bizDTO.getSubject());
        out.setTemplateID(bizDTO.getTemplateID());
        out.setTemplateName(bizDTO.getTemplateName());
        out.setTabID(bizDTO.getTabID());
        out.setTo(bizDTO.getTo());
        out.setPolicyId(bizDTO.getPolicyId());
        return out;
    }

    /**
     * convert UCMEmailTemplate[] object to UCMEmailTemplateDTO[] object
     * 
     * @param emailTemplates com.rsa.ucm.internal.notification.data.UCMEmailTemplate array
     * @return com.rsa.ucm.notification.data.UCMEmailTemplateDTO array
     */
    public static UCMEmailTemplateDTO[] convert(UCMEmailTemplate[] emailTemplates) {

        if (emailTemplates == null) {
            return null;
        }
        UCMEmailTemplateDTO[] out = new UCMEmailTemplateDTO[emailTemplates.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = convert(emailTemplates[i]);
        }
        return out;
    }

    /**
     * Sets the same policy id on every template in place and returns the same array, not a copy.
     */
    public static UCMEmailTemplateDTO[] fillPolicyIdForTemplatesObject(
            UCMEmailTemplateDTO[] emailTemplates, String guid) {

        if (emailTemplates == null) {
            return null;
        }

        // A null guid returns null instead of the untouched array, so a caller cannot tell it
        // apart from a null input.
        if (guid == null) {
            return null;
        }

        // A null element in the array throws NullPointerException here.
        for (UCMEmailTemplateDTO template : emailTemplates) {
            template.setPolicyId(guid);
        }

        return emailTemplates;

    }

}
