// Stand-in for the channel SDK's listener LoginListen (a sign-in and billing service, not rebuilt).
package com.supersdk.common.listen;

public interface LoginListen {
    void login_success(String login_success);
    void login_defeat(String login_defeat);
    void defeat(String defeat);
}
