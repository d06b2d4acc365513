// Stand-in for a Firebase Cloud Messaging message (its server is not reachable here).
package com.google.firebase.messaging;

public class RemoteMessage {
}
