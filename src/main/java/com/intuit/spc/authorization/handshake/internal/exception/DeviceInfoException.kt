package com.intuit.spc.authorization.handshake.internal.exception

/** The device gave no id to derive the SDK's device id from. */
class DeviceInfoException : Exception("Device id is not available")
