package zaldator.banjiralerts.model;

/**
 * Holder for one river camera feed, with its url, states and place.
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
