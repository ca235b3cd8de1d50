/*
 * Builds the JSON body for an evaluate-authorization call, made of the OAuth2 code request,
 * optional named policies and an optional target AAL. Gson serializes the fields by name, which
 * the keep annotation keeps intact.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.evalauth;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class EvalAuthRequest {

    private OAuth2CodeRequest oauth2CodeRequest;
    private List<Map<String, String>> policies;
    private Integer targetAAL;

    public EvalAuthRequest( @Nullable final Integer targetAAL,
                            @Nullable final List<String> policyNames,
                            final OAuth2CodeRequest oauth2CodeRequest) {
        this.targetAAL = targetAAL;
        this.oauth2CodeRequest = oauth2CodeRequest;
        // A null or empty name list leaves policies null. Gson then omits the key instead of
        // writing an empty array.
        if (policyNames != null && policyNames.size() > 0) {
            policies = new ArrayList<>();
            for (String name : policyNames) {
                // Each name becomes a one-entry map, so ["a","b"] serializes as
                // [{"name":"a"},{"name":"b"}].
                HashMap<String, String> policy = new HashMap<>(1);
                policy.put("name", name);
                policies.add(policy);
            }
        }
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public byte[] toData() {
        // Uses the platform default charset for the bytes.
        return toJson().getBytes();
    }

}
