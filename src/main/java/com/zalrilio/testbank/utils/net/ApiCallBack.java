/*
 * Declares an empty interface, so an implementer has no methods to provide.
 */
package com.zalrilio.testbank.utils.net;

public interface ApiCallBack {
}
