/*
 * Empty class with no members; both PayCall.getCallRecord methods return null.
 */
package pay;

public class CallRecord {
}
