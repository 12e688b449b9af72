/*
 * Chainable role data held as strings, with setters that return the object itself.
 */
package com.weltania.android.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

// 角色信息
@Getter
@Setter
@Accessors(chain = true)
public class WeltaNiaRole {
    private String roleId, roleName, roleLevel, serverId, serverName, balance, vipLevel, partyName;
}
