// Stand-in for Firebase's InstanceIdResult (not the real library).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
