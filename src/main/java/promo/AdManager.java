package promo;

import logging.Logger;

/**
 * Ad stand-in: no ad network is rebuilt, so there is no ad SDK to initialise; init() only logs.
 */
public class AdManager {

    /**
     * Only writes one debug line.
     */
    public static void init() {
        Logger.tag("MtDownload").debug("AdManager.init: ad stand-in, no ad network to initialise");
    }
}
