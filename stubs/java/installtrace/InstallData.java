package installtrace;

/**
 * Stand-in for the install-trace SDK's answer: the parameters the install was traced with.
 */
public class InstallData {
    private final String params;

    public InstallData(String params) {
        this.params = params;
    }

    public String getParams() {
        return params;
    }
}
