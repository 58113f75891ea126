package standin;

/**
 * The stand-in server's products, orders and gifts endpoints.
 */
class PayRoutes {

    static void register(StandInServer server) {
    }
}
