// 替身（stand-in）：PK 游戏 SDK 登录返回的用户
package com.selrivik.pksuper.protocol.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class PkUserInfo {
    private String publish_user_id, cp_user_token;
}
