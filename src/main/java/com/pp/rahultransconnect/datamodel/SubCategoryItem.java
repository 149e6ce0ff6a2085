/*
 * Holds a subcategory under its parent category; all four strings are fixed at construction.
 */
package com.pp.rahultransconnect.datamodel;

/**
 * A subcategory: its parent category's id, its own id, name and image name.
 */
public class SubCategoryItem {

    private String category_id;
    private String subcategory_id;
    private String category_name;
    private String category_image;

    /**
     * The parent's id comes first, then the subcategory's own. Both are Strings, so a swapped pair
     * compiles without error.
     */
    public SubCategoryItem(String category_id, String subcategory_id, String category_name, String category_image) {
        this.category_id = category_id;
        this.subcategory_id = subcategory_id;
        this.category_name = category_name;
        this.category_image = category_image;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getSubcategory_id() {
        return subcategory_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_image() {
        return category_image;
    }
}
