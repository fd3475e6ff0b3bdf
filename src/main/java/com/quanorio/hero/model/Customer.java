/*
 * Holds one customer's details as strings, including counts, flags, money amounts and coordinates.
 * It is filled in one of three ways: the long positional constructor, the setters or public
 * fields, or convertObject. convertObject reads a JSON object, copies each key that is present and
 * not JSON null into its setter, and leaves the rest null. It also maps "_id" to both id and
 * custID, splits "custLocationCoord" into latitude and longitude, and stores "custProfileImg" in
 * both custProfileImg and imageURL. toString returns custName, so list widgets that call toString
 * show the name.
 */
package com.quanorio.hero.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer{


    /**
     * convertObject fills both id and custID from the same "_id" key.
     */
    private String id;
    private String custID;
    private String custName;
    private String custIcNo;

    /**
     * Stored as the plain string given, whether from the constructor, setter or JSON.
     */
    private String custPassword;
    private String custSessionID;
    private String custEmail;

    private String custContactNo;
    private String custRating;
    private String custComment;

    private String custStatus;
    private String custActiveCode;
    private String custVehicleType;

    private String custDeviceTokenID;
    private String custLocation;
    /**
     * Latitude and longitude are filled only when "custLocationCoord" splits into exactly two
     * parts.
     */
    private String custLocationCoordLat;
    private String custLocationCoordLon;

    private String custProfileImg;
    /**
     * convertObject sets this from the same "custProfileImg" key as custProfileImg.
     */
    private String imageURL;
    /**
     * These fields are public as well as having getters and setters, so callers may assign them
     * directly with the same effect.
     */
    public String custPendingJobCount;
    public String custCurrentJobCount ;

    public String custPastJobCount;
    public String custIsUsed ;
    public String custIsPaid ;

    public String custCredit ;
    public String custTotalPaid ;

    // bank settings
    public String custBankAccName ;
    public String custBankAccNo ;
    public String custBankName;
    public String custCreatedAt;

    public String custUpdatedAt;



    // constructor


    public Customer()
    {}
    /**
     * All 26 parameters are Strings taken by position, so two swapped arguments still compile and
     * land in the wrong fields; the bank fields and timestamps stay null.
     */
    public Customer(String id,String custID,String custName,String custIcNo,String custPassword,String custSessionID,String custEmail,String custContactNo,String custRating,
                    String custComment,String custStatus,String custActiveCode,String custVehicleType,String custDeviceTokenID,String custLocation,String custLocationCoordLat,String custLocationCoordLon,
                    String custProfileImg,String imageURL,String custPendingJobCount,String custCurrentJobCount,String custPastJobCount,String custIsUsed,String custIsPaid,String custCredit ,String custTotalPaid )
    {

        this.id=id;
        this.custID=custID;
        this.custName=custName;
        this.custIcNo=custIcNo;

        this.custPassword=custPassword;
        this.custSessionID=custSessionID;
        this.custEmail=custEmail;

        this.custContactNo=custContactNo;
        this.custRating=custRating;
        this.custComment=custComment;

        this.custStatus=custStatus;
        this.custActiveCode=custActiveCode;
        this.custVehicleType=custVehicleType;

        this.custDeviceTokenID=custDeviceTokenID;
        this.custLocation=custLocation;
        this.custLocationCoordLat=custLocationCoordLat;
        this.custLocationCoordLon=custLocationCoordLon;

        this.custProfileImg=custProfileImg;
        this.imageURL=imageURL;
        this.custPendingJobCount=custPendingJobCount;
        this.custCurrentJobCount =custCurrentJobCount;

        this.custPastJobCount=custPastJobCount;
        this.custIsUsed =custIsUsed;
        this.custIsPaid =custIsPaid;

        this.custCredit =custCredit;
        this.custTotalPaid =custTotalPaid;


    }



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustID() {
        return custID;
    }

    public void setCustID(String custID) {
        this.custID = custID;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustIcNo() {
        return custIcNo;
    }

    public void setCustIcNo(String custIcNo) {
        this.custIcNo = custIcNo;
    }

    public String getCustPassword() {
        return custPassword;
    }

    public void setCustPassword(String custPassword) {
        this.custPassword = custPassword;
    }

    public String getCustSessionID() {
        return custSessionID;
    }

    public void setCustSessionID(String custSessionID) {
        this.custSessionID = custSessionID;
    }

    public String getCustEmail() {
        return custEmail;
    }

    public void setCustEmail(String custEmail) {
        this.custEmail = custEmail;
    }

    public String getCustContactNo() {
        return custContactNo;
    }

    public void setCustContactNo(String custContactNo) {
        this.custContactNo = custContactNo;
    }

    public String getCustRating() {
        return custRating;
    }

    public void setCustRating(String custRating) {
        this.custRating = custRating;
    }

    public String getCustComment() {
        return custComment;
    }

    public void setCustComment(String custComment) {this.custComment = custComment;
    }

    public String getCustStatus() {
        return custStatus;
    }

    public void setCustStatus(String custStatus) {
        this.custStatus = custStatus;
    }

    public String getCustActiveCode() {
        return custActiveCode;
    }

    public void setCustActiveCode(String custActiveCode) {
        this. custActiveCode = custActiveCode;
    }

    public String getCustVehicleType() {
        return custVehicleType;
    }

    public void setCustVehicleType(String custVehicleType) {
        this.custVehicleType = custVehicleType;
    }

    public String getCustDeviceTokenID() {
        return custDeviceTokenID;
    }

    public void setCustDeviceTokenID(String custDeviceTokenID) {
        this.custDeviceTokenID = custDeviceTokenID;
    }

    public String getCustLocation() {
        return custLocation;
    }

    public void setCustLocation(String custLocation) {
        this.custLocation = custLocation;
    }

    public String getCustLocationCoordLat() {
        return custLocationCoordLat;
    }

    public void setCustLocationCoordLat(String custLocationCoordLat) {
        this.custLocationCoordLat = custLocationCoordLat;
    }

    public String getCustLocationCoordLon() {
        return custLocationCoordLon;
    }

    public void setCustLocationCoordLon(String custLocationCoordLon) {
        this.custLocationCoordLon = custLocationCoordLon;
    }

    public String getCustProfileImg() {
        return custProfileImg;
    }

    public void setCustProfileImg(String custProfileImg) {
        this.custProfileImg = custProfileImg;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Counts are kept as strings and must be parsed before any arithmetic.
     */
    public String getCustPendingJobCount() {
        return custPendingJobCount;
    }

    public void setCustPendingJobCount(String custPendingJobCount) {
        this. custPendingJobCount = custPendingJobCount;
    }

    public String getCustCurrentJobCount() {
        return custCurrentJobCount ;
    }

    public void setCustCurrentJobCount(String custCurrentJobCount) {
        this.custCurrentJobCount = custCurrentJobCount;
    }

    public String getCustPastJobCount() {
        return custPastJobCount;
    }

    public void setCustPastJobCount(String custPastJobCount) {
        this.custPastJobCount = custPastJobCount;
    }

    public String getCustIsUsed() {return custIsUsed ;
    }

    public void setCustIsUsed(String custIsUsed) {
        this.custIsUsed = custIsUsed;
    }

    public String getCustIsPaid() {
        return custIsPaid ;
    }

    public void setCustIsPaid(String custIsPaid) {
        this.custIsPaid = custIsPaid;
    }

    /**
     * Credit and total paid are strings too, with no numeric format enforced here.
     */
    public String getCustCredit() {
        return custCredit ;
    }

    public void setCustCredit(String custCredit) {
        this.custCredit = custCredit;
    }

    public String getCustTotalPaid() {
        return custTotalPaid ;
    }

    public void setCustTotalPaid(String custTotalPaid) {
        this.custTotalPaid = custTotalPaid;
    }

    public String getCustBankAccName() {
        return custBankAccName ;
    }

    public void setCustBankAccName(String custBankAccName) {
        this.custBankAccName = custBankAccName;
    }

    public String getCustBankAccNo() {
        return custBankAccNo;
    }

    public void setCustBankAccNo(String custBankAccNo) {
        this.custBankAccNo = custBankAccNo;
    }


    public String getCustBankName() {
        return custBankName;
    }

    public void setCustBankName(String custBankName) {
        this.custBankName = custBankName;
    }
    public String getCustCreatedAt() {
        return custCreatedAt;
    }

    public void setCustCreatedAt(String custCreatedAt) {
        this.custCreatedAt = custCreatedAt;
    }
    public String getCustUpdatedAt() {
        return custUpdatedAt;
    }

    public void setCustUpdatedAt(String custUpdatedAt) {
        this.custUpdatedAt = custUpdatedAt;
    }

    /**
     * Returns null when custName was never set.
     */
    @Override
    public String toString() {
        return custName;
    }



    /**
     * Each optional field is guarded by isNull, which is true both for a missing key and for JSON
     * null, so either case leaves the field null rather than throwing.
     */
    public static Customer convertObject(JSONObject jobj) throws JSONException {
        Customer u = new Customer();

        // This read is unguarded, so a JSON object without "_id" makes the whole conversion throw
        // JSONException; the isNull check below only guards custID.
        u.setId(jobj.getString("_id"));
        if(!jobj.isNull("_id"))
            u.setCustID(jobj.getString("_id"));
        if(!jobj.isNull("custName"))
            u.setCustName(jobj.getString("custName"));
        if(!jobj.isNull("custIcNo"))
            u.setCustIcNo(jobj.getString("custIcNo"));
        if(!jobj.isNull("custPassword"))
            u.setCustPassword(jobj.getString("custPassword"));
        if(!jobj.isNull("custSessionID"))
            u.setCustSessionID(jobj.getString("custSessionID"));
        if(!jobj.isNull("custEmail"))
            u.setCustEmail(jobj.getString("custEmail"));
        if(!jobj.isNull("custContactNo"))
            u.setCustContactNo(jobj.getString("custContactNo"));
        if(!jobj.isNull("custRating"))
            u.setCustRating(jobj.getString("custRating"));

        if(!jobj.isNull("custComment"))
            u.setCustComment(jobj.getString("custComment"));
        if(!jobj.isNull("custStatus"))
            u.setCustStatus(jobj.getString("custStatus"));
        if(!jobj.isNull("custActiveCode"))
            u.setCustActiveCode(jobj.getString("custActiveCode"));
        if(!jobj.isNull("custVehicleType"))
            u.setCustVehicleType(jobj.getString("custVehicleType"));

        if(!jobj.isNull("custDeviceTokenID"))
            u.setCustDeviceTokenID(jobj.getString("custDeviceTokenID"));
        if(!jobj.isNull("custLocation"))
            u.setCustLocation(jobj.getString("custLocation"));
        if (!jobj.isNull("custLocationCoord")) {
            // An array value is read through getString as its JSON text, for example
            // "[101.6,3.1]", which becomes "101.6,3.1" once the brackets are stripped.
            String locationCoord = jobj.getString("custLocationCoord").replace("[", "").replace("]", "");
            String[] coordArray = locationCoord.split(",");
            // Continuing the example, the split gives "101.6" and "3.1", stored as Lat and Lon;
            // "[]" becomes "" and splits to one empty part, so both stay null.
            if (coordArray.length == 2) {
                u.setCustLocationCoordLat(coordArray[0]);
                u.setCustLocationCoordLon(coordArray[1]);
            }

        }
        // The same key feeds both custProfileImg and imageURL.
        if(!jobj.isNull("custProfileImg"))
            u.setCustProfileImg(jobj.getString("custProfileImg"));
        if(!jobj.isNull("custProfileImg"))
            u.setImageURL(jobj.getString("custProfileImg"));
        // getString turns JSON numbers into their text, so a count of 3 is stored as "3".
        if(!jobj.isNull("custPendingJobCount"))
            u.setCustPendingJobCount(jobj.getString("custPendingJobCount"));

        if(!jobj.isNull("custCurrentJobCount"))
            u.setCustCurrentJobCount(jobj.getString("custCurrentJobCount"));

        if(!jobj.isNull("custPastJobCount"))
            u.setCustPastJobCount(jobj.getString("custPastJobCount"));
        // JSON booleans are likewise stored as the text "true" or "false".
        if(!jobj.isNull("custIsUsed"))
            u.setCustIsUsed(jobj.getString("custIsUsed"));
        if(!jobj.isNull("custIsPaid"))
            u.setCustIsPaid(jobj.getString("custIsPaid"));

        if(!jobj.isNull("custCredit"))
            u.setCustCredit(jobj.getString("custCredit"));

        if(!jobj.isNull("custTotalPaid"))
            u.setCustTotalPaid(jobj.getString("custTotalPaid"));

        //bank
        if(!jobj.isNull("custBankName"))
            u.setCustBankName(jobj.getString("custBankName"));
        if(!jobj.isNull("custBankAccNo"))
            u.setCustBankAccNo(jobj.getString("custBankAccNo"));
        if(!jobj.isNull("custBankAccName"))
            u.setCustBankAccName(jobj.getString("custBankAccName"));

        if(!jobj.isNull("custCreatedAt"))
            u.setCustCreatedAt(jobj.getString("custCreatedAt"));

        if(!jobj.isNull("custUpdatedAt"))
            u.setCustUpdatedAt(jobj.getString("custUpdatedAt"));

        // Fields whose keys were absent remain null in the returned object.
        return u;
    }
}
