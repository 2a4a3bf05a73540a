// Stand-in for HMS Push (vendor push service host, not served by any registry): written from the app's calls,
// which only pass the message through.
package com.huawei.hms.push;

public class RemoteMessage {
}
