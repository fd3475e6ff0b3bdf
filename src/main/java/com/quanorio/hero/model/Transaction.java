/*
 * Holds one transaction's details as strings, together with the Customer and Despatch objects it
 * links to, and extends Customer so it also carries the inherited customer fields. Instances come
 * either from a constructor plus setters, or from convertObject, which reads a parsed JSON record
 * key by key. convertObject copies each flat key only when it is present and non-null, so absent
 * keys leave the field null. The tCustID and tDespID keys are arrays whose first element is read
 * twice: once as a plain id string, and once as a nested record that, when it parses, fills the
 * linked object and supplies the id.
 */
package com.quanorio.hero.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction extends Customer{

	/**
	 * Linked customer, filled only when the first tCustID element parses as a JSON object;
	 * otherwise it stays null.
	 */
	private Customer customer;
	/**
	 * Linked despatch, filled the same way from the first tDespID element.
	 */
	private Despatch despatch;
	
	/**
	 * The transaction's own id, read from the "_id" key; getId and setId use this field, not
	 * Customer's.
	 */
	private String id;
	/**
	 * convertObject never sets this, so toString returns null for converted instances unless
	 * setDespName is called.
	 */
	private String despName; 
	/**
	 * Holds either the text of the first tDespID element or, when that element parses as a record,
	 * the parsed despatch's id.
	 */
	private String tDespID;
	/**
	 * Set only when the first tCustID element parses as a record; a plain string element goes to
	 * the inherited custID instead.
	 */
	private String tCustID;
	private String transactionModifyTime;
	private String transactionCreatedTime;
	private String transactionRemarks;
	private String transactionTime;	
	/**
	 * transactionDate, transactionCategory, transactionCreatedAt and transactionUpdatedAt are not
	 * constructor parameters; only setters or convertObject fill them.
	 */
	private String transactionDate;
	private String transactionAmount;
	private String transactionCurrency;
	private String transactionType;
	private String transactionCategory;
	private String transactionCreatedAt;
	private String transactionUpdatedAt;
	private String tAccountID;
	
	/**
	 * Leaves every field null; convertObject starts from here and fills only the keys it finds.
	 */
	public Transaction() {
	}
	
	/**
	 * Copies twelve values; the date, category, createdAt, updatedAt, customer and despatch fields
	 * stay null.
	 */
	public Transaction(String id, String despName, String tDespID, String tCustID,
			String transactionModifyTime, String transactionCreatedTime,
			String transactionRemarks, String transactionTime,
			String transactionAmount, String transactionCurrency,
			String transactionType, String tAccountID) {
		this.id = id;
		this.despName = despName;
		this.tDespID = tDespID;
		this.tCustID = tCustID;
		this.transactionModifyTime = transactionModifyTime;
		this.transactionCreatedTime = transactionCreatedTime;
		this.transactionRemarks = transactionRemarks;
		this.transactionTime = transactionTime;
		this.transactionAmount = transactionAmount;
		this.transactionCurrency = transactionCurrency;
		this.transactionType = transactionType;
		this.tAccountID = tAccountID;

	}
	public Transaction(String id, String custName, String custAddress, String despID, String pAccountID, String pDefaultPaymentMethod, String pBankID, String pBankBranchID, String pAccountRegDate, String pAccountNo, String pAccountName, String pBankAccountNo, String pAccountBalance, String pAccountType, String pTotalLoginAttempts, String pPaypalTaxID, String pPaypalToken, String pPaypalAuthToken, String pBankDetails1, String pBankDetails2, String pBankName, String pBranchName, String pBranchCode, String transactionModifyTime, String transactionCreatedTime,
			String transactionRemarks, String transactionTime,
			String transactionAmount, String transactionCurrency,
			String transactionType, String tAccountID) {
	}
	/**
	 * @return the id
	 */
	@Override
	public String getId() {
		// Overrides Customer's accessor, so callers holding this object as a Customer still get
		// the transaction's "_id" value.
		return id;
	}
	/**
	 * @param id the id to set
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the despName
	 */
	public String getDespName() {
		return despName;
	}
	/**
	 * @param despName the despName to set
	 */
	public void setDespName(String despName) {
		this.despName = despName;
	}
	/**
	 * @return the tDespID
	 */
	public String gettDespID() {
		return tDespID;
	}
	/**
	 * @param tDespID the tDespID to set
	 */
	public void settDespID(String tDespID) {
		this.tDespID = tDespID;
	}
	/**
	 * @return the tCustID
	 */
	public String gettCustID() {
		return tCustID;
	}
	/**
	 * @param tCustID the tCustID to set
	 */
	public void settCustID(String tCustID) {
		this.tCustID = tCustID;
	}
	/**
	 * @return the transactionModifyTime
	 */
	public String getTransactionModifyTime() {
		return transactionModifyTime;
	}
	/**
	 * @param transactionModifyTime the transactionModifyTime to set
	 */
	public void setTransactionModifyTime(String transactionModifyTime) {
		this.transactionModifyTime = transactionModifyTime;
	}
	/**
	 * @return the transactionCreatedTime
	 */
	public String getTransactionCreatedTime() {
		return transactionCreatedTime;
	}
	/**
	 * @param transactionCreatedTime the transactionCreatedTime to set
	 */
	public void setTransactionCreatedTime(String transactionCreatedTime) {
		this.transactionCreatedTime = transactionCreatedTime;
	}
	/**
	 * @return the transactionRemarks
	 */
	public String getTransactionRemarks() {
		return transactionRemarks;
	}
	/**
	 * @param transactionRemarks the transactionRemarks to set
	 */
	public void setTransactionRemarks(String transactionRemarks) {
		this.transactionRemarks = transactionRemarks;
	}
	/**
	 * @return the transactionTime
	 */
	public String getTransactionTime() {
		return transactionTime;
	}
	/**
	 * @param transactionTime the transactionTime to set
	 */
	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}
	/**
	 * @return the transactionDate
	 */
	public String getTransactionDate() {
		return transactionDate;
	}
	/**
	 * @param transactionDate the transactionDate to set
	 */
	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}
	/**
	 * @return the transactionAmount
	 */
	public String getTransactionAmount() {
		return transactionAmount;
	}
	/**
	 * @param transactionAmount the transactionAmount to set
	 */
	public void setTransactionAmount(String transactionAmount) {
		this.transactionAmount = transactionAmount;
	}
	/**
	 * @return the transactionCurrency
	 */
	public String getTransactionCurrency() {
		return transactionCurrency;
	}
	/**
	 * @param transactionCurrency the transactionCurrency to set
	 */
	public void setTransactionCurrency(String transactionCurrency) {
		this.transactionCurrency = transactionCurrency;
	}
	/**
	 * @return the transactionType
	 */
	public String getTransactionType() {
		return transactionType;
	}
	/**
	 * @param transactionType the transactionType to set
	 */
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
	
	
	
	/**
	 * @return the transactionCategory
	 */
	public String getTransactionCategory() {
		return transactionCategory;
	}
	/**
	 * @param transactionCategory the transactionCategory to set
	 */
	public void setTransactionCategory(String transactionCategory) {
		this.transactionCategory = transactionCategory;
	}
	/**
	 * @return the transactionCreatedAt
	 */
	public String getTransactionCreatedAt() {
		return transactionCreatedAt;
	}
	/**
	 * @param transactionCreatedAt the transactionCreatedAt to set
	 */
	public void setTransactionCreatedAt(String transactionCreatedAt) {
		this.transactionCreatedAt = transactionCreatedAt;
	}
	/**
	 * @return the transactionUpdatedAt
	 */
	public String getTransactionUpdatedAt() {
		return transactionUpdatedAt;
	}
	/**
	 * @param transactionUpdatedAt the transactionUpdatedAt to set
	 */
	public void setTransactionUpdatedAt(String transactionUpdatedAt) {
		this.transactionUpdatedAt = transactionUpdatedAt;
	}
	/**
	 * @return the tAccountID
	 */
	public String gettAccountID() {
		return tAccountID;
	}
	/**
	 * @param tAccountID the tAccountID to set
	 */
	public void settAccountID(String tAccountID) {
		this.tAccountID = tAccountID;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public Despatch getDespatch() {
		return despatch;
	}
	public void setDespatch(Despatch despatch) {
		this.despatch = despatch;
	}
	@Override
	public String toString() {
		return despName;
	}
	
	/**
	 * Builds a Transaction from one JSON record. A JSONException from getJSONArray, for instance
	 * when tCustID is present but not an array, escapes to the caller, while failures on the first
	 * array element are printed and skipped.
	 */
	public static Transaction convertObject(JSONObject json) throws JSONException{
		Transaction transaction = new Transaction();
		
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// leaves the field unset instead of throwing.
		if( ! json.isNull("_id"))
			transaction.setId(json.getString("_id"));
		
		if( ! json.isNull("transactionModifyTime"))
			transaction.setTransactionModifyTime(json.getString("transactionModifyTime"));
		
		if( ! json.isNull("transactionCreatedTime"))
			transaction.setTransactionCreatedTime(json.getString("transactionCreatedTime"));
		
		if( ! json.isNull("transactionRemarks"))
			transaction.setTransactionRemarks(json.getString("transactionRemarks"));
	
		if( ! json.isNull("transactionCategory"))
			transaction.setTransactionCategory(json.getString("transactionCategory"));
		
		if( ! json.isNull("transactionTime"))
			transaction.setTransactionTime(json.getString("transactionTime"));
		
		
		if( ! json.isNull("transactionDate"))
			transaction.setTransactionDate(json.getString("transactionDate"));
		
		if( ! json.isNull("transactionAmount"))
			transaction.setTransactionAmount(json.getString("transactionAmount"));
		
		if( ! json.isNull("transactionCurrency"))
			transaction.setTransactionCurrency(json.getString("transactionCurrency"));
		
		if( ! json.isNull("transactionType"))
			transaction.setTransactionType(json.getString("transactionType"));
		
		if( ! json.isNull("transactionCreatedAt"))
			transaction.setTransactionCreatedAt(json.getString("transactionCreatedAt"));
		
		if( ! json.isNull("transactionUpdatedAt"))
			transaction.setTransactionUpdatedAt(json.getString("transactionUpdatedAt"));

		if( ! json.isNull("tAccountID"))
			transaction.settAccountID(json.getString("tAccountID"));
				
		// Example: with "tCustID": ["c42"] the inherited custID becomes "c42", getJSONObject(0)
		// then fails, and tCustID and customer stay null. With a record element, custID gets the
		// record's JSON text, customer is parsed, and tCustID becomes whatever id
		// Customer.convertObject assigned.
		if(!json.isNull("tCustID")){
			JSONArray jArr = json.getJSONArray("tCustID");
			// An empty array is skipped, leaving custID, tCustID and customer all unset.
			if(jArr.length() > 0){
				try{
					// The two tries are separate, so a failure reading the element as a record
					// does not undo the id string stored here.
					transaction.setCustID(jArr.get(0).toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					// getJSONObject(0) throws when the element is a string, which is the case
					// where only the raw id above survives.
					Customer customer = Customer.convertObject(jArr.getJSONObject(0));
					transaction.setCustomer(customer);
					transaction.settCustID(customer.getId());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		// Example: "tDespID": ["d7"] leaves tDespID as "d7" with despatch null. A record element
		// first stores its JSON text, which is then overwritten with despatch.getId(). Unlike
		// tCustID, both steps write tDespID.
		if(!json.isNull("tDespID")){
			JSONArray jArr = json.getJSONArray("tDespID");
			if(jArr.length() > 0){
				try{
					transaction.settDespID(jArr.get(0).toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					Despatch despatch = Despatch.convertObject(jArr.getJSONObject(0));
					transaction.setDespatch(despatch);
					// Overwrites the element text stored by the first try with the parsed record's
					// id.
					transaction.settDespID(despatch.getId());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return transaction;
	}
		
	
	
}
