// Stand-in for Firebase Instance ID's result (com.google.firebase.iid.InstanceIdResult).
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
