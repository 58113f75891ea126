package lanrito;

/**
 * Plays the mediation SDK's part for one header-bidding round of LanriToLoader against the
 * stand-in server's bid endpoint.
 */
public class BidExample {

    public static void run() throws Exception {
    }
}
