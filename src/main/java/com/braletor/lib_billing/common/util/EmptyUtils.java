/*
 * Tests only for null; an empty string or collection still counts as present.
 */
package com.braletor.lib_billing.common.util;

public class EmptyUtils {

    /**
     * @return true when the object is null
     */
    public static boolean checkObject(Object object) {
        return object == null;
    }
}
