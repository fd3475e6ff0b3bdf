/*
 * Builds and holds one delivery job as plain strings, mostly filled from a JSON object by the
 * static convertObject factory. convertObject starts from the empty constructor and copies each
 * key that is present and not null through the matching setter. Coordinate arrays are split into
 * separate latitude and longitude strings. The first element of "jobDespatchID" becomes either a
 * raw id or a full Despatch object. Any exception while reading stops the copying at that key, and
 * the partly filled job is still returned. The second constructor and the setters let callers
 * build or change a job by hand.
 */
package com.quanorio.hero.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mutable holder whose values are all strings; no setter checks format, so numbers, dates and
 * coordinates reach callers exactly as the server sent them or as a caller set them.
 */
public class Job {
    /**
     * Filled from the JSON key "_id", not "id", by convertObject.
     */
    private String id;
    private String jobNo;
    private String jobTitle;
    private String jobCategory;
    private String jobPlan;
    private String jobDespatchID;
    private String jobPickUpLocation;
    /**
     * Latitude and longitude strings come from one JSON coordinate array in convertObject; the
     * pair is set together or not at all, so either both are null or both hold text.
     */
    private String jobPickUpCoordLat;
    private String jobPickUpCoordLng;
    private String jobPickUpSortCodeMajor;
    private String jobPickUpSortCodeMinor;
    private String jobPickUpSortCodeCity;
    private String jobPickUpSortCodeZipcode;
    private String jobDropOffLocation;
    private String jobDropOffSortCodeMajor;
    private String jobDropOffSortCodeMinor;
    private String jobDropOffSortCodeCity;
    private String jobDropOffSortCodeZipcode;
    private String jobDropOffCoordLat;
    private String jobDropOffCoordLng;
    private String jobScheduleDate;
    /**
     * The long constructor takes no pickup due date, so this stays null unless setJobPickupDueDate
     * or convertObject fills it.
     */
    private String jobPickupDueDate;
    private String jobDueDate;
    private String jobPickUpTime;
    private String jobDeliveryTime;
    private String jobCollectedDate;
    private String jobDeliveredDate;
    private String jobCodAmount;
    private String jobCodQuantity;
    private String jobCodStatus;
    private String jobQuantity;
    private String jobVolumeWeight;
    private String jobTotalCharge;
    private String jobTotalCost;
    private String jobTotalMargin;
    private String jobCurrentCoordLat;
    private String jobCurrentCoordLng;
    private String jobEstimatedTime;
    private String jobEstimatedDistance;
    private String jobTripNotes;
    private String jobRemarks;
    private String jobStatus;
    private String jobCreatedAt;
    private String jobUpdatedAt;
    /**
     * Holds the text form of the "jobTripsJson" array, not parsed trips; the constructor does not
     * set it.
     */
    private String jobTripsJson;
    /**
     * Stays null unless the first element of "jobDespatchID" is an object that
     * Despatch.convertObject reads, or a caller passes one in.
     */
    private Despatch despatch;
    public List<Job> items = new ArrayList<>();
    public List<Trip> trips = new ArrayList<>();
    /**
     * Leaves every string field null and both lists empty; convertObject starts from this and
     * fills only the keys it finds.
     */
    public Job(){

    }

    /**
     * Copies each argument into the field of the same name in the order listed; jobPickupDueDate
     * and jobTripsJson are not parameters and stay null, and the two lists still start empty from
     * their field initializers.
     */
    public Job(String id, String jobNo, String jobTitle, String jobCategory, String jobPlan,
        String jobDespatchID, String jobPickUpLocation, String jobPickUpCoordLat,
                String jobPickUpCoordLng, String jobPickUpSortCodeMajor, String jobPickUpSortCodeMinor,
                String jobPickUpSortCodeCity, String jobPickUpSortCodeZipcode, String jobDropOffLocation,
                String jobDropOffSortCodeMajor, String jobDropOffSortCodeMinor, String jobDropOffSortCodeCity,
                String jobDropOffSortCodeZipcode, String jobDropOffCoordLat, String jobDropOffCoordLng,
                String jobScheduleDate, String jobDueDate, String jobPickUpTime, String jobDeliveryTime,
                String jobCollectedDate, String jobDeliveredDate, String jobCodAmount, String jobCodQuantity,
                String jobCodStatus, String jobQuantity, String jobVolumeWeight, String jobTotalCharge, String jobTotalCost,
                String jobTotalMargin, String jobCurrentCoordLat, String jobCurrentCoordLng, String jobEstimatedTime,
                String jobEstimatedDistance, String jobTripNotes, String jobRemarks, String jobStatus, String jobCreatedAt,
                String jobUpdatedAt, Despatch despatch) {
        this.id = id;
        this.jobNo = jobNo;
        this.jobTitle = jobTitle;
        this.jobCategory = jobCategory;
        this.jobPlan = jobPlan;
        this.jobDespatchID = jobDespatchID;
        this.jobPickUpLocation = jobPickUpLocation;
        this.jobPickUpCoordLat = jobPickUpCoordLat;
        this.jobPickUpCoordLng = jobPickUpCoordLng;
        this.jobPickUpSortCodeMajor = jobPickUpSortCodeMajor;
        this.jobPickUpSortCodeMinor = jobPickUpSortCodeMinor;
        this.jobPickUpSortCodeCity = jobPickUpSortCodeCity;
        this.jobPickUpSortCodeZipcode = jobPickUpSortCodeZipcode;
        this.jobDropOffLocation = jobDropOffLocation;
        this.jobDropOffSortCodeMajor = jobDropOffSortCodeMajor;
        this.jobDropOffSortCodeMinor = jobDropOffSortCodeMinor;
        this.jobDropOffSortCodeCity = jobDropOffSortCodeCity;
        this.jobDropOffSortCodeZipcode = jobDropOffSortCodeZipcode;
        this.jobDropOffCoordLat = jobDropOffCoordLat;
        this.jobDropOffCoordLng = jobDropOffCoordLng;
        this.jobScheduleDate = jobScheduleDate;
        this.jobDueDate = jobDueDate;
        this.jobPickUpTime = jobPickUpTime;
        this.jobDeliveryTime = jobDeliveryTime;
        this.jobCollectedDate = jobCollectedDate;
        this.jobDeliveredDate = jobDeliveredDate;
        this.jobCodAmount = jobCodAmount;
        this.jobCodQuantity = jobCodQuantity;
        this.jobCodStatus = jobCodStatus;
        this.jobQuantity = jobQuantity;
        this.jobVolumeWeight = jobVolumeWeight;
        this.jobTotalCharge = jobTotalCharge;
        this.jobTotalCost = jobTotalCost;
        this.jobTotalMargin = jobTotalMargin;
        this.jobCurrentCoordLat = jobCurrentCoordLat;
        this.jobCurrentCoordLng = jobCurrentCoordLng;
        this.jobEstimatedTime = jobEstimatedTime;
        this.jobEstimatedDistance = jobEstimatedDistance;
        this.jobTripNotes = jobTripNotes;
        this.jobRemarks = jobRemarks;
        this.jobStatus = jobStatus;
        this.jobCreatedAt = jobCreatedAt;
        this.jobUpdatedAt = jobUpdatedAt;
        this.despatch = despatch;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobNo() {
        return jobNo;
    }

    public void setJobNo(String jobNo) {
        this.jobNo = jobNo;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobCategory() {
        return jobCategory;
    }

    public void setJobCategory(String jobCategory) {
        this.jobCategory = jobCategory;
    }

    public String getJobPlan() {
        return jobPlan;
    }

    public void setJobPlan(String jobPlan) {
        this.jobPlan = jobPlan;
    }

    /**
     * After convertObject this is either the text of the first "jobDespatchID" element or, when
     * that element is an object, the id returned by the parsed Despatch.
     */
    public String getJobDespatchID() {
        return jobDespatchID;
    }

    public void setJobDespatchID(String jobDespatchID) {
        this.jobDespatchID = jobDespatchID;
    }

    public String getJobPickUpLocation() {
        return jobPickUpLocation;
    }

    public void setJobPickUpLocation(String jobPickUpLocation) {
        this.jobPickUpLocation = jobPickUpLocation;
    }

    public String getJobPickUpCoordLat() {
        return jobPickUpCoordLat;
    }

    public void setJobPickUpCoordLat(String jobPickUpCoordLat) {
        this.jobPickUpCoordLat = jobPickUpCoordLat;
    }

    public String getJobPickUpCoordLng() {
        return jobPickUpCoordLng;
    }

    public void setJobPickUpCoordLng(String jobPickUpCoordLng) {
        this.jobPickUpCoordLng = jobPickUpCoordLng;
    }

    public String getJobPickUpSortCodeMajor() {
        return jobPickUpSortCodeMajor;
    }

    public void setJobPickUpSortCodeMajor(String jobPickUpSortCodeMajor) {
        this.jobPickUpSortCodeMajor = jobPickUpSortCodeMajor;
    }

    public String getJobPickUpSortCodeMinor() {
        return jobPickUpSortCodeMinor;
    }

    public void setJobPickUpSortCodeMinor(String jobPickUpSortCodeMinor) {
        this.jobPickUpSortCodeMinor = jobPickUpSortCodeMinor;
    }

    public String getJobPickUpSortCodeCity() {
        return jobPickUpSortCodeCity;
    }

    public void setJobPickUpSortCodeCity(String jobPickUpSortCodeCity) {
        this.jobPickUpSortCodeCity = jobPickUpSortCodeCity;
    }

    public String getJobPickUpSortCodeZipcode() {
        return jobPickUpSortCodeZipcode;
    }

    public void setJobPickUpSortCodeZipcode(String jobPickUpSortCodeZipcode) {
        this.jobPickUpSortCodeZipcode = jobPickUpSortCodeZipcode;
    }

    public String getJobDropOffLocation() {
        return jobDropOffLocation;
    }

    public void setJobDropOffLocation(String jobDropOffLocation) {
        this.jobDropOffLocation = jobDropOffLocation;
    }

    public String getJobDropOffSortCodeMajor() {
        return jobDropOffSortCodeMajor;
    }

    public void setJobDropOffSortCodeMajor(String jobDropOffSortCodeMajor) {
        this.jobDropOffSortCodeMajor = jobDropOffSortCodeMajor;
    }

    public String getJobDropOffSortCodeMinor() {
        return jobDropOffSortCodeMinor;
    }

    public void setJobDropOffSortCodeMinor(String jobDropOffSortCodeMinor) {
        this.jobDropOffSortCodeMinor = jobDropOffSortCodeMinor;
    }

    public String getJobDropOffSortCodeCity() {
        return jobDropOffSortCodeCity;
    }

    public void setJobDropOffSortCodeCity(String jobDropOffSortCodeCity) {
        this.jobDropOffSortCodeCity = jobDropOffSortCodeCity;
    }

    public String getJobDropOffSortCodeZipcode() {
        return jobDropOffSortCodeZipcode;
    }

    public void setJobDropOffSortCodeZipcode(String jobDropOffSortCodeZipcode) {
        this.jobDropOffSortCodeZipcode = jobDropOffSortCodeZipcode;
    }

    public String getJobDropOffCoordLat() {
        return jobDropOffCoordLat;
    }

    public void setJobDropOffCoordLat(String jobDropOffCoordLat) {
        this.jobDropOffCoordLat = jobDropOffCoordLat;
    }

    public String getJobDropOffCoordLng() {
        return jobDropOffCoordLng;
    }

    public void setJobDropOffCoordLng(String jobDropOffCoordLng) {
        this.jobDropOffCoordLng = jobDropOffCoordLng;
    }

    public String getJobScheduleDate() {
        return jobScheduleDate;
    }

    public void setJobScheduleDate(String jobScheduleDate) {
        this.jobScheduleDate = jobScheduleDate;
    }

    public String getJobPickupDueDate() {
        return jobPickupDueDate;
    }

    public void setJobPickupDueDate(String jobPickupDueDate) {
        this.jobPickupDueDate = jobPickupDueDate;
    }

    public String getJobDueDate() {
        return jobDueDate;
    }

    public void setJobDueDate(String jobDueDate) {
        this.jobDueDate = jobDueDate;
    }

    public String getJobPickUpTime() {
        return jobPickUpTime;
    }

    public void setJobPickUpTime(String jobPickUpTime) {
        this.jobPickUpTime = jobPickUpTime;
    }

    public String getJobDeliveryTime() {
        return jobDeliveryTime;
    }

    public void setJobDeliveryTime(String jobDeliveryTime) {
        this.jobDeliveryTime = jobDeliveryTime;
    }

    public String getJobCollectedDate() {
        return jobCollectedDate;
    }

    public void setJobCollectedDate(String jobCollectedDate) {
        this.jobCollectedDate = jobCollectedDate;
    }

    public String getJobDeliveredDate() {
        return jobDeliveredDate;
    }

    public void setJobDeliveredDate(String jobDeliveredDate) {
        this.jobDeliveredDate = jobDeliveredDate;
    }

    public String getJobCodAmount() {
        return jobCodAmount;
    }

    public void setJobCodAmount(String jobCodAmount) {
        this.jobCodAmount = jobCodAmount;
    }

    public String getJobCodQuantity() {
        return jobCodQuantity;
    }

    public void setJobCodQuantity(String jobCodQuantity) {
        this.jobCodQuantity = jobCodQuantity;
    }

    public String getJobCodStatus() {
        return jobCodStatus;
    }

    public void setJobCodStatus(String jobCodStatus) {
        this.jobCodStatus = jobCodStatus;
    }

    public String getJobQuantity() {
        return jobQuantity;
    }

    public void setJobQuantity(String jobQuantity) {
        this.jobQuantity = jobQuantity;
    }

    public String getJobVolumeWeight() {
        return jobVolumeWeight;
    }

    public void setJobVolumeWeight(String jobVolumeWeight) {
        this.jobVolumeWeight = jobVolumeWeight;
    }

    public String getJobTotalCharge() {
        return jobTotalCharge;
    }

    public void setJobTotalCharge(String jobTotalCharge) {
        this.jobTotalCharge = jobTotalCharge;
    }

    public String getJobTotalCost() {
        return jobTotalCost;
    }

    public void setJobTotalCost(String jobTotalCost) {
        this.jobTotalCost = jobTotalCost;
    }

    public String getJobTotalMargin() {
        return jobTotalMargin;
    }

    public void setJobTotalMargin(String jobTotalMargin) {
        this.jobTotalMargin = jobTotalMargin;
    }

    public String getJobCurrentCoordLat() {
        return jobCurrentCoordLat;
    }

    public void setJobCurrentCoordLat(String jobCurrentCoordLat) {
        this.jobCurrentCoordLat = jobCurrentCoordLat;
    }

    public String getJobCurrentCoordLng() {
        return jobCurrentCoordLng;
    }

    public void setJobCurrentCoordLng(String jobCurrentCoordLng) {
        this.jobCurrentCoordLng = jobCurrentCoordLng;
    }

    public String getJobEstimatedTime() {
        return jobEstimatedTime;
    }

    public void setJobEstimatedTime(String jobEstimatedTime) {
        this.jobEstimatedTime = jobEstimatedTime;
    }

    public String getJobEstimatedDistance() {
        return jobEstimatedDistance;
    }

    public void setJobEstimatedDistance(String jobEstimatedDistance) {
        this.jobEstimatedDistance = jobEstimatedDistance;
    }

    public String getJobTripNotes() {
        return jobTripNotes;
    }

    public void setJobTripNotes(String jobTripNotes) {
        this.jobTripNotes = jobTripNotes;
    }

    public String getJobRemarks() {
        return jobRemarks;
    }

    public void setJobRemarks(String jobRemarks) {
        this.jobRemarks = jobRemarks;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getJobCreatedAt() {
        return jobCreatedAt;
    }

    public void setJobCreatedAt(String jobCreatedAt) {
        this.jobCreatedAt = jobCreatedAt;
    }

    public String getJobUpdatedAt() {
        return jobUpdatedAt;
    }

    public void setJobUpdatedAt(String jobUpdatedAt) {
        this.jobUpdatedAt = jobUpdatedAt;
    }

    /**
     * Returns the array as one string, such as "[{...},{...}]", so a caller must parse it again to
     * reach single trips.
     */
    public String getJobTripsJson() {
        return jobTripsJson;
    }

    public void setJobTripsJson(String jobTripsJson) {
        this.jobTripsJson = jobTripsJson;
    }

    public Despatch getDespatch() {
        return despatch;
    }

    public void setDespatch(Despatch despatch) {
        this.despatch = despatch;
    }

    @Override
    public String toString() {
        return jobNo;
    }

    /**
     * Although JSONException is declared, the catch and the return inside finally mean the method
     * always returns a Job, possibly with only some fields set. Keys are read in a fixed order, so
     * a failure on one key leaves that key and every later key unset.
     */
    public static Job convertObject(JSONObject object) throws JSONException {
        Job job = new Job();
        try {
            // isNull is true both for a missing key and for a JSON null, so absent keys leave the
            // field null. getString also turns numbers and booleans into text, so 42 becomes "42".
            if (!object.isNull("_id"))
                job.setId(object.getString("_id"));

            if (!object.isNull("jobNo"))
                job.setJobNo(object.getString("jobNo"));

            if (!object.isNull("jobTitle"))
                job.setJobTitle(object.getString("jobTitle"));

            if (!object.isNull("jobCategory"))
                job.setJobCategory(object.getString("jobCategory"));

            if (!object.isNull("jobPlan"))
                job.setJobPlan(object.getString("jobPlan"));

            if (!object.isNull("jobPickUpLocation"))
                job.setJobPickUpLocation(object.getString("jobPickUpLocation"));

            if (!object.isNull("jobPickUpCoord")) {
                // getString on an array value gives its JSON text. For example [3.15,101.7]
                // becomes "[3.15,101.7]", the brackets are stripped to "3.15,101.7", and the split
                // yields "3.15" and "101.7".
                String location = object.getString("jobPickUpCoord").replace("[","").replace("]","");
                String[] locations = location.split(",");
                // Only a value with exactly two parts is used, first as latitude and second as
                // longitude; a single number, an empty array or three values leaves both fields
                // null.
                if(locations.length == 2) {
                    job.setJobPickUpCoordLat(locations[0]);
                    job.setJobPickUpCoordLng(locations[1]);
                }
            }

            if (!object.isNull("jobPickUpSortCodeMajor"))
                job.setJobPickUpSortCodeMajor(object.getString("jobPickUpSortCodeMajor"));

            if (!object.isNull("jobPickUpSortCodeMinor"))
                job.setJobPickUpSortCodeMinor(object.getString("jobPickUpSortCodeMinor"));

            if (!object.isNull("jobPickUpSortCodeCity"))
                job.setJobPickUpSortCodeCity(object.getString("jobPickUpSortCodeCity"));

            if (!object.isNull("jobPickUpSortCodeZipcode"))
                job.setJobPickUpSortCodeZipcode(object.getString("jobPickUpSortCodeZipcode"));

            if (!object.isNull("jobDropOffLocation"))
                job.setJobDropOffLocation(object.getString("jobDropOffLocation"));

            if (!object.isNull("jobDropOffSortCodeMajor"))
                job.setJobDropOffSortCodeMajor(object.getString("jobDropOffSortCodeMajor"));

            if (!object.isNull("jobDropOffSortCodeMinor"))
                job.setJobDropOffSortCodeMinor(object.getString("jobDropOffSortCodeMinor"));

            if (!object.isNull("jobDropOffSortCodeCity"))
                job.setJobDropOffSortCodeCity(object.getString("jobDropOffSortCodeCity"));

            if (!object.isNull("jobDropOffSortCodeZipcode"))
                job.setJobDropOffSortCodeZipcode(object.getString("jobDropOffSortCodeZipcode"));

            // Same stripping and splitting as the pickup coordinate; the drop-off pair is read
            // after the drop-off sort codes, so an error there leaves these null too.
            if (!object.isNull("jobDropOffCoord")) {
                String location = object.getString("jobDropOffCoord").replace("[","").replace("]","");
                String[] locations = location.split(",");
                if(locations.length == 2) {
                    job.setJobDropOffCoordLat(locations[0]);
                    job.setJobDropOffCoordLng(locations[1]);
                }
            }

            // Dates and times are stored as the raw strings from the JSON with no parsing, so
            // their format is whatever the server sends.
            if (!object.isNull("jobScheduleDate"))
                job.setJobScheduleDate(object.getString("jobScheduleDate"));

            if (!object.isNull("jobPickupDueDate"))
                job.setJobPickupDueDate(object.getString("jobPickupDueDate"));

            if (!object.isNull("jobDueDate"))
                job.setJobDueDate(object.getString("jobDueDate"));

            if (!object.isNull("jobPickUpTime"))
                job.setJobPickUpTime(object.getString("jobPickUpTime"));

            if (!object.isNull("jobDeliveryTime"))
                job.setJobDeliveryTime(object.getString("jobDeliveryTime"));

            if (!object.isNull("jobCollectedDate"))
                job.setJobCollectedDate(object.getString("jobCollectedDate"));

            if (!object.isNull("jobDeliveredDate"))
                job.setJobDeliveredDate(object.getString("jobDeliveredDate"));

            // Cash-on-delivery and charge values stay text; a JSON number such as 0 or 12.5
            // becomes "0" or "12.5", and callers convert them if they need arithmetic.
            if (!object.isNull("jobCodAmount"))
                job.setJobCodAmount(object.getString("jobCodAmount"));

            if (!object.isNull("jobCodQuantity"))
                job.setJobCodQuantity(object.getString("jobCodQuantity"));

            if (!object.isNull("jobCodStatus"))
                job.setJobCodStatus(object.getString("jobCodStatus"));

            if (!object.isNull("jobQuantity"))
                job.setJobQuantity(object.getString("jobQuantity"));

            if (!object.isNull("jobVolumeWeight"))
                job.setJobVolumeWeight(object.getString("jobVolumeWeight"));

            if (!object.isNull("jobTotalCharge"))
                job.setJobTotalCharge(object.getString("jobTotalCharge"));

            if (!object.isNull("jobTotalCost"))
                job.setJobTotalCost(object.getString("jobTotalCost"));

            if (!object.isNull("jobTotalMargin"))
                job.setJobTotalMargin(object.getString("jobTotalMargin"));

            // Current position uses the same two-part rule, so a malformed value leaves both
            // current coordinate fields null without stopping the parse.
            if (!object.isNull("jobCurrentCoord")) {
                String location = object.getString("jobCurrentCoord").replace("[","").replace("]","");
                String[] locations = location.split(",");
                if(locations.length == 2) {
                    job.setJobCurrentCoordLat(locations[0]);
                    job.setJobCurrentCoordLng(locations[1]);
                }
            }

            if (!object.isNull("jobEstimatedTime"))
                job.setJobEstimatedTime(object.getString("jobEstimatedTime"));

            if (!object.isNull("jobEstimatedDistance"))
                job.setJobEstimatedDistance(object.getString("jobEstimatedDistance"));

            if (!object.isNull("jobTripNotes"))
                job.setJobTripNotes(object.getString("jobTripNotes"));

            if (!object.isNull("jobRemarks"))
                job.setJobRemarks(object.getString("jobRemarks"));

            if (!object.isNull("jobStatus"))
                job.setJobStatus(object.getString("jobStatus"));

            if (!object.isNull("jobCreatedAt"))
                job.setJobCreatedAt(object.getString("jobCreatedAt"));

            if (!object.isNull("jobUpdatedAt"))
                job.setJobUpdatedAt(object.getString("jobUpdatedAt"));

            // The text form is stored before the array is read, so it is kept even if the loop
            // below fails.
            if (!object.isNull("jobTripsJson")) {
                job.setJobTripsJson(object.getString("jobTripsJson"));
                // If the value is present but not an array, getJSONArray throws. The outer catch
                // then ends the parse, and the despatch fields below stay unset.
                JSONArray jsonArray = object.getJSONArray("jobTripsJson");

                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject tripObject = jsonArray.getJSONObject(i);
                    // Each trip element is only written to the Android log under the tag
                    // "tripObject"; an element that is not an object makes getJSONObject throw and
                    // ends the whole parse.
                    Log.i("tripObject", tripObject.toString());
                }
            }

            // The despatch reference is read last, so any earlier exception skips it entirely.
            if (!object.isNull("jobDespatchID")) {


                // Expects an array; a plain string value makes this throw, and the job comes back
                // without a despatch id or Despatch.
                JSONArray jsonArray = object.getJSONArray("jobDespatchID");

                if(jsonArray.length() > 0){
                    try {
                        // First attempt: stores the first element as text, which is the id itself
                        // when the element is a string, or the object's JSON text when it is an
                        // object. Its own catch keeps a failure here from skipping the second
                        // attempt.
                        job.setJobDespatchID(jsonArray.get(0).toString());
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // Second attempt: succeeds only when the first element is an object; for a
                        // string element getJSONObject throws, this catch prints it, and the id
                        // from the first attempt stays.
                        Despatch despatch = Despatch.convertObject(jsonArray.getJSONObject(0));
                        job.setDespatch(despatch);
                        // Replaces the text stored above with the parsed Despatch id, so for an
                        // object element the field ends up holding the id rather than the whole
                        // JSON text.
                        job.setJobDespatchID(despatch.getId());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

        }catch (Exception e){
            // Prints the trace and moves on to finally, so callers learn of a failure only through
            // fields that stayed null.
            e.printStackTrace();
        }finally {
            // Returning inside finally hands back the job on every path, including when an
            // exception other than one caught above is in flight, because a return in finally
            // discards it.
            return job;
        }
    }
}
