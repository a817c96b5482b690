// Stand-in for InMobi's IMErrorCode (the SDK is not served here). The stand-in ads never fail, so
// no code is ever handed on.
package com.inmobi.monetization;

public enum IMErrorCode {
}
