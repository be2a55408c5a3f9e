// Stand-in for the channel SDK's listener GameInforListen (a sign-in and billing service, not rebuilt).
package com.supersdk.common.listen;

public interface GameInforListen {
    void game_info_success(String game_info_success);
    void game_info_defeat(String game_info_defeat);
    void defeat(String defeat);
}
