/*
 * Minimal AliveAction whose isAlive always returns the fixed status "0".
 */
package com.eltevel.monitor.appfilter;

// 最简单的AliveAction实现，供monitor监测
public class DemoAliveAction implements AliveAction {

    @Override
    public String isAlive() {
        return "0";
    }

}
