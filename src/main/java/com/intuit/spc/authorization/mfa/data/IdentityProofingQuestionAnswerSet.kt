/*
 * Holds identity-proofing questions for one nullable encrypted session id; each question keeps its
 * text, id, answer and ordered choices, and every class is Serializable so the whole set
 * serializes together.
 */
package com.intuit.spc.authorization.mfa.data

import java.io.Serializable

public class IdentityProofingQuestionAnswerSet(var encryptedSessionId: String?): Serializable {
    /**
     * Appended in call order by addQuestion, which also accepts null entries.
     */
    public val questions = ArrayList<IdentityProofingQuestionAnswer?>()

    public fun addQuestion(question: IdentityProofingQuestionAnswer?): Boolean {
        return questions.add(question)
    }

    class IdentityProofingQuestionAnswer(var questionText: String?): Serializable {
        public var questionId: String? = null
        public var answer: String? = null
        public val choices = ArrayList<IdentityProofingChoice>()

        public fun addChoice(choice: IdentityProofingChoice): Boolean {
            return choices.add(choice)
        }
    }

    class IdentityProofingChoice(var id: String?, var text: String?): Serializable
}
