/*
 * Collects the identity details for an out-of-wallet question request into two string maps, one
 * for personal data and one for the postal address. Each setter writes a single fixed key, so
 * calling it again overwrites the earlier value, and unset fields are simply absent from the maps.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.requestidentityproofingquestions;

import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFARequest;

import java.util.HashMap;
import java.util.Map;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class GetOOWQuestionsRequest extends BaseMFARequest {

    /**
     * Keys used: firstName, lastName, ssn, birthDate, zipCode.
     */
    private Map<String, String> userPII;
    /**
     * Keys used: address1, cityOrLocality, stateOrProvince, postalCode.
     */
    private Map<String, String> address;

    public GetOOWQuestionsRequest() {
        userPII = new HashMap<>();
        address = new HashMap<>();
    }

    public void setFirstName(String firstName) {
        userPII.put("firstName", firstName);
    }

    public void setLastName(String lastName) {
        userPII.put("lastName", lastName);
    }

    public void setSocialSecurityNumber(String ssn) {
        userPII.put("ssn", ssn);
    }

    public void setBirthdate(String birthdate) {
        userPII.put("birthDate", birthdate);
    }

    public void setAddress1(String streetAddress) {
        address.put("address1", streetAddress);
    }

    public void setCityOrLocality(String city){
        address.put("cityOrLocality", city);
    }

    public void setStateOrProvince(String state){
        address.put("stateOrProvince", state);
    }

    /**
     * The postal code is written to both maps: under "postalCode" in the address and under
     * "zipCode" in the personal data.
     */
    public void setPostalCode(String postalCode){
        address.put("postalCode", postalCode);
        userPII.put("zipCode", postalCode);
    }
}
