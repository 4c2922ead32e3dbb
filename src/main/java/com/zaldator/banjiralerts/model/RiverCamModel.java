package com.zaldator.banjiralerts.model;

/**
 * Holder for one river camera entry. Its url, states and place are all plain public Strings.
 */
public class RiverCamModel {
    public String url;
    public String states;
    public String place;

    @Override
    public String toString() {
        return "RoadCamModel{" +
                "url='" + url + '\'' +
                ", states='" + states + '\'' +
                ", place='" + place + '\'' +
                '}';
    }
}
