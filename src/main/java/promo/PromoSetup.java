package promo;

import android.app.Application;

import logging.Logger;

/**
 * Ad stand-in: no ad network is rebuilt, so there is nothing to set up; setup() only logs.
 */
public class PromoSetup {

    /**
     * Only writes one debug line; app is not used.
     */
    public static void setup(Application app) {
        Logger.tag("MtDownload").debug("PromoSetup.setup: ad stand-in, nothing to set up");
    }
}
