/*
 * Holds one group's name and its children for List_CustomAdapter. The child list starts empty, so
 * a new group reports zero children instead of failing.
 */
package com.jalrera.kiss.view10.util;

import java.util.ArrayList;

/**
 * A group of the expandable lists: its name and its children.
 */
public class List_GroupInfo {
    private String name;
    private ArrayList<List_ChildInfo> productList = new ArrayList<List_ChildInfo>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<List_ChildInfo> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<List_ChildInfo> productList) {
        this.productList = productList;
    }
}
