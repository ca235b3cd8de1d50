/*
 * Wraps one AuthorizationClient, exposed as authClient, for captcha use.
 */
package com.intuit.spc.authorization.ui.captcha

import com.intuit.spc.authorization.AuthorizationClient

internal class CaptchaContext(val authClient: AuthorizationClient)
