package standin;

/**
 * The stand-in server's header-bidding endpoint endpoints.
 */
class BidRoutes {

    static void register(StandInServer server) {
    }
}
