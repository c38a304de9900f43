/*
 * Groups a titled, typed section from JSON with its list of HomeSpecialItemItem entries, using
 * snake_case keys mapped by Jackson. It is a plain object and is not stored by Realm.
 */
package com.hc.wanlian.client.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class HomeSpecialItem {
    @JsonProperty("home_type")
    private String homeType;

    private String title;

    /**
     * Stays null when item_list is missing from the JSON, so code iterating getItemList must check
     * for null first.
     */
    @JsonProperty("item_list")
    private ArrayList<HomeSpecialItemItem> itemList;

    public void setHomeType(String homeType) {
        this.homeType = homeType;
    }

    public String getHomeType() {
        return homeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setItemList(ArrayList<HomeSpecialItemItem> itemList) {
        this.itemList = itemList;
    }

    public ArrayList<HomeSpecialItemItem> getItemList() {
        return itemList;
    }
}
