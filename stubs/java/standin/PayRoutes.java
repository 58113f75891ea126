package standin;

/**
 * The stand-in server's products, orders and gifts endpoints. Orders stay unpaid unless a test's
 * own call marks one paid; no gift carries a signature the SDK accepts.
 */
class PayRoutes {

    static void register(StandInServer server) {
        // The products from the settings.
        server.route("/v1/item/list", request -> {
            com.google.gson.JsonObject data = new com.google.gson.JsonObject();
            data.add("list", server.settings().get("products"));
            return StandInServer.Reply.json(ToolboxRoutes.ok(data));
        });
    }
}
