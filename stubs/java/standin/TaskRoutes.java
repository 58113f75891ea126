package standin;

/**
 * The stand-in server's ranking, achievements, missions and sign-in endpoints.
 */
class TaskRoutes {

    static void register(StandInServer server) {
    }
}
