package com.quanorio.hero.model;

import java.io.Serializable;

/**
 * A picture of the demo galleries: an id and the address of its image.
 */
public class DummyModel implements Serializable {

    private long id;
    private String imageURL;

    public DummyModel(long id, String imageURL) {
        this.id = id;
        this.imageURL = imageURL;
    }

    public long getId() {
        return id;
    }

    public String getImageURL() {
        return imageURL;
    }
}
