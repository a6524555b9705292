/*
 * Declares an enum of five constants spelled in lowerCamelCase.
 */
package cq.applicationclusters.sessionshare.util;

public enum Method {
    /**
     * Because valueOf is case-sensitive, a lookup must match this exact spelling.
     */
    getAttribute, getAttributeNames, invalidate, removeAttribute, setAttribute;
}
