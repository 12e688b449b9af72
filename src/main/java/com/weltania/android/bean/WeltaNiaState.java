/*
 * Names each game action, and the same value tags the result reported back.
 */
package com.weltania.android.bean;

/**
 * 游戏当前的动作；角色上报时由游戏指明事件
 */
public enum WeltaNiaState {
    INIT, LOGIN, CREATE_ROLE, ENTER_GAME, LEVEL_UP, PAYMENT, LOGOUT
}
