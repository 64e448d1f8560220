/*
 * Marker type that groups the single-value XStream converters of this package under one common
 * type.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.xstream.converters;

import com.thoughtworks.xstream.converters.SingleValueConverter;

public interface CustomSingleValueConverter extends SingleValueConverter {

}
