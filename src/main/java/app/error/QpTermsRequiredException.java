/*
 * A checked exception holding two ints fixed at construction; there are no setters, so a caught
 * instance always reports the values it was thrown with.
 */
package app.error;

/**
 * Thrown when the server's terms version is newer than the one agreed to on a QP terms request.
 * Carries that version and its sequence for the QP terms screen.
 */
public class QpTermsRequiredException extends Exception {

    private int version;
    private int sequence;

    public QpTermsRequiredException(int version, int sequence) {
        this.version = version;
        this.sequence = sequence;
    }

    public int getVersion() {
        return version;
    }

    public int getSequence() {
        return sequence;
    }
}
