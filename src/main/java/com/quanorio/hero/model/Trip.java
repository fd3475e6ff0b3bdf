/*
 * Models one delivery trip as a flat set of String fields plus optional linked Customer and
 * Despatch objects, and supplies static helpers that turn the raw codes and timestamps kept in
 * those fields into display text. convertObject builds a trip from a JSON object key by key,
 * splitting bracketed coordinate text into latitude and longitude and resolving the first element
 * of the tCustID and tDespID arrays into ids and linked objects. The date helpers read server
 * timestamps with SimpleDateFormat and print them as day/month/year text, creating their
 * formatters inside each call rather than sharing one. The code helpers map service, time-slot,
 * item-type and numeric status codes to labels, and volume weight is computed from three
 * dimensions and then bucketed into a size label. The static helpers keep no state, so they need
 * no instance and no particular call order.
 */
package com.quanorio.hero.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trip class that maintains the state, user & despatch of trips.
 */

public class Trip {

    /**
     * Filled by convertObject from the "_id" key, not from a key named "id", so a payload that
     * only carries "id" leaves this null.
     */
    private String id;
    /**
     * Set only through the long constructor or setDespName; convertObject never assigns it, and
     * toString returns it as the trip's text.
     */
    private String despName;
    /**
     * convertObject sets this from element 0 of the "tDespID" JSON array, first as that element's
     * text and then, if the element parses as an object, as the parsed Despatch's id.
     */
    private String tDespID;
    /**
     * Filled the same way as tDespID, from element 0 of the "tCustID" array, ending as the parsed
     * Customer's id when that element is an object.
     */
    private String tCustID;
    /**
     * Copied verbatim from the key of the same name; the latitude and longitude fields further
     * down come from separate "...Coord" keys, not from this text.
     */
    private String tripsPickUpLocation;
    private String tripsDropOffLocation;
    /**
     * Kept as received; nothing in this class interprets the service type.
     */
    private String tripsServiceType;
    private String tripsTitle;
    private String tripsDescription;
    private String tripsNote;
    /**
     * The three route-order values are kept as strings, so ordering trips by them numerically
     * needs parsing first; as text, "10" sorts before "9".
     */
    private String tripsRouteOrder;
    private String tripsPickUpRouteOrder;
    private String tripsDropOffRouteOrder;
    /**
     * Read from the JSON key "tripsDistance" rather than a key named after this field, so renaming
     * either side requires updating convertObject to match.
     */
    private String tripsEstimateDistanceArrival;
    /**
     * Raw item-type code; getTextItemType maps codes such as DOC, PAR or CAK to readable labels.
     */
    private String tripsItemType;
    private String tripsAltDropOffName;
    private String tripsAltDropOffType;
    /**
     * The alternative drop-off latitude and longitude come from splitting the single
     * "tripsAltDropOffLocationCoord" value and are set together, or both left null when the split
     * does not give exactly two parts.
     */
    private String tripsAltDropOffLocationLatitude;
    private String tripsAltDropOffLocationLongitude;

    // Pickup & Drop Off Address
    private String tripsPickUpAddr1;
    /**
     * Pickup address lines are stored separately and never joined into one string in this class;
     * tripsPickUpLocation is a distinct value.
     */
    private String tripsPickUpAddr2;
    private String tripsPickUpAddr3;
    private String tripsPickUpCity;
    private String tripsPickUpPostcode;
    private String tripsPickUpProvince;

    /**
     * The alternative drop-off address is only filled by convertObject or its setters; the long
     * constructor has no parameters for it.
     */
    private String tripsAltDropOffAddr1;
    private String tripsAltDropOffAddr2;
    private String tripsAltDropOffAddr3;
    private String tripsAltDropOffCity;
    private String tripsAltDropOffPostcode;
    private String tripsAltDropOffProvince;
    private String tripsAltDropOffCountry;
    private String tripsAltDropOffCode;
    /**
     * Copied as text from "tripsReturn"; no helper here interprets its value.
     */
    private String tripsReturn;


    // Pickup & Drop Off Lat Lng
    private String tripsPickUpLocationLatitude;
    /**
     * Pickup latitude and longitude are written as a pair by convertObject, so one of them is
     * never set without the other through that path.
     */
    private String tripsPickUpLocationLongitude;
    /**
     * Delivery coordinates come from "tripsDeliveryLocationCoord", a key separate from the
     * drop-off coordinates below, so a trip can carry both pairs with different values.
     */
    private String tripsDeliveryLocationLatitude;
    private String tripsDeliveryLocationLongitude;

    /**
     * Drop-off address parts, like the pickup ones, are copied one key at a time with no
     * validation or joining.
     */
    private String tripsDropOffAddr1;
    private String tripsDropOffAddr2;
    private String tripsDropOffAddr3;
    private String tripsDropOffCity;
    private String tripsDropOffPostcode;
    private String tripsDropOffProvince;
    /**
     * Filled from "tripsDropOffLocationCoord" by the same bracket-strip and comma-split as the
     * pickup pair.
     */
    private String tripsDropOffLocationLatitude;
    private String tripsDropOffLocationLongitude;

    /**
     * Kept as text, while getCodeText and the two display helpers take an int, so a caller parses
     * it first; "500" parses to 500, which getCodeText labels "Collected".
     */
    private String tripsStatus;

    // On-Demand
    private String tripsItem;
    /**
     * Task hour is stored as text only; convertObject fills it but the long constructor does not.
     */
    private String tripsTaskHour;
    private String tripsItemQuantity;
    /**
     * Width, height and length are strings here, but calculateVolWeight takes Double values, so a
     * caller converts them before computing volume weight; "30" becomes 30.0.
     */
    private String tripsItemWidth;
    private String tripsItemHeight;
    private String tripsItemLength;
    /**
     * Cost and charge come from distinct keys, "tripsCost" and "tripsCharge", and are never
     * derived from one another in this class.
     */
    private String tripsCost;

    // Trip Schedule
    private String tripsReceiveTime;
    /**
     * Date-like values in this group are stored exactly as received; parsing happens only when one
     * of the static convert helpers is called with them.
     */
    private String tripsRequestPickupDate;
    private String tripsScheduleDate;
    private String tripsDueDate;
    private String tripsCharge;
    private String tripsVehicleUsed;
    /**
     * The tracking number is copied from "tripsTrackingNo"; the linked number below comes from its
     * own key.
     */
    private String tripsTrackingNo;
    /**
     * Initial distance and mileage are set by convertObject and the setters only, not by the long
     * constructor.
     */
    private String tripsInitialDistance;
    private String tripsMileage;

    private String tripsLinkedTrackingNo;

    // Trip Rating
    private String tripsCustRating;
    /**
     * Ratings and rating status are kept as strings with no range check.
     */
    private String tripsDespRating;
    private String tripsRatingStatus;
    private String tripsDeliveredCode;

    // Sender/Receiver
    private String tripsSenderContactNo;
    private String tripsSenderEmail;
    private String tripsSenderName;
    private String tripsReceiverContactNo;
    private String tripsReceiverName;
    private String tripsReceiverEmail;
    /**
     * Set only by the long constructor and setImageURL; convertObject reads no key for it.
     */
    private String imageURL;
    private String tripsOfficeHour;
    /**
     * Raw code that getTextTripsRequestPickup turns into a label such as "Same Day" or "Van".
     */
    private String tripsRequestPickup;
    /**
     * getTextTripsPickupTime accepts either a slot code (A, O, OH, S1, S2 or S3) or a "dd-MM-yyyy
     * HH:mm" timestamp in this form.
     */
    private String tripsPickupTime;
    /**
     * Decoded by getTextTripsDeliverTime, which accepts the same forms as the pickup helper but
     * prints different hour ranges for A and O/OH.
     */
    private String tripsDeliverTime;

    /**
     * Copied as text from the matching keys; the long constructor takes tripsInpostCust but not
     * tripsInpostDesp.
     */
    private String tripsInpostCust;
    private String tripsInpostDesp;
    /**
     * Stored from the JSON as given; convertObject does not recompute it with calculateVolWeight.
     */
    private String tripsVolWeight;
    private String tripsPaymentMethod;

    /**
     * A String rather than a boolean, so any test of this flag compares text.
     */
    private String tripsIsCod;
    private String tripsCodAmount;

    // Sort Code
    private String tripsPickUpSortCodeMajor;
    /**
     * Pickup sort-code parts are each copied from their own key and only through convertObject or
     * the setters.
     */
    private String tripsPickUpSortCodeMinor;
    private String tripsPickUpSortCodeCity;
    private String tripsPickUpSortCodeBranch;

    /**
     * The drop-off sort-code parts mirror the pickup ones, again one key per part.
     */
    private String tripsDropOffSortCodeCity;
    private String tripsDropOffSortCodeMajor;
    private String tripsDropOffSortCodeMinor;
    private String tripsDropOffSortCodeBranch;

    /**
     * Set only by convertObject when element 0 of "tCustID" parses as an object; otherwise null,
     * including for trips made with either constructor.
     */
    private Customer customer;
    /**
     * Set only by convertObject when element 0 of "tDespID" parses as an object; otherwise null.
     */
    private Despatch despatch;

    public List<Trip> items = new ArrayList<Trip>();




    /**
     * Leaves every field null; convertObject starts from this and fills only the keys that are
     * present and not null.
     */
    public Trip(){

    }

    /**
     * Every parameter is a String in one long positional list, so arguments passed in the wrong
     * order still compile; check each against the assignments below. Fields not in the list, such
     * as tripsTitle, tripsCost, tripsTaskHour, the alternative drop-off, sort-code, customer and
     * despatch fields, stay null.
     */
    public Trip(String id, String despName, String tDespID, String tCustID, String tripsPickUpLocation, String tripsDropOffLocation,
                String tripsServiceType, String tripsNote, String tripsEstimateDistanceArrival, String tripsPickUpAddr1, String tripsPickUpAddr2,
                String tripsPickUpAddr3, String tripsPickUpCity, String tripsPickUpPostcode, String tripsPickUpProvince,
                String tripsPickUpLocationLatitude, String tripsPickUpLocationLongitude, String tripsDeliveryLocationLatitude,
                String tripsDeliveryLocationLongitude, String tripsDropOffAddr1, String tripsDropOffAddr2, String tripsDropOffAddr3,
                String tripsDropOffCity, String tripsDropOffPostcode, String tripsDropOffProvince, String tripsDropOffLocationLatitude,
                String tripsDropOffLocationLongitude, String tripsStatus, String tripsItem, String tripsItemQuantity, String tripsItemWidth,
                String tripsItemHeight, String tripsItemLength,String tripsReceiveTime, String tripsScheduleDate,String tripsCharge,String tripsVehicleUsed,
                String tripsTrackingNo,  String tripsCustRating,String tripsDespRating, String tripsRatingStatus, String tripsDeliveredCode,
                String tripsReceiverContactNo, String tripsReceiverName, String tripsReceiverEmail,String tripsSenderContactNo, String tripsSenderEmail, String tripsSenderName, String imageURL,
                String tripsOfficeHour, String tripsReturn, String tripsRequestPickup, String tripsPickupTime, String tripsDeliverTime,
                String tripsInpostCust, String tripsVolWeight, String tripsIsCod, String tripsCodAmount) {

        this.id = id;
        this.despName = despName;
        this.tDespID = tDespID;
        this.tCustID = tCustID;
        this.tripsPickUpLocation = tripsPickUpLocation;
        this.tripsDropOffLocation = tripsDropOffLocation;
        this.tripsServiceType = tripsServiceType;
        this.tripsNote = tripsNote;
        this.tripsEstimateDistanceArrival = tripsEstimateDistanceArrival;

        // Parameter order and assignment order differ in places, such as imageURL being assigned
        // before the sender fields; match by name, not position, when editing.
        this.tripsPickUpAddr1 = tripsPickUpAddr1;
        this.tripsPickUpAddr2 = tripsPickUpAddr2;
        this.tripsPickUpAddr3 = tripsPickUpAddr3;
        this.tripsPickUpCity = tripsPickUpCity;
        this.tripsPickUpPostcode = tripsPickUpPostcode;
        this.tripsPickUpProvince = tripsPickUpProvince;

        this.tripsPickUpLocationLatitude = tripsPickUpLocationLatitude;
        this.tripsPickUpLocationLongitude = tripsPickUpLocationLongitude;
        this.tripsDeliveryLocationLatitude = tripsDeliveryLocationLatitude;
        this.tripsDeliveryLocationLongitude = tripsDeliveryLocationLongitude;

        this.tripsDropOffAddr1 = tripsDropOffAddr1;
        this.tripsDropOffAddr2 = tripsDropOffAddr2;
        this.tripsDropOffAddr3 = tripsDropOffAddr3;
        this.tripsDropOffCity = tripsDropOffCity;
        this.tripsDropOffPostcode = tripsDropOffPostcode;
        this.tripsDropOffProvince = tripsDropOffProvince;

        this.tripsDropOffLocationLatitude = tripsDropOffLocationLatitude;
        this.tripsDropOffLocationLongitude = tripsDropOffLocationLongitude;

        this.tripsStatus = tripsStatus;
        this.tripsItem = tripsItem;
        this.tripsItemQuantity = tripsItemQuantity;
        this.tripsItemWidth = tripsItemWidth;
        this.tripsItemHeight = tripsItemHeight;
        this.tripsItemLength = tripsItemLength;
        this.tripsReceiveTime = tripsReceiveTime;
        this.tripsScheduleDate = tripsScheduleDate;
        this.tripsCharge = tripsCharge;
        this.tripsVehicleUsed = tripsVehicleUsed;
        this.tripsTrackingNo = tripsTrackingNo;

        this.tripsCustRating = tripsCustRating;
        this.tripsDespRating = tripsDespRating;
        this.tripsRatingStatus = tripsRatingStatus;
        this.tripsDeliveredCode = tripsDeliveredCode;
        this.tripsReceiverContactNo = tripsReceiverContactNo;
        this.tripsReceiverName = tripsReceiverName;
        this.tripsReceiverEmail = tripsReceiverEmail;
        this.imageURL = imageURL;
        this.tripsSenderContactNo = tripsSenderContactNo;
        this.tripsSenderEmail = tripsSenderEmail;
        this.tripsSenderName = tripsSenderName;
        this.tripsOfficeHour = tripsOfficeHour;
        this.tripsReturn = tripsReturn;
        this.tripsRequestPickup = tripsRequestPickup;
        this.tripsPickupTime = tripsPickupTime;
        this.tripsDeliverTime = tripsDeliverTime;
        this.tripsInpostCust = tripsInpostCust;
        this.tripsVolWeight = tripsVolWeight;
        this.tripsIsCod = tripsIsCod;
        this.tripsCodAmount = tripsCodAmount;
    }

    // region getter/setter

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDespName() {
        return despName;
    }

    public void setDespName(String despName) {
        this.despName = despName;
    }

    public String gettDespID() {
        return tDespID;
    }

    public void settDespID(String tDespID) {
        this.tDespID = tDespID;
    }

    public String gettCustID() {
        return tCustID;
    }

    public void settCustID(String tCustID) {
        this.tCustID = tCustID;
    }

    public String getTripsPickUpLocation() {
        return tripsPickUpLocation;
    }

    public void setTripsPickUpLocation(String tripsPickUpLocation) {
        this.tripsPickUpLocation = tripsPickUpLocation;
    }

    public String getTripsDropOffLocation() {
        return tripsDropOffLocation;
    }

    public void setTripsDropOffLocation(String tripsDropOffLocation) {
        this.tripsDropOffLocation = tripsDropOffLocation;
    }

    public String getTripsServiceType() {
        return tripsServiceType;
    }

    public void setTripsServiceType(String tripsServiceType) {
        this.tripsServiceType = tripsServiceType;
    }

    public String getTripsInitialDistance() {
        return tripsInitialDistance;
    }

    public void setTripsInitialDistance(String tripsInitialDistance) {
        this.tripsInitialDistance = tripsInitialDistance;
    }

    public String getTripsTitle() {
        return tripsTitle;
    }

    public void setTripsTitle(String tripsTitle) {
        this.tripsTitle = tripsTitle;
    }

    public String getTripsDescription() {
        return tripsDescription;
    }

    public void setTripsDescription(String tripsDescription) {
        this.tripsDescription = tripsDescription;
    }

    public String getTripsRouteOrder() {
        return tripsRouteOrder;
    }

    public void setTripsRouteOrder(String tripsRouteOrder) {
        this.tripsRouteOrder = tripsRouteOrder;
    }

    public String getTripsPickUpRouteOrder() {
        return tripsPickUpRouteOrder;
    }

    public void setTripsPickUpRouteOrder(String tripsPickUpRouteOrder) {
        this.tripsPickUpRouteOrder = tripsPickUpRouteOrder;
    }

    public String getTripsDropOffRouteOrder() {
        return tripsDropOffRouteOrder;
    }

    public void setTripsDropOffRouteOrder(String tripsDropOffRouteOrder) {
        this.tripsDropOffRouteOrder = tripsDropOffRouteOrder;
    }

    public String getTripsNote() {
        return tripsNote;
    }

    public void setTripsNote(String tripsNote) {
        this.tripsNote = tripsNote;
    }

    public String getTripsEstimateDistanceArrival() {
        return tripsEstimateDistanceArrival;
    }

    public void setTripsEstimateDistanceArrival(String tripsEstimateDistanceArrival) {
        this.tripsEstimateDistanceArrival = tripsEstimateDistanceArrival;
    }

    public String getTripsPickUpAddr1() {
        return tripsPickUpAddr1;
    }

    public void setTripsPickUpAddr1(String tripsPickUpAddr1) {
        this.tripsPickUpAddr1 = tripsPickUpAddr1;
    }

    public String getTripsPickUpAddr2() {
        return tripsPickUpAddr2;
    }

    public void setTripsPickUpAddr2(String tripsPickUpAddr2) {
        this.tripsPickUpAddr2 = tripsPickUpAddr2;
    }

    public String getTripsPickUpAddr3() {
        return tripsPickUpAddr3;
    }

    public void setTripsPickUpAddr3(String tripsPickUpAddr3) {
        this.tripsPickUpAddr3 = tripsPickUpAddr3;
    }

    public String getTripsPickUpCity() {
        return tripsPickUpCity;
    }

    public void setTripsPickUpCity(String tripsPickUpCity) {
        this.tripsPickUpCity = tripsPickUpCity;
    }

    public String getTripsPickUpPostcode() {
        return tripsPickUpPostcode;
    }

    public void setTripsPickUpPostcode(String tripsPickUpPostcode) {
        this.tripsPickUpPostcode = tripsPickUpPostcode;
    }

    public String getTripsPickUpProvince() {
        return tripsPickUpProvince;
    }

    public void setTripsPickUpProvince(String tripsPickUpProvince) {
        this.tripsPickUpProvince = tripsPickUpProvince;
    }

    public String getTripsPickUpLocationLatitude() {
        return tripsPickUpLocationLatitude;
    }

    public void setTripsPickUpLocationLatitude(String tripsPickUpLocationLatitude) {
        this.tripsPickUpLocationLatitude = tripsPickUpLocationLatitude;
    }

    public String getTripsPickUpLocationLongitude() {
        return tripsPickUpLocationLongitude;
    }

    public void setTripsPickUpLocationLongitude(String tripsPickUpLocationLongitude) {
        this.tripsPickUpLocationLongitude = tripsPickUpLocationLongitude;
    }

    public String getTripsDeliveryLocationLatitude() {
        return tripsDeliveryLocationLatitude;
    }

    public void setTripsDeliveryLocationLatitude(String tripsDeliveryLocationLatitude) {
        this.tripsDeliveryLocationLatitude = tripsDeliveryLocationLatitude;
    }

    public String getTripsDeliveryLocationLongitude() {
        return tripsDeliveryLocationLongitude;
    }

    public void setTripsDeliveryLocationLongitude(String tripsDeliveryLocationLongitude) {
        this.tripsDeliveryLocationLongitude = tripsDeliveryLocationLongitude;
    }

    public String getTripsDropOffAddr1() {
        return tripsDropOffAddr1;
    }

    public void setTripsDropOffAddr1(String tripsDropOffAddr1) {
        this.tripsDropOffAddr1 = tripsDropOffAddr1;
    }

    public String getTripsDropOffAddr2() {
        return tripsDropOffAddr2;
    }

    public void setTripsDropOffAddr2(String tripsDropOffAddr2) {
        this.tripsDropOffAddr2 = tripsDropOffAddr2;
    }

    public String getTripsDropOffAddr3() {
        return tripsDropOffAddr3;
    }

    public void setTripsDropOffAddr3(String tripsDropOffAddr3) {
        this.tripsDropOffAddr3 = tripsDropOffAddr3;
    }

    public String getTripsDropOffCity() {
        return tripsDropOffCity;
    }

    public void setTripsDropOffCity(String tripsDropOffCity) {
        this.tripsDropOffCity = tripsDropOffCity;
    }

    public String getTripsDropOffPostcode() {
        return tripsDropOffPostcode;
    }

    public void setTripsDropOffPostcode(String tripsDropOffPostcode) {
        this.tripsDropOffPostcode = tripsDropOffPostcode;
    }

    public String getTripsDropOffProvince() {
        return tripsDropOffProvince;
    }

    public void setTripsDropOffProvince(String tripsDropOffProvince) {
        this.tripsDropOffProvince = tripsDropOffProvince;
    }

    public String getTripsDropOffLocationLatitude() {
        return tripsDropOffLocationLatitude;
    }

    public void setTripsDropOffLocationLatitude(String tripsDropOffLocationLatitude) {
        this.tripsDropOffLocationLatitude = tripsDropOffLocationLatitude;
    }

    public String getTripsDropOffLocationLongitude() {
        return tripsDropOffLocationLongitude;
    }

    public void setTripsDropOffLocationLongitude(String tripsDropOffLocationLongitude) {
        this.tripsDropOffLocationLongitude = tripsDropOffLocationLongitude;
    }

    public String getTripsStatus() {
        return tripsStatus;
    }

    public void setTripsStatus(String tripsStatus) {
        this.tripsStatus = tripsStatus;
    }

    public String getTripsItem() {
        return tripsItem;
    }

    public void setTripsItem(String tripsItem) {
        this.tripsItem = tripsItem;
    }

    public String getTripsTaskHour() {
        return tripsTaskHour;
    }

    public void setTripsTaskHour(String tripsTaskHour) {
        this.tripsTaskHour = tripsTaskHour;
    }

    public String getTripsItemQuantity() {
        return tripsItemQuantity;
    }

    public void setTripsItemQuantity(String tripsItemQuantity) {
        this.tripsItemQuantity = tripsItemQuantity;
    }

    public String getTripsItemWidth() {
        return tripsItemWidth;
    }

    public void setTripsItemWidth(String tripsItemWidth) {
        this.tripsItemWidth = tripsItemWidth;
    }

    public String getTripsItemHeight() {
        return tripsItemHeight;
    }

    public void setTripsItemHeight(String tripsItemHeight) {
        this.tripsItemHeight = tripsItemHeight;
    }

    public String getTripsItemLength() {
        return tripsItemLength;
    }

    public void setTripsItemLength(String tripsItemLength) {
        this.tripsItemLength = tripsItemLength;
    }

    public String getTripsReceiveTime() {
        return tripsReceiveTime;
    }

    public void setTripsReceiveTime(String tripsReceiveTime) {
        this.tripsReceiveTime = tripsReceiveTime;
    }

    public String getTripsRequestPickupDate() {
        return tripsRequestPickupDate;
    }

    public void setTripsRequestPickupDate(String tripsRequestPickupDate) {
        this.tripsRequestPickupDate = tripsRequestPickupDate;
    }

    public String getTripsScheduleDate() {
        return tripsScheduleDate;
    }

    public void setTripsScheduleDate(String tripsScheduleDate) {
        this.tripsScheduleDate = tripsScheduleDate;
    }

    public String getTripsDueDate() {
        return tripsDueDate;
    }

    public void setTripsDueDate(String tripsDueDate) {
        this.tripsDueDate = tripsDueDate;
    }

    public String getTripsCharge() {
        return tripsCharge;
    }

    public void setTripsCharge(String tripsCharge) {
        this.tripsCharge = tripsCharge;
    }

    public String getTripsCost() {
        return tripsCost;
    }

    public void setTripsCost(String tripsCost) {
        this.tripsCost = tripsCost;
    }

    public String getTripsVehicleUsed() {
        return tripsVehicleUsed;
    }

    public void setTripsVehicleUsed(String tripsVehicleUsed) {
        this.tripsVehicleUsed = tripsVehicleUsed;
    }

    public String getTripsTrackingNo() {
        return tripsTrackingNo;
    }

    public void setTripsTrackingNo(String tripsTrackingNo) {
        this.tripsTrackingNo = tripsTrackingNo;
    }

    public String getTripsCustRating() {
        return tripsCustRating;
    }

    public void setTripsCustRating(String tripsCustRating) {
        this.tripsCustRating = tripsCustRating;
    }

    public String getTripsDespRating() {
        return tripsDespRating;
    }

    public void setTripsDespRating(String tripsDespRating) {
        this.tripsDespRating = tripsDespRating;
    }

    public String getTripsRatingStatus() {
        return tripsRatingStatus;
    }

    public void setTripsRatingStatus(String tripsRatingStatus) {
        this.tripsRatingStatus = tripsRatingStatus;
    }

    public String getTripsDeliveredCode() {
        return tripsDeliveredCode;
    }

    public void setTripsDeliveredCode(String tripsDeliveredCode) {
        this.tripsDeliveredCode = tripsDeliveredCode;
    }

    public String getTripsReceiverContactNo() {
        return tripsReceiverContactNo;
    }

    public void setTripsReceiverContactNo(String tripsReceiverContactNo) {
        this.tripsReceiverContactNo = tripsReceiverContactNo;
    }

    public String getTripsReceiverName() {
        return tripsReceiverName;
    }

    public void setTripsReceiverName(String tripsReceiverName) {
        this.tripsReceiverName = tripsReceiverName;
    }

    public String getTripsReceiverEmail() {
        return tripsReceiverEmail;
    }

    public void setTripsReceiverEmail(String tripsReceiverEmail) {
        this.tripsReceiverEmail = tripsReceiverEmail;
    }

    public String getTripsSenderContactNo() {
        return tripsSenderContactNo;
    }

    public void setTripsSenderContactNo(String tripsSenderContactNo) {
        this.tripsSenderContactNo = tripsSenderContactNo;
    }

    public String getTripsSenderEmail() {
        return tripsSenderEmail;
    }

    public void setTripsSenderEmail(String tripsSenderEmail) {
        this.tripsSenderEmail = tripsSenderEmail;
    }

    public String getTripsSenderName() {
        return tripsSenderName;
    }

    public void setTripsSenderName(String tripsSenderName) {
        this.tripsSenderName = tripsSenderName;
    }

    public String getTripsOfficeHour() {
        return tripsOfficeHour;
    }

    public void setTripsOfficeHour(String tripsOfficeHour) {
        this.tripsOfficeHour = tripsOfficeHour;
    }

    public String getTripsReturn() {
        return tripsReturn;
    }
    
    public void setTripsReturn(String tripsReturn) {
        this.tripsReturn = tripsReturn;
    }
    
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Customer getCustomer() {
        // Null unless convertObject parsed a customer object for this trip.
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Despatch getDespatch() {
        // Null unless convertObject parsed a despatch object for this trip.
        return despatch;
    }

    public void setDespatch(Despatch despatch) {
        this.despatch = despatch;
    }

    public String getTripsRequestPickup() {
        return tripsRequestPickup;
    }

    public void setTripsRequestPickup(String tripsRequestPickup) {
        this.tripsRequestPickup = tripsRequestPickup;
    }

    public String getTripsPickupTime() {
        return tripsPickupTime;
    }

    public void setTripsPickupTime(String tripsPickupTime) {
        this.tripsPickupTime = tripsPickupTime;
    }

    public String getTripsDeliverTime() {
        return tripsDeliverTime;
    }

    public void setTripsDeliverTime(String tripsDeliverTime) {
        this.tripsDeliverTime = tripsDeliverTime;
    }

    public String getTripsInpostCust() {
        return tripsInpostCust;
    }

    public void setTripsInpostCust(String tripsInpostCust) {
        this.tripsInpostCust = tripsInpostCust;
    }

    public String getTripsVolWeight() {
        return tripsVolWeight;
    }

    public void setTripsVolWeight(String tripsVolWeight) {
        this.tripsVolWeight = tripsVolWeight;
    }

    public String getTripsMileage() {
        return tripsMileage;
    }

    public void setTripsMileage(String tripsMileage) {
        this.tripsMileage = tripsMileage;
    }

    public String getTripsPaymentMethod() {
        return tripsPaymentMethod;
    }

    public void setTripsPaymentMethod(String tripsPaymentMethod) {
        this.tripsPaymentMethod = tripsPaymentMethod;
    }

    public String getTripsInpostDesp() {
        return tripsInpostDesp;
    }

    public void setTripsInpostDesp(String tripsInpostDesp) {
        this.tripsInpostDesp = tripsInpostDesp;
    }

    public String getTripsAltDropOffType() {
        return tripsAltDropOffType;
    }

    public void setTripsAltDropOffType(String tripsAltDropOffType) {
        this.tripsAltDropOffType = tripsAltDropOffType;
    }


    public String getTripsAltDropOffName() {
        return tripsAltDropOffName;
    }

    public void setTripsAltDropOffName(String tripsAltDropOffName) {
        this.tripsAltDropOffName = tripsAltDropOffName;
    }

    public String getTripsAltDropOffAddr1() {
        return tripsAltDropOffAddr1;
    }

    public void setTripsAltDropOffAddr1(String tripsAltDropOffAddr1) {
        this.tripsAltDropOffAddr1 = tripsAltDropOffAddr1;
    }

    public String getTripsAltDropOffAddr2() {
        return tripsAltDropOffAddr2;
    }

    public void setTripsAltDropOffAddr2(String tripsAltDropOffAddr2) {
        this.tripsAltDropOffAddr2 = tripsAltDropOffAddr2;
    }

    public String getTripsAltDropOffAddr3() {
        return tripsAltDropOffAddr3;
    }

    public void setTripsAltDropOffAddr3(String tripsAltDropOffAddr3) {
        this.tripsAltDropOffAddr3 = tripsAltDropOffAddr3;
    }

    public String getTripsAltDropOffCity() {
        return tripsAltDropOffCity;
    }

    public void setTripsAltDropOffCity(String tripsAltDropOffCity) {
        this.tripsAltDropOffCity = tripsAltDropOffCity;
    }

    public String getTripsAltDropOffPostcode() {
        return tripsAltDropOffPostcode;
    }

    public void setTripsAltDropOffPostcode(String tripsAltDropOffPostcode) {
        this.tripsAltDropOffPostcode = tripsAltDropOffPostcode;
    }

    public String getTripsAltDropOffProvince() {
        return tripsAltDropOffProvince;
    }

    public void setTripsAltDropOffProvince(String tripsAltDropOffProvince) {
        this.tripsAltDropOffProvince = tripsAltDropOffProvince;
    }

    public String getTripsAltDropOffCountry() {
        return tripsAltDropOffCountry;
    }

    public void setTripsAltDropOffCountry(String tripsAltDropOffCountry) {
        this.tripsAltDropOffCountry = tripsAltDropOffCountry;
    }

    public String getTripsAltDropOffCode() {
        return tripsAltDropOffCode;
    }

    public void setTripsAltDropOffCode(String tripsAltDropOffCode) {
        this.tripsAltDropOffCode = tripsAltDropOffCode;
    }

    public String getTripsAltDropOffLocationLatitude() {
        return tripsAltDropOffLocationLatitude;
    }

    public void setTripsAltDropOffLocationLatitude(String tripsAltDropOffLocationLatitude) {
        this.tripsAltDropOffLocationLatitude = tripsAltDropOffLocationLatitude;
    }

    public String getTripsAltDropOffLocationLongitude() {
        return tripsAltDropOffLocationLongitude;
    }

    public void setTripsAltDropOffLocationLongitude(String tripsAltDropOffLocationLongitude) {
        this.tripsAltDropOffLocationLongitude = tripsAltDropOffLocationLongitude;
    }


    public String getTripsPickUpSortCodeMajor() {
        return tripsPickUpSortCodeMajor;
    }

    public void setTripsPickUpSortCodeMajor(String tripsPickUpSortCodeMajor) {
        this.tripsPickUpSortCodeMajor = tripsPickUpSortCodeMajor;
    }

    public String getTripsPickUpSortCodeMinor() {
        return tripsPickUpSortCodeMinor;
    }

    public void setTripsPickUpSortCodeMinor(String tripsPickUpSortCodeMinor) {
        this.tripsPickUpSortCodeMinor = tripsPickUpSortCodeMinor;
    }

    public String getTripsPickUpSortCodeCity() {
        return tripsPickUpSortCodeCity;
    }

    public void setTripsPickUpSortCodeCity(String tripsPickUpSortCodeCity) {
        this.tripsPickUpSortCodeCity = tripsPickUpSortCodeCity;
    }

    public String getTripsPickUpSortCodeBranch() {
        return tripsPickUpSortCodeBranch;
    }

    public void setTripsPickUpSortCodeBranch(String tripsPickUpSortCodeBranch) {
        this.tripsPickUpSortCodeBranch = tripsPickUpSortCodeBranch;
    }

    public String getTripsDropOffSortCodeMajor() {
        return tripsDropOffSortCodeMajor;
    }

    public void setTripsDropOffSortCodeMajor(String tripsDropOffSortCodeMajor) {
        this.tripsDropOffSortCodeMajor = tripsDropOffSortCodeMajor;
    }

    public String getTripsDropOffSortCodeMinor() {
        return tripsDropOffSortCodeMinor;
    }

    public void setTripsDropOffSortCodeMinor(String tripsDropOffSortCodeMinor) {
        this.tripsDropOffSortCodeMinor = tripsDropOffSortCodeMinor;
    }

    public String getTripsDropOffSortCodeCity() {
        return tripsDropOffSortCodeCity;
    }

    public void setTripsDropOffSortCodeCity(String tripsDropOffSortCodeCity) {
        this.tripsDropOffSortCodeCity = tripsDropOffSortCodeCity;
    }

    public String getTripsDropOffSortCodeBranch() {
        return tripsDropOffSortCodeBranch;
    }

    public void setTripsDropOffSortCodeBranch(String tripsDropOffSortCodeBranch) {
        this.tripsDropOffSortCodeBranch = tripsDropOffSortCodeBranch;
    }

    public String getTripsIsCod() {
        return tripsIsCod;
    }

    public void setTripsIsCod(String tripsIsCod) {
        this.tripsIsCod = tripsIsCod;
    }

    public String getTripsCodAmount() {
        return tripsCodAmount;
    }

    public void setTripsCodAmount(String tripsCodAmount) {
        this.tripsCodAmount = tripsCodAmount;
    }

    public String getTripsItemType() {
        return tripsItemType;
    }

    public void setTripsItemType(String tripsItemType) {
        this.tripsItemType = tripsItemType;
    }

    public String getTripsLinkedTrackingNo() {
        return tripsLinkedTrackingNo;
    }

    public void setTripsLinkedTrackingNo(String tripsLinkedTrackingNo) {
        this.tripsLinkedTrackingNo = tripsLinkedTrackingNo;
    }
    //endregion

    //region convert DateString->Date

    public static String convertDateStringToDateFormat(String date) {
        // The pattern treats the trailing Z as a literal letter, so the text is read as a
        // wall-clock time in the device's default zone with no UTC shift;
        // "2020-01-31T08:00:00.000Z" therefore gives "31/01/2020" on any device.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat dateFormatOutput = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;

        try {
            d = dateFormatInput.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable string yields an empty string instead of an exception, after the stack
            // trace is printed.
            return "";
        }

        return dateFormatOutput.format(d);
    }

    //endregion

    //region convert DateString->Long

    public static long convertDateStringToTime(String date) {
        // Same input pattern as the date-only helper; because Z is a literal, the millisecond
        // result is the instant of that wall-clock time in the default zone and differs between
        // devices in different zones.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date d = null;

        try {
            d = dateFormatInput.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Returns 0L on a failed parse, the same value as the epoch instant itself.
            return 0L;
        }

        return d.getTime();
    }

    //endregion

    //region convert DateStringDayFormat->DateString+Time

    public static String convertDateDayStringToDateTimeFormat(String date) {


        // Expects a weekday, month abbreviation, day, year and 24-hour time, then the literal GMT
        // with a numeric offset such as +0800 and a zone name in parentheses; weekday and month
        // names are matched against the default locale's names.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("E MMM dd yyyy HH:mm:ss 'GMT'Z (z)");
        // Uses HH, unlike the hh in convertDateStringToDateTimeFormat, so an instant at 14:30
        // local time prints here as "… | 14:30 PM" next to the AM/PM marker.
        SimpleDateFormat dateFormatOutput = new SimpleDateFormat("dd/MM/yyyy | HH:mm" + " a");
        Date d = null;

        try {
            d = dateFormatInput.parse(date);
            Calendar cal = Calendar.getInstance();
            // the input carries its own zone offset, so the parsed time needs no shift
            cal.setTimeInMillis(d.getTime());
            // Formatting uses the default zone, so the printed time is the parsed instant as seen
            // locally: an input at 06:30 with offset +0000 prints as 14:30 on a device at UTC+8.
            Date localTime = cal.getTime();
            return dateFormatOutput.format(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure gives an empty string, after printing the stack trace.
            return "";
        }
    }

    /**
     * Delegates parsing and the zone shift to convertDateStringToLocalDate and prints on a 12-hour
     * clock; at UTC+8, "2020-01-31T08:00:00.000Z" becomes 16:00 local and prints "31/01/2020 |
     * 04:00 PM".
     */
    public static String convertDateStringToDateTimeFormat(String date) {


        SimpleDateFormat dateFormatOutput = new SimpleDateFormat("dd/MM/yyyy | hh:mm" + " a");
        Date localTime = convertDateStringToLocalDate(date);
        // A null Date signals text that did not parse and is turned into an empty string.
        return localTime == null ? "" : dateFormatOutput.format(localTime);
    }

    /**
     * Parses a server date such as "2020-01-31T08:00:00.000Z" and shifts it by the local zone
     * offset; null when the text does not parse. A null text throws NullPointerException.
     */
    public static Date convertDateStringToLocalDate(String date) {
        // Because the Z is a literal, parse reads the wall clock in the default zone; adding the
        // zone offset afterwards moves the result as if the text had been UTC, so 08:00 becomes
        // 16:00 at UTC+8 and 03:00 at UTC-5.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date d = null;

        try {
            d = dateFormatInput.parse(date);
            Calendar cal = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            cal.setTimeInMillis(d.getTime());
            // shift by the local zone offset before formatting
            cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
            return cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Callers must check for null; convertDateStringToDateTimeFormat turns it into an
            // empty string.
            return null;
        }
    }

    //endregion

    //region tripsRequestPickup

    public static String getTextTripsRequestPickup(String tripsRequestPickup) {
        // Matching ignores case, so "sd" and "SD" both give "Same Day". The code must be non-null,
        // since equalsIgnoreCase is called on it directly; any code not listed, such as "XYZ",
        // falls through and is returned unchanged.
        if (tripsRequestPickup.equalsIgnoreCase("ND")) {
            tripsRequestPickup = "Next Day";
        } else if (tripsRequestPickup.equalsIgnoreCase("NDD")) {
            // NDD is a second spelling that maps to the same label as ND.
            tripsRequestPickup = "Next Day";
        } else if (tripsRequestPickup.equalsIgnoreCase("SD")) {
            tripsRequestPickup = "Same Day";
        } else if (tripsRequestPickup.equalsIgnoreCase("EX")) {
            tripsRequestPickup = "Express";
        } else if (tripsRequestPickup.equalsIgnoreCase("2HREX")) {
            tripsRequestPickup = "2 Hours Express";
        } else if (tripsRequestPickup.equalsIgnoreCase("1HREX")) {
            tripsRequestPickup = "1 Hour Super Express";
        } else if (tripsRequestPickup.equalsIgnoreCase("ODD")) {
            tripsRequestPickup = "On-Demand";
        } else if (tripsRequestPickup.equalsIgnoreCase("MOV")) {
            tripsRequestPickup = "Mover";
        } else if (tripsRequestPickup.equalsIgnoreCase("CAR")) {
            tripsRequestPickup = "Car";
        } else if (tripsRequestPickup.equalsIgnoreCase("PTRUCK")) {
            tripsRequestPickup = "Pickup Truck";
        } else if (tripsRequestPickup.equalsIgnoreCase("VAN")) {
            tripsRequestPickup = "Van";

        } else if (tripsRequestPickup.equalsIgnoreCase("LORRY")) {
            tripsRequestPickup = "Lorry";
        }
        // Returns the reassigned parameter, which is either a label from the chain above or the
        // original code.
        return tripsRequestPickup;
    }

    //endregion

    //region tripsPickupTime

    public static String getTextTripsPickupTime(String tripsPickupTime) {
        // A null value gives an empty string, unlike getTextTripsRequestPickup, which has no null
        // check.
        if (tripsPickupTime == null) {
            return "";
        }
        if (tripsPickupTime.equalsIgnoreCase("A")) {
            tripsPickupTime = "Anytime: 9.00am-7.00pm";
        } else if (tripsPickupTime.equalsIgnoreCase("O") || tripsPickupTime.equalsIgnoreCase("OH")) {
            tripsPickupTime = "Office Hour: 9.00am - 1.00pm & 2.00pm - 4.00pm";
        } else if (tripsPickupTime.equalsIgnoreCase("S1")) {
            tripsPickupTime = "S1: 9.00am-12.30pm";
        } else if (tripsPickupTime.equalsIgnoreCase("S2")) {
            tripsPickupTime = "S2: 2.00pm-5.30pm";
        } else if (tripsPickupTime.equalsIgnoreCase("S3")) {
            tripsPickupTime = "S3: 5.30pm-9.00pm";
        } else {
            // Any other value is tried as a "dd-MM-yyyy HH:mm" timestamp and reprinted on a
            // 12-hour clock; "31-01-2020 14:30" becomes "31/01/2020 | 02:30 PM". Both parse and
            // format use the default zone, so no shift occurs.
            SimpleDateFormat dateFormatInput = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            SimpleDateFormat dateFormatOutput = new SimpleDateFormat("dd/MM/yyyy | hh:mm" + " a");
            Date d = null;

            try {
                d = dateFormatInput.parse(tripsPickupTime);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(d.getTime());
                tripsPickupTime = dateFormatOutput.format(cal.getTime());

            } catch (ParseException e) {
                // On a parse failure the original text is kept and returned, so an unrecognised
                // value is shown as received.
                e.printStackTrace();
            }
        }
        return tripsPickupTime;
    }

    //endregion

    //region tripsDeliverTime

    public static String getTextTripsDeliverTime(String tripsDeliverTime) {
        // Same decoding as getTextTripsPickupTime except for the A and O/OH labels, whose hour
        // ranges differ from the pickup ones; the S1 to S3 labels are identical.
        if (tripsDeliverTime == null) {
            return "";
        }
        if (tripsDeliverTime.equalsIgnoreCase("A")) {
            tripsDeliverTime = "Anytime: 9.00am-9.00pm";
        } else if (tripsDeliverTime.equalsIgnoreCase("O") || tripsDeliverTime.equalsIgnoreCase("OH")) {
            // O and OH both map to the office-hour label, as in the pickup helper.
            tripsDeliverTime = "Office Hour: 9.00am-12.30pm & 2.00pm-5.30pm";
        } else if (tripsDeliverTime.equalsIgnoreCase("S1")) {
            tripsDeliverTime = "S1: 9.00am-12.30pm";
        } else if (tripsDeliverTime.equalsIgnoreCase("S2")) {
            tripsDeliverTime = "S2: 2.00pm-5.30pm";
        } else if (tripsDeliverTime.equalsIgnoreCase("S3")) {
            tripsDeliverTime = "S3: 5.30pm-9.00pm";
        } else {
            // Any other value is tried as a "dd-MM-yyyy HH:mm" timestamp; "01-02-2020 09:05"
            // prints as "01/02/2020 | 09:05 AM".
            SimpleDateFormat dateFormatInput = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            SimpleDateFormat dateFormatOutput = new SimpleDateFormat("dd/MM/yyyy | hh:mm" + " a");
            Date d = null;

            try {
                d = dateFormatInput.parse(tripsDeliverTime);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(d.getTime());
                tripsDeliverTime = dateFormatOutput.format(cal.getTime());

            } catch (ParseException e) {
                // The input text is returned unchanged when it neither matches a slot code nor
                // parses.
                e.printStackTrace();
            }
        }
        return tripsDeliverTime;
    }

    //endregion

    //region itemType

    public static String getTextItemType(String itemType){
        // Null gives an empty string; other input is compared case-insensitively against the codes
        // below.
        if (itemType == null) {
            return "";
        }
        if (itemType.equalsIgnoreCase("DOC")) {
            itemType = "Document";
        } else if (itemType.equalsIgnoreCase("PAR")) {
            itemType = "Parcel";
        } else if (itemType.equalsIgnoreCase("FRO")) {
            itemType = "Frozen";
        } else if (itemType.equalsIgnoreCase("FLO")) {
            itemType = "Flower";
        } else if (itemType.equalsIgnoreCase("CAK")) {
            itemType = "Cake";
        } else if (itemType.equalsIgnoreCase("OTH")) {
            itemType = "Others";
        }

        // Unmatched codes are returned as given, so a new code shows up raw until it is added to
        // the chain.
        return itemType;
    }

    //endregion

    @Override
    public String toString() {
        // convertObject never sets despName, so trips built from JSON return null here.
        return despName;
    }



    //region "convertobject"
    public static Trip convertObject(JSONObject trip) throws JSONException {
        // Starts from an all-null trip so any key that is absent or JSON null leaves its field
        // null instead of throwing.
        Trip newTrip = new Trip();
        JSONArray arr;

        // isNull is true both for a missing key and for an explicit JSON null, so each guard skips
        // either case and getString runs only on keys that hold a value.
        if (!trip.isNull("_id")) {
            newTrip.setId(trip.getString("_id"));
        }
        if (!trip.isNull("tripsPickUpLocation")) {
            newTrip.setTripsPickUpLocation(trip.getString("tripsPickUpLocation"));
        }
        if (!trip.isNull("tripsDropOffLocation")) {
            newTrip.setTripsDropOffLocation(trip.getString("tripsDropOffLocation"));
        }
        // Note
        if (!trip.isNull("tripsNote")) {
            newTrip.setTripsNote(trip.getString("tripsNote"));
        }

        // Estimate Distance Arrival
        if (!trip.isNull("tripsDistance")) {
            // The JSON key is "tripsDistance" even though the target is the estimate field.
            newTrip.setTripsEstimateDistanceArrival(trip.getString("tripsDistance"));
        }

        // Pickup AddR
        if (!trip.isNull("tripsPickUpAddr1")) {
            // Pickup address parts are copied one key at a time; a missing part leaves only that
            // field null.
            newTrip.setTripsPickUpAddr1(trip.getString("tripsPickUpAddr1"));
        }
        if (!trip.isNull("tripsPickUpAddr2")) {
            newTrip.setTripsPickUpAddr2(trip.getString("tripsPickUpAddr2"));
        }
        if (!trip.isNull("tripsPickUpAddr3")) {
            newTrip.setTripsPickUpAddr3(trip.getString("tripsPickUpAddr3"));
        }
        if (!trip.isNull("tripsPickUpCity")) {
            newTrip.setTripsPickUpCity(trip.getString("tripsPickUpCity"));
        }
        if (!trip.isNull("tripsPickUpPostcode")) {
            newTrip.setTripsPickUpPostcode(trip.getString("tripsPickUpPostcode"));
        }
        if (!trip.isNull("tripsPickUpProvince")) {
            newTrip.setTripsPickUpProvince(trip.getString("tripsPickUpProvince"));
        }
        if (!trip.isNull("tripsPickUpLocationCoord")) {
            //get latitude/longitude
            String pickupCoordinates = trip.getString("tripsPickUpLocationCoord").replace("[", "").replace("]","");
            String locationCoord[] = pickupCoordinates.split(",");
            // Any other part count, such as "[]" giving one empty part or three numbers giving
            // three parts, leaves both fields null rather than storing half a pair.
            if(locationCoord.length == 2) {
                newTrip.setTripsPickUpLocationLatitude(locationCoord[0]);
                newTrip.setTripsPickUpLocationLongitude(locationCoord[1]);
            }
        }
        if (!trip.isNull("tripsDeliveryLocationCoord")) {
            //get latitude/longitude
            String deliveryCoordinates = trip.getString("tripsDeliveryLocationCoord").replace("[", "").replace("]","");
            // Same strip-and-split as the pickup coordinates, applied to the delivery pair.
            String locationCoord[] = deliveryCoordinates.split(",");
            if(locationCoord.length == 2) {
                newTrip.setTripsDeliveryLocationLatitude(locationCoord[0]);
                newTrip.setTripsDeliveryLocationLongitude(locationCoord[1]);
            }
        }

        // DropOff AddR
        if (!trip.isNull("tripsDropOffAddr1")) {
            // Drop-off address parts follow the same per-key pattern as the pickup address.
            newTrip.setTripsDropOffAddr1(trip.getString("tripsDropOffAddr1"));
        }
        if (!trip.isNull("tripsDropOffAddr2")) {
            newTrip.setTripsDropOffAddr2(trip.getString("tripsDropOffAddr2"));
        }
        if (!trip.isNull("tripsDropOffAddr3")) {
            newTrip.setTripsDropOffAddr3(trip.getString("tripsDropOffAddr3"));
        }
        if (!trip.isNull("tripsDropOffCity")) {
            newTrip.setTripsDropOffCity(trip.getString("tripsDropOffCity"));
        }
        if (!trip.isNull("tripsDropOffPostcode")) {
            newTrip.setTripsDropOffPostcode(trip.getString("tripsDropOffPostcode"));
        }
        if (!trip.isNull("tripsDropOffProvince")) {
            newTrip.setTripsDropOffProvince(trip.getString("tripsDropOffProvince"));
        }
        if (!trip.isNull("tripsDropOffLocationCoord")) {
            //get latitude/longitude
            String dropOffCoordinates = trip.getString("tripsDropOffLocationCoord").replace("[", "").replace("]","");
            // Same strip-and-split, written to the drop-off latitude and longitude.
            String locationCoord[] = dropOffCoordinates.split(",");
            if(locationCoord.length == 2) {
                newTrip.setTripsDropOffLocationLatitude(locationCoord[0]);
                newTrip.setTripsDropOffLocationLongitude(locationCoord[1]);
            }
        }

        if (!trip.isNull("tripsStatus")) {
            // Status is copied as text; turning it into a label requires parsing it to an int for
            // the status helpers.
            newTrip.setTripsStatus(trip.getString("tripsStatus"));
        }

        // On-Demand Item
        if (!trip.isNull("tripsItem")) {
            // On-demand item values, dimensions included, are stored as text without parsing.
            newTrip.setTripsItem(trip.getString("tripsItem"));
        }
        if (!trip.isNull("tripsTaskHour")) {
            newTrip.setTripsTaskHour(trip.getString("tripsTaskHour"));
        }
        if (!trip.isNull("tripsItemQuantity")) {
            newTrip.setTripsItemQuantity(trip.getString("tripsItemQuantity"));
        }
        if (!trip.isNull("tripsItemWidth")) {
            newTrip.setTripsItemWidth(trip.getString("tripsItemWidth"));
        }
        if (!trip.isNull("tripsItemHeight")) {
            newTrip.setTripsItemHeight(trip.getString("tripsItemHeight"));
        }
        if (!trip.isNull("tripsItemLength")) {
            newTrip.setTripsItemLength(trip.getString("tripsItemLength"));
        }

        // Timestamps are copied as raw text; no date parsing happens in this method.
        if (!trip.isNull("tripsReceiveTime")) {
            newTrip.setTripsReceiveTime(trip.getString("tripsReceiveTime"));
        }
        if (!trip.isNull("tripsRequestPickupDate")) {
            newTrip.setTripsRequestPickupDate(trip.getString("tripsRequestPickupDate"));
        }
        if (!trip.isNull("tripsScheduleDate")) {
            newTrip.setTripsScheduleDate(trip.getString("tripsScheduleDate"));
        }
        if (!trip.isNull("tripsDueDate")) {
            newTrip.setTripsDueDate(trip.getString("tripsDueDate"));
        }
        // Charge and cost are read from separate keys and stored independently.
        if (!trip.isNull("tripsCharge")) {
            newTrip.setTripsCharge(trip.getString("tripsCharge"));
        }
        if (!trip.isNull("tripsCost")) {
            newTrip.setTripsCost(trip.getString("tripsCost"));
        }
        if (!trip.isNull("tripsVehicleUsed")) {
            newTrip.setTripsVehicleUsed(trip.getString("tripsVehicleUsed"));
        }
        if (!trip.isNull("tripsTrackingNo")) {
            newTrip.setTripsTrackingNo(trip.getString("tripsTrackingNo"));
        }
        // Ratings, office hour and return values are copied without range or format checks.
        if (!trip.isNull("tripsCustRating")) {
            newTrip.setTripsCustRating(trip.getString("tripsCustRating"));
        }
        if (!trip.isNull("tripsOfficeHour")) {
            newTrip.setTripsOfficeHour(trip.getString("tripsOfficeHour"));
        }
        if (!trip.isNull("tripsReturn")) {
            newTrip.setTripsReturn(trip.getString("tripsReturn"));
        }
        if (!trip.isNull("tripsDespRating")) {
            newTrip.setTripsDespRating(trip.getString("tripsDespRating"));
        }
        if (!trip.isNull("tripsRatingStatus")) {
            newTrip.setTripsRatingStatus(trip.getString("tripsRatingStatus"));
        }
        if (!trip.isNull("tripsDeliveredCode")) {
            newTrip.setTripsDeliveredCode(trip.getString("tripsDeliveredCode"));
        }
        // Receiver contact details are copied as given.
        if (!trip.isNull("tripsReceiverContactNo")) {
            newTrip.setTripsReceiverContactNo(trip.getString("tripsReceiverContactNo"));
        }
        if (!trip.isNull("tripsReceiverName")) {
            newTrip.setTripsReceiverName(trip.getString("tripsReceiverName"));
        }
        if (!trip.isNull("tripsReceiverEmail")) {
            newTrip.setTripsReceiverEmail(trip.getString("tripsReceiverEmail"));
        }
        // Request-pickup and time-slot codes are stored raw, for the getText helpers to decode.
        if (!trip.isNull("tripsRequestPickup")) {
            newTrip.setTripsRequestPickup(trip.getString("tripsRequestPickup"));
        }
        if (!trip.isNull("tripsPickupTime")) {
            newTrip.setTripsPickupTime(trip.getString("tripsPickupTime"));
        }
        if (!trip.isNull("tripsDeliverTime")) {
            newTrip.setTripsDeliverTime(trip.getString("tripsDeliverTime"));
        }

        // The stored volume weight is the payload's value, not one computed from the item
        // dimensions.
        if (!trip.isNull("tripsVolWeight")) {
            newTrip.setTripsVolWeight(trip.getString("tripsVolWeight"));
        }
        if (!trip.isNull("tripsServiceType")) {
            newTrip.setTripsServiceType(trip.getString("tripsServiceType"));
        }
        if (!trip.isNull("tripsTitle")) {
            newTrip.setTripsTitle(trip.getString("tripsTitle"));
        }
        if (!trip.isNull("tripsDescription")) {
            newTrip.setTripsDescription(trip.getString("tripsDescription"));
        }

        // Initial distance and mileage are text, so arithmetic on them requires parsing.
        if (!trip.isNull("tripsInitialDistance")) {
            newTrip.setTripsInitialDistance(trip.getString("tripsInitialDistance"));
        }

        if (!trip.isNull("tripsMileage")) {
            newTrip.setTripsMileage(trip.getString("tripsMileage"));
        }
        // Route-order values are copied as text, like the other fields.
        if (!trip.isNull("tripsRouteOrder")) {
            newTrip.setTripsRouteOrder(trip.getString("tripsRouteOrder"));
        }

        if (!trip.isNull("tripsPickUpRouteOrder")) {
            newTrip.setTripsPickUpRouteOrder(trip.getString("tripsPickUpRouteOrder"));
        }

        if (!trip.isNull("tripsDropOffRouteOrder")) {
            newTrip.setTripsDropOffRouteOrder(trip.getString("tripsDropOffRouteOrder"));
        }
        // Sender contact details mirror the receiver block above.
        if (!trip.isNull("tripsSenderContactNo")) {
            newTrip.setTripsSenderContactNo(trip.getString("tripsSenderContactNo"));
        }
        if (!trip.isNull("tripsSenderEmail")) {
            newTrip.setTripsSenderEmail(trip.getString("tripsSenderEmail"));
        }
        if (!trip.isNull("tripsSenderName")) {
            newTrip.setTripsSenderName(trip.getString("tripsSenderName"));
        }
        if (!trip.isNull("tripsPaymentMethod")) {
            newTrip.setTripsPaymentMethod(trip.getString("tripsPaymentMethod"));
        }
        // Both Inpost values are read here, although the long constructor accepts only the
        // customer one.
        if (!trip.isNull("tripsInpostCust")) {
            newTrip.setTripsInpostCust(trip.getString("tripsInpostCust"));
        }
        if (!trip.isNull("tripsInpostDesp")) {
            newTrip.setTripsInpostDesp(trip.getString("tripsInpostDesp"));
        }
        // Alternative drop-off text fields are filled one key at a time; the coordinates follow
        // separately further down.
        if (!trip.isNull("tripsAltDropOffType")) {
            newTrip.setTripsAltDropOffType(trip.getString("tripsAltDropOffType"));
        }

        if (!trip.isNull("tripsAltDropOffName")) {
            newTrip.setTripsAltDropOffName(trip.getString("tripsAltDropOffName"));
        }
        if (!trip.isNull("tripsAltDropOffAddr1")) {
            newTrip.setTripsAltDropOffAddr1(trip.getString("tripsAltDropOffAddr1"));
        }
        if (!trip.isNull("tripsAltDropOffAddr2")) {
            newTrip.setTripsAltDropOffAddr2(trip.getString("tripsAltDropOffAddr2"));
        }
        if (!trip.isNull("tripsAltDropOffAddr3")) {
            newTrip.setTripsAltDropOffAddr3(trip.getString("tripsAltDropOffAddr3"));
        }
        if (!trip.isNull("tripsAltDropOffCity")) {
            newTrip.setTripsAltDropOffCity(trip.getString("tripsAltDropOffCity"));
        }
        if (!trip.isNull("tripsAltDropOffPostcode")) {
            newTrip.setTripsAltDropOffPostcode(trip.getString("tripsAltDropOffPostcode"));
        }
        if (!trip.isNull("tripsAltDropOffProvince")) {
            newTrip.setTripsAltDropOffProvince(trip.getString("tripsAltDropOffProvince"));
        }
        if (!trip.isNull("tripsAltDropOffCountry")) {
            newTrip.setTripsAltDropOffCountry(trip.getString("tripsAltDropOffCountry"));
        }
        if (!trip.isNull("tripsAltDropOffCode")) {
            newTrip.setTripsAltDropOffCode(trip.getString("tripsAltDropOffCode"));
        }
        // The flag and amount are separate keys; the flag is kept as a String.
        if (!trip.isNull("tripsIsCod")) {
            newTrip.setTripsIsCod(trip.getString("tripsIsCod"));
        }
        if (!trip.isNull("tripsCodAmount")) {
            newTrip.setTripsCodAmount(trip.getString("tripsCodAmount"));
        }
        if (!trip.isNull("tripsItemType")) {
            newTrip.setTripsItemType(trip.getString("tripsItemType"));
        }

        if (!trip.isNull("tripsAltDropOffLocationCoord")) {
            //get latitude/longitude
            String coordinates = trip.getString("tripsAltDropOffLocationCoord").replace("[", "").replace("]","");
            // Same strip-and-split as the other coordinate keys; only an exact two-part result is
            // stored.
            String locationCoord[] = coordinates.split(",");
            if(locationCoord.length == 2) {
                newTrip.setTripsAltDropOffLocationLatitude(locationCoord[0]);
                newTrip.setTripsAltDropOffLocationLongitude(locationCoord[1]);
            }
        }

        // Sort Code
        if (!trip.isNull("tripsPickUpSortCodeMajor")){
            // Sort-code parts are copied per key with no combining or validation.
            newTrip.setTripsPickUpSortCodeMajor(trip.getString("tripsPickUpSortCodeMajor"));
        }
        if (!trip.isNull("tripsPickUpSortCodeMinor")){
            newTrip.setTripsPickUpSortCodeMinor(trip.getString("tripsPickUpSortCodeMinor"));
        }
        if (!trip.isNull("tripsPickUpSortCodeCity")){
            newTrip.setTripsPickUpSortCodeCity(trip.getString("tripsPickUpSortCodeCity"));
        }
        if (!trip.isNull("tripsPickUpSortCodeBranch")){
            newTrip.setTripsPickUpSortCodeBranch(trip.getString("tripsPickUpSortCodeBranch"));
        }

        if (!trip.isNull("tripsDropOffSortCodeMajor")){
            newTrip.setTripsDropOffSortCodeMajor(trip.getString("tripsDropOffSortCodeMajor"));
        }
        if (!trip.isNull("tripsDropOffSortCodeMinor")){
            newTrip.setTripsDropOffSortCodeMinor(trip.getString("tripsDropOffSortCodeMinor"));
        }
        if (!trip.isNull("tripsDropOffSortCodeCity")){
            newTrip.setTripsDropOffSortCodeCity(trip.getString("tripsDropOffSortCodeCity"));
        }
        if (!trip.isNull("tripsDropOffSortCodeBranch")){
            newTrip.setTripsDropOffSortCodeBranch(trip.getString("tripsDropOffSortCodeBranch"));
        }

        if (!trip.isNull("tripsLinkedTrackingNo")) {
            // Copied as text from its own key, separate from tripsTrackingNo.
            newTrip.setTripsLinkedTrackingNo(trip.getString("tripsLinkedTrackingNo"));
        }

        if (!trip.isNull("tCustID")) {
            // Unlike the scalar keys, tCustID must hold a JSON array when present: getJSONArray
            // throws JSONException otherwise, and that exception is not caught here, so it leaves
            // convertObject. Only element 0 is used, and an empty array leaves tCustID and
            // customer null.
            arr = trip.getJSONArray("tCustID");
            if (arr.length() > 0 ) {

                try {
                    // This first pass stores the element's text, which is the id itself when the
                    // element is a plain string; for an object element it is the object's JSON
                    // text, replaced just below.
                    newTrip.settCustID(arr.get(0).toString());

                } catch (Exception ex){
                    ex.printStackTrace();
                }

                try {
                    // getJSONObject throws when element 0 is not an object; the catch then keeps
                    // the text id from the step above and customer stays null. When it is an
                    // object, the parsed Customer's id overwrites that text.
                    Customer resultCust = Customer.convertObject(arr.getJSONObject(0));
                    newTrip.setCustomer(resultCust);
                    newTrip.settCustID(resultCust.getId());

                } catch (Exception ex){
                    // Failures are only printed, so the trip is still returned, without a
                    // customer.
                    ex.printStackTrace();
                }
            }
        }

        if (!trip.isNull("tDespID")) {
            // Same array handling as tCustID: a non-array value throws out of this method, and an
            // empty array leaves the despatch fields null.
            arr = trip.getJSONArray("tDespID");
            if (arr.length() > 0) {

                try{
                    // Stores element 0's text first, so a plain string id survives if the object
                    // parse below fails.
                    newTrip.settDespID(arr.get(0).toString());

                } catch (Exception ex){
                    ex.printStackTrace();
                }

                try{
                    // When element 0 is an object, the parsed Despatch is linked and its id
                    // replaces the text stored above.
                    Despatch despatch = Despatch.convertObject(arr.getJSONObject(0));
                    newTrip.setDespatch(despatch);
                    newTrip.settDespID(despatch.getId());

                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        // The returned trip has whatever subset of fields the payload provided; every other field
        // is null.
        return newTrip;
    }

    //endregion

    //region calculate volume weight

    public static Double calculateVolWeight(Double length, Double width, Double height) {

        // Each dimension is checked for null before the != 0 test, because that test unboxes the
        // Double and would throw on null; any null or zero dimension gives 0.00.
        if (length != null && length != 0 && width != null && width != 0 && height != null && height != 0) {
            // For 50 × 40 × 30 the product is 60000, and dividing by 5000 gives 12.0.
            return (length * width * height) / 5000;
        } else {
            return 0.00;
        }
    }

    //endregion

    //region calculate size

    public static String calculatePackageWeightSize(Double length, Double width, Double height) {
        String packageWeightSize;

        // A null or zero dimension gives 0, which fails every range test below and ends in "999".
        Double volWeight = calculateVolWeight(length, width, height);

        // Each range excludes its lower bound and includes its upper one: exactly 5.0 is S5 while
        // 5.0001 is M7. 29 × 29 × 29 gives 24389 / 5000 ≈ 4.88, so S5; 30 × 30 × 30 gives 5.4, so
        // M7.
        if (volWeight > 0 && volWeight <= 5) {
            packageWeightSize = "S5 - 0kg > 5kg\n(L29cm X W29cm X H29cm)";
        } else if (volWeight > 5 && volWeight <= 7) {
            packageWeightSize = "M7 - 5kg > 7kg\n(L32cm X W32cm X H32cm)";
        } else if (volWeight > 7 && volWeight <= 10) {
            packageWeightSize = "L10 - 7kg > 10kg\n(L36cm X W36cm X H36cm)";
        } else if (volWeight > 5 && volWeight <= 10) {
            packageWeightSize = "M10 - 5kg > 10kg\n(L36cm X W36cm X H36cm)";
        } else if (volWeight > 10 && volWeight <= 70) {
            packageWeightSize = "CAR70 - 10kg > 70kg (L70 x W70 x H70 cm)";
        } else if (volWeight > 70 && volWeight <= 150) {
            packageWeightSize = "PICKUP150 - 70kg > 150kg (L90 x W90 x H90 cm)";
        } else if (volWeight > 150 && volWeight <= 300) {
            packageWeightSize = "VAN300 - 150kg > 300kg (L114 x W114 x H114 cm)";
        } else if (volWeight > 300 && volWeight <= 1000) {
            // 150 × 150 × 150 = 3375000, divided by 5000 gives 675, which falls in this range.
            packageWeightSize = "LORRY1000 - 300kg > 1,000kg (L170 x W170 x H170 cm)";
        }else {
            // Reached for zero, negative or above-1000 volume weights; 200 × 200 × 200 gives 1600
            // and ends here.
            packageWeightSize  = "999";
        }

        return packageWeightSize;
    }

    //endregion

    // region get text status from code status
    public static String getCodeText(int i) {
        // Starts as null, so codes outside the listed set, such as 350, return null, and a caller
        // displaying the result must handle that.
        String text = null;
        // The same code maps to different text in the display helpers; 450 gives "Arrive to
        // Collect" here but "Collected" in getTextToDisplayFromCodeStatus.
        switch (i) {
            case 0:
                text = "Draft";
                break;

            case 100:
                text = "Schedule In Arrangement";
                break;

            case 200:
                text = "Pending For Collection";
                break;

            case 300:
                text = "On Hold";
                break;

            case 400:
                text =  "Collecting";
                break;

            case 450:
                text = "Arrive to Collect";
                break;
            case 500:
                text ="Collected";
                break;

            case 550:
                text = "Confirm Collected";
                break;

            case 560:
                text = "In Transit (To Hub)";
                break;

            case 570:
                text = "In to HUB";
                break;

            case 575:
                text = "HUB";
                break;

            case 580:
                text = "Out of Hub";
                break;

            case 590:
                text = "In Transit (To Deliver)";
                break;

            case 600:
                text = "Delivering";
                break;

            case 625:
                text = "Arrive To Deliver Item";
                break;

            case 650:
                text = "Delivery Unsuccessful!";
                break;

            case 700:
                text = "Finish Delivered Item";
                break;

            case 750:
                text = "Confirm Delivered";
                break;

            case 800:
                text = "Returned";
                break;

            case 900:
                text = "Cancelled";
                break;
            // Unlisted codes leave text null.
            default:
                break;

        }
        return text;
    }
    //endregion

    // region get text to display from code status
    public static String getTextToDisplayFromCodeStatus(int i) {
        // No default branch: codes such as 300, 560 to 590, 750 and 800 have labels in getCodeText
        // but return null here.
        String text = null;
        switch (i) {
            case 0:
                text = "Draft";
                break;
            case 100:
                text = "Schedule In Arrangement";
                break;
            case 200:
                text = "Start Pickup Item";
                break;
            case 400:
                text = "Arrive to Collect";
                break;
            case 450:
                text = "Collected";
                break;
            // 500 and 550 share the label "Start Deliver Item".
            case 500:
                text = "Start Deliver Item";
                break;
            case 550:
                text = "Start Deliver Item";
                break;
            case 600:
                text = "Arrive To Deliver";
                break;

            case 625:
                text ="Delivered";
                break;

            case 650:
                text = "Start Deliver Again";
                break;

            case 700:
                text = "Finish Delivered Item";
                break;

            case 900:
                // Spelled "Canceled" here, while the other two status helpers use "Cancelled", so
                // comparisons against the returned text must match the helper used.
                text = "Canceled";
                break;

        }
        return text;
    }
    //endregion

    // region get text for status to display on Adapter
    public static String getTextToDisplayFromCodeStatusForAdapter(int i) {
        // Covers every code of getTextToDisplayFromCodeStatus plus 750, 800, 950 and 1000, but 100
        // reads "Accept" and 200 "Start Collecting" instead of that helper's labels; 300 and 560
        // to 590 still return null.
        String text = null;
        switch (i) {
            case 0:
                text = "Draft";
                break;

            case 100:
                text = "Accept";
                break;

            case 200:
                text = "Start Collecting";
                break;

            case 400:
                text = "Arrive to Collect";
                break;

            case 450:
                text = "Collected";
                break;

            case 500:
                text = "Start Deliver Item";
                break;

            case 550:
                text = "Start Deliver Item";
                break;

            case 600:
                text = "Arrive To Deliver";
                break;

            case 625:
                text ="Delivered";
                break;

            case 650:
                text = "Start Deliver Again";
                break;

            case 700:
                text = "Finish Delivered Item";
                break;

            case 750:
                text = "Confirmed Delivered";
                break;

            case 800:
                text = "Returned";
                break;

            case 900:
                text = "Cancelled";
                break;

            // 950 and 1000 appear only in this helper; getCodeText returns null for both.
            case 950:
                text = "No response from Sender";
                break;
            case 1000:
                text = "Completed";
                break;

        }
        // Unmatched codes return null, as in the other two status helpers.
        return text;
    }
    //endregion
}
