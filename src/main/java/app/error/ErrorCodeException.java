/*
 * Checked exception carrying only an int code, read through getCode.
 */
package app.error;

public class ErrorCodeException extends Exception{

    private int code = 0;

    public ErrorCodeException(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
