/*
 * Builds one regex-based TextInputValidator for each sign-up or sign-in field from the patterns
 * passed to the constructor. The init block logs the arguments first; the properties are then
 * initialized in declaration order, each through a factory method that reads only the constructor
 * values.
 */
package com.intuit.iip.common.util

import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.validators.RegExTextInputValidator
import com.intuit.spc.authorization.handshake.internal.validators.TextInputValidator
import java.util.regex.Pattern
import kotlin.jvm.JvmField

/**
 * Class holding sign-up validator objects.
 */
internal class SignUpSignInInputServices (
  private val emailRegex: String,
  private val phoneRegex: String,
  private val userIdRegex: String,
  private val securityAnswerRegex: String
) {

  init {
    Logger.getInstance().logMethod("args", emailRegex, phoneRegex, userIdRegex)
  }

  @JvmField
  var emailAddressValidator: TextInputValidator =
    createEmailAddressValidator()
  @JvmField
  var userIdValidator: TextInputValidator =
    createUserIdValidator(1)
  /**
   * Uses the same user id pattern as userIdValidator, but requires at least 4 characters instead
   * of 1; both are capped at MAX_USER_ID_LENGTH.
   */
  @JvmField
  var createUserIdValidator: TextInputValidator =
    createUserIdValidator(4)
  internal var phoneValidator: TextInputValidator = createPhoneValidator()
  internal var securityAnswerValidator: TextInputValidator = createSecurityAnswerValidator()

  private fun createEmailAddressValidator(): TextInputValidator {
    Logger.getInstance().logMethod()
    return RegExTextInputValidator(
      1,
      100,
      (emailRegex),
      Pattern.CASE_INSENSITIVE
    )
  }

  /**
   * The first two arguments are the length bounds; flags of 0 keep user id matching
   * case-sensitive, unlike the other validators.
   */
  private fun createUserIdValidator(minLength: Int): TextInputValidator {
    Logger.getInstance().logMethod()
    return RegExTextInputValidator(
      minLength,
      MAX_USER_ID_LENGTH,
      (userIdRegex),
      0
    )
  }

  private fun createPhoneValidator(): TextInputValidator {
    Logger.getInstance().logMethod()
    return RegExTextInputValidator(
      1,
      14,
      (phoneRegex),
      Pattern.CASE_INSENSITIVE
    )
  }

  private fun createSecurityAnswerValidator(): TextInputValidator {
    Logger.getInstance().logMethod()
    // Accepts answers of 1 to 64 characters, matched case-insensitively.
    return RegExTextInputValidator(1, 64, (securityAnswerRegex), Pattern.CASE_INSENSITIVE)
  }

  companion object {

    const val MAX_USER_ID_LENGTH: Int = 256

  }
}
