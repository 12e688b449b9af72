/*
 * Chainable payment data in which every setter returns the object itself, so one expression can
 * fill many fields; all values are strings.
 */
package com.weltania.android.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

// 支付信息；productPrice 单位为分
@Getter
@Setter
@Accessors(chain = true)
public class WeltaNiaPay {
    private String productPrice, productId, productName, orderNum;
    private String roleId, roleName, roleLevel, serverId, serverName;
}
