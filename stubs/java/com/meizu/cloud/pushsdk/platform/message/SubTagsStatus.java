// Stand-in for the Meizu tag subscription status.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
