/*
 * Exposes an id and a name through getters only, with no setters or constructor.
 */
package com.quanorio.hero.json;

public class testing {
    private String id;
    private String name;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
