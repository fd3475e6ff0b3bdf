package com.quanorio.hero.util;

import com.quanorio.hero.model.DummyModel;

import java.util.ArrayList;

/**
 * Fixed content of the demo image galleries.
 */
public class DummyContent {

    /**
     * The image host of the server replacement (the same address as R.string.apiImageHost).
     */
    private static final String IMAGE_HOST = "http://localhost:18080/images/";

    /**
     * The pictures of "Subcategory 1 (Dogs)". An ArrayList of Serializable models, so it can go
     * into an Intent extra as it is.
     */
    public static ArrayList<DummyModel> getImageGalleryDogsSubcategory() {
        ArrayList<DummyModel> list = new ArrayList<DummyModel>();
        for (int i = 1; i <= 6; i++) {
            list.add(new DummyModel(i, IMAGE_HOST + "dog" + i + ".png"));
        }
        return list;
    }
}
