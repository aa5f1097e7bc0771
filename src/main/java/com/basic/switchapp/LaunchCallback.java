/*
 * Empty marker interface passed to the AppLauncher launch methods.
 */
package com.basic.switchapp;

public interface LaunchCallback {
}
