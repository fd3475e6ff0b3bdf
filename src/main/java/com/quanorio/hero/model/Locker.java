/*
 * Turns one JSON object into a Locker through convertObject; the fields have no setters, so that
 * factory is the only way to fill them.
 */
package com.quanorio.hero.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parcel locker from the lockers service: name, description and coordinates as text.
 */
public class Locker {

    private String name;
    private String desc;
    private String lat;
    private String lon;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    /**
     * name and desc stay null when they are absent or JSON null, but lat and lon are required: if
     * either is missing, getString throws JSONException.
     */
    public static Locker convertObject(JSONObject jobj) throws JSONException {
        Locker l = new Locker();
        if (!jobj.isNull("name"))
            l.name = jobj.getString("name");
        if (!jobj.isNull("desc"))
            l.desc = jobj.getString("desc");
        l.lat = jobj.getString("lat");
        l.lon = jobj.getString("lon");
        return l;
    }
}
