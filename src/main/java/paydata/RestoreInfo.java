/*
 * Result of one restore: an int code and an untyped detail, both mutable fields; toString prints
 * both.
 */
package paydata;

public class RestoreInfo {
    private Object detail;
    private int code;

    public Object getDetail() {
        return detail;
    }

    public void setDetail(Object detail) {
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "RestoreInfo{code=" + code + ", detail=" + detail + "}";
    }
}
