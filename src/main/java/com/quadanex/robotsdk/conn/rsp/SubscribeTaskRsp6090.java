/*
 * Carries the plan list of the message; orders is null when no list came in, and toString prints
 * each CleanOrder through its own toString.
 */
package com.quadanex.robotsdk.conn.rsp;

import java.util.List;

/**
 * get_plan_order message: the device's cleaning plans.
 */
public class SubscribeTaskRsp6090 {

    private List<SubscribeTask6090.DataBean.CleanOrder> orders;

    public List<SubscribeTask6090.DataBean.CleanOrder> getOrders() {
        return orders;
    }

    @Override
    public String toString() {
        return "SubscribeTaskRsp6090{" +
                "orders=" + orders +
                '}';
    }
}
