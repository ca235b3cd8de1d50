// Stand-in for the ThreatMetrix status codes (see TrustDefender).
package com.threatmetrix.TrustDefender;

public enum THMStatusCode { THM_OK, THM_Connection_Error }
