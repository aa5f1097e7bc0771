// Stand-in for the vivo push notification message.
package com.vivo.push.model;

/**
 * Empty: none of the vivo message's fields or getters.
 */
public class UPSNotificationMessage {
}
