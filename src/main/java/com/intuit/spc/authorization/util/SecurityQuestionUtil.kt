/*
 * Builds the fixed list of eleven sign-up security questions in display order.
 */
package com.intuit.spc.authorization.util

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.dto.SecurityQuestionMetaData

/**
 * Each entry pairs a literal English question, which is the same in every locale, with the display
 * string read from resources. A new list is built and the resources are read again on each call,
 * so the display text follows the locale of the Context passed in.
 */
internal fun getListOfSecurityQuestionMetaData(context: Context): List<SecurityQuestionMetaData> =
        //The display text in each case uses the text from the strings.xml for the locale
        listOf(
                SecurityQuestionMetaData("What is the name of your best friend from childhood?",
                        context.getString(R.string.sign_up_question_childhood_bestfriend)),

                SecurityQuestionMetaData("Who was your childhood hero?",
                        context.getString(R.string.sign_up_question_childhood_hero)),

                SecurityQuestionMetaData("What is your favorite vacation spot?",
                        context.getString(R.string.sign_up_question_vacation_spot)),

                SecurityQuestionMetaData("What is the name of your favorite musician?",
                        context.getString(R.string.sign_up_question_musician)),

                SecurityQuestionMetaData("What was your first teacher's last name?",
                        context.getString(R.string.sign_up_question_first_teachers_lastname)),

                SecurityQuestionMetaData("What was the name of your first boss?",
                        context.getString(R.string.sign_up_question_first_boss)),

                SecurityQuestionMetaData("What was the name of your first pet?",
                        context.getString(R.string.sign_up_question_first_pet)),

                SecurityQuestionMetaData("Where did you spend your childhood summers?",
                        context.getString(R.string.sign_up_question_childhood_summer_spot)),

                SecurityQuestionMetaData("Who is your all-time favorite movie character?",
                        context.getString(R.string.sign_up_question_movie_character)),

                SecurityQuestionMetaData("What was the name of your first boyfriend/girlfriend?",
                        context.getString(R.string.sign_up_question_first_friend)),

                SecurityQuestionMetaData("What is the name of your all-time favorite book?",
                        context.getString(R.string.sign_up_question_book))

        )
