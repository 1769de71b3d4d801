// Stand-in for the Smaato SDK's Logger (Smaato is not served); a type only, the project calls none of its methods.
package com.smaato.sdk.core.log;

public interface Logger {
}
