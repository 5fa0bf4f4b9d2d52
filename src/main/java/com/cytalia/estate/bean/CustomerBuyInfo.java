/*
 * Holds one customer record with phone, name, reserve and arrival counts, payment status and
 * remark. It is either parsed from a JSON object whose keys are the public constants below, or
 * built empty and filled through the setters. toString joins most fields into one
 * underscore-separated line.
 */
package com.cytalia.estate.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerBuyInfo {

	/**
	 * JSON keys read by the parsing constructor; each one maps to the private field of the same
	 * meaning.
	 */
	public static final String CUSTOMER_ID = "customer_id";
	public static final String CUSTOMER_CELLPHONE = "customer_cellphone";
	public static final String CUSTOMER_NAME = "customer_name";
	public static final String RESERVE_COUNT = "reserve_count";
	public static final String ARRIVAL_COUNT = "arrival_count";
	public static final String PAYMENT_STATUS = "payment_status";
	public static final String CUSTOMER_REMARK = "customer_remark";
	public static final String IS_NEW = "isNew";
	public static final String SPACE_TIME = "spacetime";

	private String customerId;
	private String isNew;
	/**
	 * Filled from the customer_cellphone key, not a key of its own name.
	 */
	private String customerCall;
	private String customerName;
	private int reserveCount;
	private int arrivalCount;
	private String paymentStatus;
	private String customerRemark;
	private String spacetime;

	/**
	 * Leaves every String field null and both counts at zero until the setters fill them.
	 */
	public CustomerBuyInfo() {
	}

	/**
	 * One item of a customerList reply. Every field but isNew and spacetime is required, so a
	 * missing one throws.
	 */
	public CustomerBuyInfo(JSONObject obj) throws JSONException {
		// getInt also accepts a numeric string, so "3" gives 3, while a non-numeric value such as
		// "x" throws JSONException.
		arrivalCount = obj.getInt(ARRIVAL_COUNT);
		customerCall = obj.getString(CUSTOMER_CELLPHONE);
		customerId = obj.getString(CUSTOMER_ID);
		customerName = obj.getString(CUSTOMER_NAME);
		reserveCount = obj.getInt(RESERVE_COUNT);
		customerRemark = obj.getString(CUSTOMER_REMARK);
		paymentStatus = obj.getString(PAYMENT_STATUS);
		// optString gives an empty string when the key is absent, so these two fields are never
		// null after parsing.
		isNew = obj.optString(IS_NEW);
		spacetime = obj.optString(SPACE_TIME);
	}

	public String getSpacetime() {
		return spacetime;
	}

	public void setSpacetime(String spacetime) {
		this.spacetime = spacetime;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerCall() {
		return customerCall;
	}

	public void setCustomerCall(String customerCall) {
		this.customerCall = customerCall;
	}

	public int getReserveCount() {
		return reserveCount;
	}

	public void setReserveCount(int reserveCount) {
		this.reserveCount = reserveCount;
	}

	public int getArrivalCount() {
		return arrivalCount;
	}

	public void setArrivalCount(int arrivalCount) {
		this.arrivalCount = arrivalCount;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerRemark() {
		return customerRemark;
	}

	public void setCustomerRemark(String customerRemark) {
		this.customerRemark = customerRemark;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	/**
	 * Joins seven fields with underscores and leaves out isNew and spacetime; e.g. name A, id 7,
	 * phone 123, arrival 2 and reserve 3 give A_7_123_2_3_ followed by remark and status.
	 */
	@Override
	public String toString() {
		return getCustomerName() + "_" + getCustomerId() + "_"
				+ getCustomerCall() + "_" + getArrivalCount() + "_"
				+ getReserveCount() + "_" + getCustomerRemark() + "_"
				+ getPaymentStatus();
	}

}
