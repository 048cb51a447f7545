/*
 * Plain data holder pairing a GCMUser with a System string, both exposed as public fields and
 * through accessors.
 */
package com.ralvevan.entities;

public class CreateGCMUserRequest {
	public GCMUser GCMUser;
	public String System;
	
	public GCMUser getGCMUser() {
		return GCMUser;
	}
	public void setGCMUser(GCMUser gCMUser) {
		GCMUser = gCMUser;
	}
	public String getSystem() {
		return System;
	}
	public void setSystem(String system) {
		System = system;
	}
}
