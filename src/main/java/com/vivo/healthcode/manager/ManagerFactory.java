/*
 * Hands out one lazily created strategy per type: 1 WechatLaunchStrategy, 2 AliPaySwitchStrategy,
 * 3 QuickAppSwitchStrategy, and null for any other type.
 */
package com.vivo.healthcode.manager;

public final class ManagerFactory {
    private static WechatLaunchStrategy locationStrategy;

    private static QuickAppSwitchStrategy quickAppStrategy;

    private static AliPaySwitchStrategy aliPayStrategy;


    /**
     * Static and synchronized, so concurrent first calls cannot create two instances of the same
     * strategy.
     */
    public synchronized static SwitchStrategy getStrategy(int type){
        switch (type){
            case 1:
                if (locationStrategy == null){
                    locationStrategy = new WechatLaunchStrategy();
                }
                return locationStrategy;
            case 2:
                if (aliPayStrategy == null){
                    aliPayStrategy = new AliPaySwitchStrategy();
                }
                return aliPayStrategy;
            case 3:
                if (quickAppStrategy == null){
                    quickAppStrategy = new QuickAppSwitchStrategy();
                }
                return quickAppStrategy;
            default:
                return null;
        }
    }
}
