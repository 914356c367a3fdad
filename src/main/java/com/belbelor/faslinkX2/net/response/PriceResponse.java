package com.belbelor.faslinkX2.net.response;

/**
 * getPrice's answer: the adapter's price in USD and the page that sells it.
 */
public class PriceResponse {
    private String price;
    private String link;

    public String getPrice() {
        return price;
    }

    public String getLink() {
        return link;
    }
}
