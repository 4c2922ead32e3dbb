package zaldator.banjiralerts.model;

/**
 * Holder for one road camera feed, with its url, states and place.
 */
public class RoadCamModel {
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
