// Stand-in for the outside library com.google.firebase:firebase-messaging, written here because no registry
// serves a version that fits beside support 28. A push message: only its sender.
package com.google.firebase.messaging;

public class RemoteMessage {

    private final String from;

    public RemoteMessage(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
