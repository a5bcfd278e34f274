package app.stub;

public class FailingPlaceholder {

    public void unsupported() {
        // throw null raises a NullPointerException, so every call fails.
        throw null;
    }
}
