package standin;

/**
 * The stand-in server's red envelopes and coins endpoints.
 */
class CoinRoutes {

    static void register(StandInServer server) {
    }
}
