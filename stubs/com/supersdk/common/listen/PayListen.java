// Stand-in for the channel SDK's listener PayListen (a sign-in and billing service, not rebuilt).
package com.supersdk.common.listen;

public interface PayListen {
    void pay_success(String pay_success);
    void pay_defeat(String pay_defeat);
    void defeat(String defeat);
}
