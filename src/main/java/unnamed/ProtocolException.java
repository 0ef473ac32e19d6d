/*
 * Checked exception whose message joins two numbers as "code/detail".
 */
package unnamed;

final class ProtocolException extends Exception {
    ProtocolException(int code, int detail) {
        super(code + "/" + detail);
    }
}
