package com.quadanex.cleanrobot.manager;

import java.util.UUID;

/**
 * Makes the bind key: the one-time key the phone gives the robot while pairing, which the robot
 * registers with the cloud so that the phone's bind_confirm poll can find it.
 */
public class PwdProcessMgr {

    // 32 random hex characters.
    public String createBindKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
