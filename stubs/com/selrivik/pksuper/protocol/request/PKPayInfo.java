// 替身（stand-in）：PK 游戏 SDK 的支付信息，字段公开以便查看
package com.selrivik.pksuper.protocol.request;

import lombok.Setter;

@Setter
public class PKPayInfo {
    public float amount;
    public int role_level;
    public String role_id, attach, role_name, product_id, product_name, cp_order_sn, zone_id, zone_name;
}
