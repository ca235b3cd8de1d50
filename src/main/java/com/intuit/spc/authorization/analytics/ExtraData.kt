package com.intuit.spc.authorization.analytics

import com.intuit.spc.authorization.AuthorizationClient

/** Adds what a screen-loaded event carries about the client: its offering and namespace. */
fun AuthorizationClient.putExtraData(extraData: MutableMap<String, String>) {
    offeringId?.let { extraData["offering_id"] = it }
    namespaceId?.let { extraData["namespace_id"] = it }
}
