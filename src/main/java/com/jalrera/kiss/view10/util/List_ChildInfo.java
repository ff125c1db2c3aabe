package com.jalrera.kiss.view10.util;

/**
 * A child row of the expandable lists: its number within the group and its text.
 */
public class List_ChildInfo {
    private String sequence;
    private String name;

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
