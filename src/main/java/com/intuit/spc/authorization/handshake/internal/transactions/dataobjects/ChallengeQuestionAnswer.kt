package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

import com.google.gson.annotations.SerializedName

/**
 * A security question together with its answer.
 */
data class ChallengeQuestionAnswer(
  @SerializedName(value="question")
  val question: String,

  @SerializedName(value="answer")
  val answer: String
)
