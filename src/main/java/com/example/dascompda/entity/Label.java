package com.example.dascompda.entity;

/**
 * A tag on the light screen: its EPC as name and whether it is ticked ("1") or not ("0").
 */
public class Label {
    private String name;
    private String check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }
}
