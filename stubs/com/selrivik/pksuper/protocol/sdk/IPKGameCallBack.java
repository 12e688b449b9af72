// 替身（stand-in）：PK 游戏 SDK 的回调接口，只有渠道实现的成员。
package com.selrivik.pksuper.protocol.sdk;

import com.selrivik.pksuper.protocol.response.PkUserInfo;

public interface IPKGameCallBack {

    void onInitState(int type, String info);

    void LoginState(int type, PkUserInfo data);

    void onPayState(int type);

    void onLogout(int type);
}
