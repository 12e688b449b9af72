/*
 * Single callback through which the channel reports each action's outcome to the game.
 */
package com.weltania.android.event;

import com.weltania.android.bean.WeltaNiaState;

/**
 * 游戏收到的结果；msg 为用户 id 或失败原因
 */
public interface BRResultListener {

    void onResult(WeltaNiaState state, boolean success, String msg);
}
