/*
 * Empty interface with no members, usable only as a type marker.
 */
package com.basic.switchapp;

public interface SwitchHelperOptions {
}
