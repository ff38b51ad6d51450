/*
 * Stand-in for the in-app billing helper: a catalogue entry's details.
 */
package com.zenlevel.lib.iab;

public class SkuDetails {
    private String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
