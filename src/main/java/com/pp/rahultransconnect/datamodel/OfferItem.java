/*
 * Holds one offer's image name and its start and end dates as plain strings. Nothing here parses
 * the dates or checks that the start comes before the end.
 */
package com.pp.rahultransconnect.datamodel;

/**
 * An offer image with the dates it runs from and to.
 */
public class OfferItem {

    private String offer_image;
    private String offer_starts_on;
    private String offer_ends_on;

    public OfferItem(String offer_image, String offer_starts_on, String offer_ends_on) {
        this.offer_image = offer_image;
        this.offer_starts_on = offer_starts_on;
        this.offer_ends_on = offer_ends_on;
    }

    public String getOffer_image() {
        return offer_image;
    }

    public String getOffer_starts_on() {
        return offer_starts_on;
    }

    public String getOffer_ends_on() {
        return offer_ends_on;
    }
}
