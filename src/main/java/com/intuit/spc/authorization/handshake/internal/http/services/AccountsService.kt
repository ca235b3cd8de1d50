package com.intuit.spc.authorization.handshake.internal.http.services

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.dto.MergeCandidateIdentifier

/**
 * The accounts server's answers.
 */
internal interface AccountsService {

    /** The identifiers (username, e-mail, phone) of an account that another account may merge with. */
    class RetrieveMergeCandidatesResponse(
        @SerializedName("identifiers") val identifiers: List<MergeCandidateIdentifier>
    )
}
