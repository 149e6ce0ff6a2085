/*
 * Holds one category's id, name and image name; the name and image can be replaced in place, but
 * the id cannot.
 */
package com.pp.rahultransconnect.datamodel;

/**
 * A category (or, on the admin screen, a subcategory): id, name and image name.
 */
public class CategoryItem {

    private String category_id;
    private String category_name;
    /**
     * Only a name: Config appends image names straight after media_url to form the address.
     */
    private String category_image;

    /**
     * Arguments go id, name, image, all Strings.
     */
    public CategoryItem(String category_id, String category_name, String category_image) {
        this.category_id = category_id;
        this.category_name = category_name;
        this.category_image = category_image;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }
}
