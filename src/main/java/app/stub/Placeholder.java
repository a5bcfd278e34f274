package app.stub;

public class Placeholder {
    public void unsupported() {
        // throw null raises a NullPointerException, so every call fails.
        throw null;
    }

    public void noOp() {
        return;
    }
}
