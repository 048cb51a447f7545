package com.ralvevan.entities;

/**
 * This device's registration for push messages: the GCM registration id and the install's
 * unique id.
 */
public class GCMUser {
	public String RegistrationId;
	public String UniqueId;
	public String getRegistrationId() {
		return RegistrationId;
	}
	public void setRegistrationId(String registrationId) {
		RegistrationId = registrationId;
	}
	public String getUniqueId() {
		return UniqueId;
	}
	public void setUniqueId(String uniqueId) {
		UniqueId = uniqueId;
	}
}
