package installtrace;

/**
 * Stand-in for the install-trace SDK's listener.
 */
public interface InstallListener {
    void onInstall(InstallData installData);

    void onError(int code, String message);
}
