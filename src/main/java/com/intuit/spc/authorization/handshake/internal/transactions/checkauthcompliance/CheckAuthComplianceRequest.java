/*
 * Builds the JSON body for the auth compliance check from this object's own fields, serialized
 * with Gson. The body holds an optional target assurance level and policy names, each wrapped as
 * an object with a single "name" key.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.checkauthcompliance;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for the transaction's request body.
 */
public class CheckAuthComplianceRequest {
    private Integer targetAAL = null;
    private List<Map<String, String>> policies = null;

    public CheckAuthComplianceRequest(@Nullable Integer targetAAL, List<String> policyNames) {
        this.targetAAL = targetAAL;

        // A null or empty name list leaves policies null, and Gson omits null fields by default,
        // so that key is absent. For example, names ["a", "b"] become [{"name":"a"},{"name":"b"}].
        if (policyNames != null && policyNames.size() > 0) {
            policies = new ArrayList<Map<String, String>>();

            for (String policyName: policyNames) {
                Map<String, String> policy = new HashMap<String, String>(1);
                policy.put("name", policyName);
                policies.add(policy);
            }
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
    public byte[] toData() { return toJson().getBytes(); }
}
