/*
 * Holds one dispatch record as plain string fields and builds it from a JSON object. convertObject
 * starts from an empty instance and copies "_id" into both id and despatchesID. It then copies
 * each key that is present and non-null through the matching setter, so absent keys leave their
 * fields null. The one derived step splits the "despCoord" text into separate latitude and
 * longitude strings, and "despProfilePic" is stored twice, as the profile picture and as imageURL.
 * No value is parsed into a number, so counts, credits, ratings and coordinates stay as the text
 * read from the JSON; the two constructors and the setters are other ways to fill the same fields.
 */
package com.quanorio.hero.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Despatch {

    /**
     * convertObject sets this from "_id" and writes the same text into despatchesID, so the two
     * match for parsed instances unless a setter later changes one of them.
     */
    private String id;
    private String despatchesID;
    private String despName;
    private String despContactNo;
    private String despEmail;
    private String despIcNo;
    private String despSessionID;
    private String despPassword;
    private String despLicenseNo;
    private String despLicensePic;
    private String despProfilePic;
    private String despComment;
    /**
     * Credit values are kept as text; nothing in this class converts, adds or compares them.
     */
    private String despCredit;
    private String despStatus;
    private String despTempCredit;
    private String despVehicleType;
    private String despVehiclePlateNo;
    private String despDeviceTokenID;
    private String despLocation;
    /**
     * No JSON key of its own sets latitude or longitude; convertObject fills both from the two
     * halves of "despCoord", and both stay null if that value does not split into exactly two
     * parts.
     */
    private String despCoordLat;
    private String despCoordLon;
    /**
     * convertObject gives this the same text as despProfilePic, while the short constructor sets
     * it with no profile picture at all.
     */
    private String imageURL;
    private String despRating;
    /**
     * Neither constructor takes points or bonus, so only convertObject or the setters can fill
     * them.
     */
    private String despPoints;
    private String despBonus;
    private String despActiveStatus;

    /**
     * Job counts and capacity values are stored as received; none of them is checked, summed or
     * compared here.
     */
    private String despType;
    private String despPendingJobCount;
    private String despCurrentJobCount;
    private String despPastJobCount;
    private String despRejectJobCount;
    private String despCapacityScore;
    private String despCapacityStatus;

    /**
     * Neither constructor takes any field from here down, so they stay null unless convertObject
     * or a setter fills them.
     */
    private String vehicleUsedType;
    private String despPositionType;
    private String despExpectedSalary;
    private String despPreferredZipcode;
    private String despReferralCode;
    private String despCreatedAt;
    private String despUpdatedAt;

    /**
     * Leaves every field null; convertObject starts from this state and sets only the keys the
     * JSON actually holds.
     */
    public Despatch() {
    }

    /**
     * Fills the fields a short listing needs: identity, contact, rating, coordinates, active
     * status and image. Every other field stays null, including despName, so toString returns null
     * for an instance built this way.
     */
    public Despatch(String id, String despatchesID, String despContactNo, String despEmail, String despIcNo, String despRating, String despCoordLat, String despCoordLon, String despActiveStatus, String imageURL) {
        this.id = id;
        this.despContactNo = despContactNo;
        this.despEmail = despEmail;
        this.despIcNo = despIcNo;
        this.despRating = despRating;
        this.despCoordLat = despCoordLat;
        this.despCoordLon = despCoordLon;
        this.despActiveStatus = despActiveStatus;
        this.imageURL = imageURL;
    }

    /**
     * The parameter order differs from the field order: despRating and despActiveStatus come
     * before the coordinates, and imageURL follows them. Because every argument is a String,
     * swapped arguments still compile, so check the order at call sites.
     */
    public Despatch(String id, String despatchesID, String despName, String despContactNo, String despEmail, String despIcNo, String despSessionID, String despPassword, String despLicenseNo, String despLicensePic, String despProfilePic, String despComment, String despCredit, String despStatus, String despTempCredit, String despVehicleType, String despVehiclePlateNo, String despDeviceTokenID, String despLocation, String despRating, String despActiveStatus, String despCoordLat, String despCoordLon, String imageURL, String despType, String despPendingJobCount, String despCurrentJobCount, String despPastJobCount, String despRejectJobCount, String despCapacityScore, String despCapacityStatus) {

        this.id = id;
        this.despatchesID = despatchesID;
        this.despName = despName;
        this.despContactNo = despContactNo;
        this.despEmail = despEmail;
        this.despIcNo = despIcNo;
        this.despSessionID = despSessionID;
        this.despPassword = despPassword;
        this.despLicenseNo = despLicenseNo;
        this.despLicensePic = despLicensePic;
        this.despProfilePic = despProfilePic;
        this.despComment = despComment;
        this.despCredit = despCredit;
        this.despStatus = despStatus;
        this.despTempCredit = despTempCredit;
        this.despVehicleType = despVehicleType;
        this.despVehiclePlateNo = despVehiclePlateNo;
        this.despDeviceTokenID = despDeviceTokenID;
        this.despLocation = despLocation;
        this.despRating = despRating;
        this.despActiveStatus = despActiveStatus;
        this.despCoordLat = despCoordLat;
        this.despCoordLon = despCoordLon;
        this.imageURL = imageURL;

        // The type, job-count and capacity fields come from the tail of the parameter list, after
        // imageURL.
        this.despType = despType;
        this.despPendingJobCount = despPendingJobCount;
        this.despCurrentJobCount = despCurrentJobCount;
        this.despPastJobCount = despPastJobCount;
        this.despRejectJobCount = despRejectJobCount;
        this.despCapacityScore = despCapacityScore;
        this.despCapacityStatus = despCapacityStatus;
    }

    /**
     * For instances from convertObject this holds the same text as getDespatchesID.
     */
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

    public String getDespContactNo() {
        return despContactNo;
    }

    public void setDespContactNo(String despContactNo) {
        this.despContactNo = despContactNo;
    }

    public String getDespEmail() {
        return despEmail;
    }

    public void setDespEmail(String despEmail) {
        this.despEmail = despEmail;
    }

    public String getDespIcNo() {
        return despIcNo;
    }

    public void setDespIcNo(String despIcNo) {
        this.despIcNo = despIcNo;
    }

    public String getDespRating() {
        return despRating;
    }

    public void setDespRating(String despRating) {
        this.despRating = despRating;
    }

    public String getDespPoints() {
        return despPoints;
    }

    public void setDespPoints(String despPoints) {
        this.despPoints = despPoints;
    }

    public String getDespBonus() {
        return despBonus;
    }

    public void setDespBonus(String despBonus) {
        this.despBonus = despBonus;
    }

    public String getDespActiveStatus() {
        return despActiveStatus;
    }

    public void setDespActiveStatus(String despActiveStatus) {
        this.despActiveStatus = despActiveStatus;
    }

    /**
     * Equal to getId for parsed instances; the short constructor leaves it null.
     */
    public String getDespatchesID() {
        return despatchesID;
    }

    public void setDespatchesID(String despatchesID) {
        this.despatchesID = despatchesID;
    }

    public String getDespSessionID() {
        return despSessionID;
    }

    public void setDespSessionID(String despSessionID) {
        this.despSessionID = despSessionID;
    }

    public String getDespPassword() {
        return despPassword;
    }

    public void setDespPassword(String despPassword) {
        this.despPassword = despPassword;
    }

    public String getDespLicenseNo() {
        return despLicenseNo;
    }

    public void setDespLicenseNo(String despLicenseNo) {
        this.despLicenseNo = despLicenseNo;
    }

    public String getDespLicensePic() {
        return despLicensePic;
    }

    public void setDespLicensePic(String despLicensePic) {
        this.despLicensePic = despLicensePic;
    }

    public String getDespProfilePic() {
        return despProfilePic;
    }

    public void setDespProfilePic(String despProfilePic) {
        this.despProfilePic = despProfilePic;
    }

    public String getDespComment() {
        return despComment;
    }

    public void setDespComment(String despComment) {
        this.despComment = despComment;
    }

    public String getDespCredit() {
        return despCredit;
    }

    public void setDespCredit(String despCredit) {
        this.despCredit = despCredit;
    }

    public String getDespStatus() {
        return despStatus;
    }

    public void setDespStatus(String despStatus) {
        this.despStatus = despStatus;
    }

    public String getDespTempCredit() {
        return despTempCredit;
    }

    public void setDespTempCredit(String despTempCredit) {
        this.despTempCredit = despTempCredit;
    }

    public String getDespVehicleType() {
        return despVehicleType;
    }

    public void setDespVehicleType(String despVehicleType) {
        this.despVehicleType = despVehicleType;
    }

    public String getDespVehiclePlateNo() {
        return despVehiclePlateNo;
    }

    public void setDespVehiclePlateNo(String despVehiclePlateNo) {
        this.despVehiclePlateNo = despVehiclePlateNo;
    }

    public String getDespDeviceTokenID() {
        return despDeviceTokenID;
    }

    public void setDespDeviceTokenID(String despDeviceTokenID) {
        this.despDeviceTokenID = despDeviceTokenID;
    }

    public String getDespLocation() {
        return despLocation;
    }

    public void setDespLocation(String despLocation) {
        this.despLocation = despLocation;
    }

    public String getDespCoordLat() {
        return despCoordLat;
    }

    public void setDespCoordLat(String despCoordLat) {
        this.despCoordLat = despCoordLat;
    }

    public String getDespCoordLon() {
        return despCoordLon;
    }

    public void setDespCoordLon(String despCoordLon) {
        this.despCoordLon = despCoordLon;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }


    public String getDespType() {
        return despType;
    }

    public void setDespType(String despType) {
        this.despType = despType;
    }

    public String getDespPendingJobCount() {
        return despPendingJobCount;
    }

    public void setDespPendingJobCount(String despPendingJobCount) {
        this.despPendingJobCount = despPendingJobCount;
    }

    public String getDespCurrentJobCount() {
        return despCurrentJobCount;
    }

    public void setDespCurrentJobCount(String despCurrentJobCount) {
        this.despCurrentJobCount = despCurrentJobCount;
    }

    public String getDespPastJobCount() {
        return despPastJobCount;
    }

    public void setDespPastJobCount(String despPastJobCount) {
        this.despPastJobCount = despPastJobCount;
    }

    public String getDespRejectJobCount() {
        return despRejectJobCount;
    }

    public void setDespRejectJobCount(String despRejectJobCount) {
        this.despRejectJobCount = despRejectJobCount;
    }

    public String getDespCapacityScore() {
        return despCapacityScore;
    }

    public void setDespCapacityScore(String despCapacityScore) {
        this.despCapacityScore = despCapacityScore;
    }

    public String getDespCapacityStatus() {
        return despCapacityStatus;
    }

    public void setDespCapacityStatus(String despCapacityStatus) {
        this.despCapacityStatus = despCapacityStatus;
    }


    /**
     * Kept apart from despVehicleType; each is read from its own JSON key and neither is derived
     * from the other.
     */
    public String getVehicleUsedType() {
        return vehicleUsedType;
    }

    public void setVehicleUsedType(String vehicleUsedType) {
        this.vehicleUsedType = vehicleUsedType;
    }

    public String getDespPositionType() {
        return despPositionType;
    }

    public void setDespPositionType(String despPositionType) {
        this.despPositionType = despPositionType;
    }

    public String getDespExpectedSalary() {
        return despExpectedSalary;
    }

    public void setDespExpectedSalary(String despExpectedSalary) {
        this.despExpectedSalary = despExpectedSalary;
    }

    public String getDespPreferredZipcode() {
        return despPreferredZipcode;
    }

    public void setDespPreferredZipcode(String despPreferredZipcode) {
        this.despPreferredZipcode = despPreferredZipcode;
    }

    public String getDespReferralCode() {
        return despReferralCode;
    }

    public void setDespReferralCode(String despReferralCode) {
        this.despReferralCode = despReferralCode;
    }

    public String getDespCreatedAt() {
        return despCreatedAt;
    }

    public void setDespCreatedAt(String despCreatedAt) {
        this.despCreatedAt = despCreatedAt;
    }

    public String getDespUpdatedAt() {
        return despUpdatedAt;
    }

    public void setDespUpdatedAt(String despUpdatedAt) {
        this.despUpdatedAt = despUpdatedAt;
    }

    /**
     * Returns only the name, so anything that prints these objects shows the name. It returns null
     * when despName was never set, for example after the short constructor or when the JSON had no
     * despName.
     */
    @Override
    public String toString() {
        return despName;
    }

    /**
     * Builds an instance from one JSON record. For every key except "_id", isNull is true both for
     * a missing key and for a JSON null, and in either case the field keeps its null default.
     */
    public static Despatch convertObject(JSONObject object) throws JSONException {
        Despatch despatch = new Despatch();

        // "_id" is required: this getString runs before any isNull check and throws JSONException
        // if the key is missing, and the whole conversion then fails with no partial object
        // returned.
        despatch.setId(object.getString("_id"));

        // This check only runs after the getString above has succeeded, so despatchesID receives
        // the same text as id.
        if(!object.isNull("_id")){
            despatch.setDespatchesID(object.getString("_id"));
        }

        if(!object.isNull("despName")){
            despatch.setDespName(object.getString("despName"));
        }

        if(!object.isNull("despContactNo")){
            despatch.setDespContactNo(object.getString("despContactNo"));
        }

        if(!object.isNull("despEmail")){
            despatch.setDespEmail(object.getString("despEmail"));
        }

        if(!object.isNull("despIcNo")){
            despatch.setDespIcNo(object.getString("despIcNo"));
        }

        if(!object.isNull("despSessionID")){
            despatch.setDespSessionID(object.getString("despSessionID"));
        }

        if(!object.isNull("despPassword")){
            despatch.setDespPassword(object.getString("despPassword"));
        }

        if(!object.isNull("despLicenseNo")){
            despatch.setDespLicenseNo(object.getString("despLicenseNo"));
        }

        if(!object.isNull("despLicensePic")){
            despatch.setDespLicensePic(object.getString("despLicensePic"));
        }

        if(!object.isNull("despProfilePic")){
            despatch.setDespProfilePic(object.getString("despProfilePic"));
        }

        if(!object.isNull("despComment")){
            despatch.setDespComment(object.getString("despComment"));
        }

        if(!object.isNull("despCredit")){
            despatch.setDespCredit(object.getString("despCredit"));
        }

        if(!object.isNull("despStatus")){
            despatch.setDespStatus(object.getString("despStatus"));
        }

        if(!object.isNull("despTempCredit")){
            despatch.setDespTempCredit(object.getString("despTempCredit"));
        }

        if(!object.isNull("despVehicleType")){
            despatch.setDespVehicleType(object.getString("despVehicleType"));
        }

        if(!object.isNull("despVehiclePlateNo")){
            despatch.setDespVehiclePlateNo(object.getString("despVehiclePlateNo"));
        }

        if(!object.isNull("despDeviceTokenID")){
            despatch.setDespDeviceTokenID(object.getString("despDeviceTokenID"));
        }

        if(!object.isNull("despLocation")){
            despatch.setDespLocation(object.getString("despLocation"));
        }

        if(!object.isNull("despRating")){
            despatch.setDespRating(object.getString("despRating"));
        }

        if(!object.isNull("despActiveStatus")){
            despatch.setDespActiveStatus(object.getString("despActiveStatus"));
        }

        if(!object.isNull("despPoints")){
            despatch.setDespPoints(object.getString("despPoints"));
        }

        if(!object.isNull("despBonus")){
            despatch.setDespBonus(object.getString("despBonus"));
        }

        if(!object.isNull("vehicleUsedType")){
            despatch.setVehicleUsedType(object.getString("vehicleUsedType"));
        }

        if(!object.isNull("despPositionType")){
            despatch.setDespPositionType(object.getString("despPositionType"));
        }

        if(!object.isNull("despExpectedSalary")){
            despatch.setDespExpectedSalary(object.getString("despExpectedSalary"));
        }

        if(!object.isNull("despPreferredZipcode")){
            despatch.setDespPreferredZipcode(object.getString("despPreferredZipcode"));
        }

        if(!object.isNull("despReferralCode")){
            despatch.setDespReferralCode(object.getString("despReferralCode"));
        }

        // Lat and lon are set only when the split gives exactly two parts. "[3.1]" gives one part
        // and "[1,2,3]" gives three, and both leave the coordinates null. Spaces are not trimmed,
        // so "[4.2, 101.2]" gives a longitude of " 101.2" with its leading space.
        if(!object.isNull("despCoord")){
            //[4.2,101.2]
            String coord = object.getString("despCoord");
            // replace removes every bracket, not only those at the ends, before the comma split.
            coord = coord.replace("[","");
            coord = coord.replace("]","");
            // split drops trailing empty strings, so "[4.2,]" yields the single part "4.2" and
            // fails the length check.
            String[] coordArray = coord.split(",");
            if(coordArray.length == 2){
                despatch.setDespCoordLat(coordArray[0]);
                despatch.setDespCoordLon(coordArray[1]);
            }
        }

        // The same key was already copied into despProfilePic; imageURL gets an identical copy so
        // either getter returns the picture.
        if(!object.isNull("despProfilePic")){
            despatch.setImageURL(object.getString("despProfilePic"));
        }

        // These keys are copied as the text getString returns, with no range or format checks.
        if(!object.isNull("despType")){
            despatch.setDespType(object.getString("despType"));
        }

        if(!object.isNull("despPendingJobCount")){
            despatch.setDespPendingJobCount(object.getString("despPendingJobCount"));
        }

        if(!object.isNull("despCurrentJobCount")){
            despatch.setDespCurrentJobCount(object.getString("despCurrentJobCount"));
        }

        if(!object.isNull("despPastJobCount")){
            despatch.setDespPastJobCount(object.getString("despPastJobCount"));
        }

        if(!object.isNull("despRejectJobCount")){
            despatch.setDespRejectJobCount(object.getString("despRejectJobCount"));
        }

        if(!object.isNull("despCapacityScore")){
            despatch.setDespCapacityScore(object.getString("despCapacityScore"));
        }

        if(!object.isNull("despCapacityStatus")){
            despatch.setDespCapacityStatus(object.getString("despCapacityStatus"));
        }

        // Timestamps stay as received text; nothing here parses or orders them.
        if(!object.isNull("despCreatedAt")){
            despatch.setDespCreatedAt(object.getString("despCreatedAt"));
        }

        if(!object.isNull("despUpdatedAt")){
            despatch.setDespUpdatedAt(object.getString("despUpdatedAt"));
        }
        // Fields whose keys were missing or null come back null, so callers should check them
        // before use.
        return despatch;
    }

}
