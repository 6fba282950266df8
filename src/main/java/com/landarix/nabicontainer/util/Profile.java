/*
 * Plain mutable holder of eight string attributes with no validation or defaults. Every field
 * starts null and each setter stores whatever it is given, null included, so a reader must treat
 * every getter's result as possibly null. BeanTest shows this for an attribute missing from the
 * answer.
 */
package com.landarix.nabicontainer.util;

/**
 * The profile "attributes" of an account: read by AccountDetailBean, sent by
 * UserApiHelper.updateUser.
 */
public class Profile {

	/**
	 * Each field is read and written only through its own getter and setter pair below, and no
	 * field depends on another, so they can be set in any order or left unset.
	 */
	private String userName;
	private String zipCode;
	private String shippingAddress;
	private String shippingCity;
	private String shippingCountry;
	private String shippingName;
	private String shippingState;
	private String shippingZipCode;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(String shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public String getShippingCity() {
		return shippingCity;
	}

	public void setShippingCity(String shippingCity) {
		this.shippingCity = shippingCity;
	}

	public String getShippingCountry() {
		return shippingCountry;
	}

	public void setShippingCountry(String shippingCountry) {
		this.shippingCountry = shippingCountry;
	}

	public String getShippingName() {
		return shippingName;
	}

	public void setShippingName(String shippingName) {
		this.shippingName = shippingName;
	}

	public String getShippingState() {
		return shippingState;
	}

	public void setShippingState(String shippingState) {
		this.shippingState = shippingState;
	}

	public String getShippingZipCode() {
		return shippingZipCode;
	}

	public void setShippingZipCode(String shippingZipCode) {
		this.shippingZipCode = shippingZipCode;
	}
}
