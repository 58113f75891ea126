package standin;

/**
 * The stand-in server's login, user profile, invitations, cloud save, share image, WeChat login, turntable login and the update APK endpoints.
 */
class ToolboxRoutes {

    static void register(StandInServer server) {
    }
}
