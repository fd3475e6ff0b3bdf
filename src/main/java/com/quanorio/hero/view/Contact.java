/*
 * Holds one vehicle's id, plate number and type. They are set once in the constructor and only
 * read afterwards, since no setter changes them.
 */
package com.quanorio.hero.view;

/**
 * One vehicle of the driver: its id, plate number and type.
 */
public class Contact {

    private String id;
    private String vehiclePlateNo;
    private String vehicleType;

    public Contact(String id, String vehiclePlateNo, String vehicleType) {
        this.id = id;
        this.vehiclePlateNo = vehiclePlateNo;
        this.vehicleType = vehicleType;
    }

    public String getId() {
        return id;
    }

    public String getVehiclePlateNo() {
        return vehiclePlateNo;
    }

    public String getVehicleType() {
        return vehicleType;
    }
}
