// Stand-in for the host platform's error code list: the one code the project uses.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode sQL = new ErrorCode("bos.sql", "SQL error");
}
