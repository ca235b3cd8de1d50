// Stand-in for the ThreatMetrix status codes (see TMXProfiling).
package com.threatmetrix.TrustDefender;

public enum TMXStatusCode { TMX_OK, TMX_Connection_Error }
