/*
 * Holds one entry of a HomeSpecialItem list, read from JSON by Jackson: an item type, an image
 * string, and a data string tagged by its data type.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HomeSpecialItemItem {
    @JsonProperty("item_type")
    private String itemType;

    private String image;

    @JsonProperty("data_type")
    private String dataType;

    private String data;

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    /**
     * The accessor name differs from the field, so Jackson treats "type" as a separate key that
     * also writes dataType. The "data_type" key fills the same field through the field's
     * annotation.
     */
    public void setType(String type) {
        this.dataType = type;
    }

    public String getType() {
        return dataType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
