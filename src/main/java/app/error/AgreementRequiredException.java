/*
 * A checked exception, so callers must catch or declare it; the constructor stores both ints once
 * and the getters return them unchanged, with no message or cause set.
 */
package app.error;

/**
 * Thrown when the server's terms version is newer than the one agreed to. Carries that version and
 * its sequence for the agreement screen.
 */
public class AgreementRequiredException extends Exception {

    private int version;
    private int sequence;

    public AgreementRequiredException(int version, int sequence) {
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
