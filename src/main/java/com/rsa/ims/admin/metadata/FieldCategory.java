package com.rsa.ims.admin.metadata;

/**
 * Tells readers and writers which fields they handle. IDS fields are read-only. RUN_TIME fields
 * are not in the schema and are used only as values.
 */
public enum FieldCategory
{
    IMS /* For Reader/Writer */,
    IDS /* For Readers */,
    IMS_EX /* For Readers/Writers */,
    EXTERNAL /* For IMS Schema fields used for ENROLL, SEARCH, IMS/IDS mapping and Identity attribute values */,
    RUN_TIME; /* For Non-Schema field used as VALUES only */
}
