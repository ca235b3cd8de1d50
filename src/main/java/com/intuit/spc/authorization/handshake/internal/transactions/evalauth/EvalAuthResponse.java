/*
 * Parses the JSON body of an evaluate-authorization reply into a Response holding the action, any
 * challenge options and the OAuth2 code or error. The constructor decodes the bytes as UTF-8 and
 * lets Gson fill the nested classes by field name. A parse failure is only logged, and getResponse
 * then returns null.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.evalauth;

import com.google.gson.GsonBuilder;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption;

import java.util.ArrayList;

public class EvalAuthResponse {

    public class Oauth2CodeResponse {
        private String code;
        private String error;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    public class Response {

        private String action;

        private ArrayList<ChallengeOption> challenge;

        private Oauth2CodeResponse oauth2CodeResponse;

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer("Evaluate Authorization Server Response: ");

            buffer.append("\n\taction: " + action);
            // Challenges are listed only when the action is "challenge", in any case, and the list
            // is present.
            if ("challenge".equalsIgnoreCase(action) && challenge != null) {
                buffer.append("\n\tchallenges: ");
                for (ChallengeOption challenge : challenge) {
                    buffer.append("\t\t" + challenge);
                }
            }
            return buffer.toString();
        }

        public String getAction() {
            return action;
        }

        public ArrayList<ChallengeOption> getChallenge() {
            return challenge;
        }

        public Oauth2CodeResponse getOauth2CodeResponse() {
            return oauth2CodeResponse;
        }
    }

    private Response response;

    public EvalAuthResponse(byte[] contentData) throws Exception {

        // Decoding is the only step that can make the constructor throw. Gson errors are caught
        // below.
        final String json = new String(contentData, "UTF8");
        try {
            response = new GsonBuilder().create().fromJson(json, Response.class);
        } catch (Exception e) {
            // After this, response stays null, so callers must handle a null getResponse result.
            Logger.getInstance().logError(getClass().getSimpleName() + ": Failed to parse server response! Exception:" + e.toString());
        }
    }

    public Response getResponse() {
        return response;
    }
}
