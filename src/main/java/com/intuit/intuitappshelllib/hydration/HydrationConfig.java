package com.intuit.intuitappshelllib.hydration;

import com.intuit.intuitappshelllib.widget.HydrationStrategy;

/**
 * How a web session is hydrated; brand fills the "%@" of the QBO hydration URL.
 */
public class HydrationConfig {
    private HydrationStrategy strategy = HydrationStrategy.none;
    private String brand;

    public HydrationStrategy getHydrationStrategy() {
        return strategy;
    }

    public String getBrand() {
        return brand;
    }

    @Override
    public String toString() {
        return "HydrationConfig{strategy=" + strategy + ", brand=" + brand + "}";
    }
}
