/*
 * Request body shared by both registration steps, carrying only what FidoRequest defines.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.registration;

import com.intuit.spc.authorization.handshake.internal.transactions.fido.FidoRequest;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class RegistrationRequest extends FidoRequest {}
