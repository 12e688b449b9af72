// 替身（stand-in）：PK 游戏 SDK 的角色上报信息，字段公开以便查看
package com.selrivik.pksuper.protocol.request;

import lombok.Setter;

@Setter
public class PKReportRoleInfo {
    public String role_id, role_name, role_level, zone_id, zone_name, balance, vip, party_name, attach;
}
