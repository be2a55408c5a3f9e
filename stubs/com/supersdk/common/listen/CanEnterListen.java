// Stand-in for the channel SDK's listener CanEnterListen (a sign-in and billing service, not rebuilt).
package com.supersdk.common.listen;

public interface CanEnterListen {
    void canEnterListen(boolean canEnter);
}
