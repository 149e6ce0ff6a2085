package com.pp.rahultransconnect.datamodel;

/**
 * A slider image with its status (ACTIVE or INACTIVE). The admin offers screen uses it for offers too.
 */
public class SliderItem {

    private String slider_id;
    private String slider_image;
    private String slider_status;

    public SliderItem(String slider_id, String slider_image, String slider_status) {
        this.slider_id = slider_id;
        this.slider_image = slider_image;
        this.slider_status = slider_status;
    }

    public String getSlider_id() {
        return slider_id;
    }

    public String getSlider_image() {
        return slider_image;
    }

    public String getSlider_status() {
        return slider_status;
    }

    public void setSlider_status(String slider_status) {
        this.slider_status = slider_status;
    }
}
