/*
 * Holds the QQ app id as one public constant for other code.
 */
package com.zalrilio.testbank.third.model;

public class QQModel {

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
