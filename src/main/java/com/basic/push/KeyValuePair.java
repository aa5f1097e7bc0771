/*
 * Mutable pair of public string fields, both starting as empty strings.
 */
package com.basic.push;

public class KeyValuePair {
    public String key = "";
    public String value = "";
}
