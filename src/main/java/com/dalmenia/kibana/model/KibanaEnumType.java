/*
 * Holds KibanaAPIRequestType, whose only value is geoComply.
 */
package com.dalmenia.kibana.model;

public class KibanaEnumType {

    public enum KibanaAPIRequestType {
        geoComply
    }
}
