// Stand-in for the channel SDK's listener LogoutListen (a sign-in and billing service, not rebuilt).
package com.supersdk.common.listen;

public interface LogoutListen {
    void logout_success(String logout_success);
    void logout_defeat(String logout_defeat);
    void defeat(String defeat);
}
