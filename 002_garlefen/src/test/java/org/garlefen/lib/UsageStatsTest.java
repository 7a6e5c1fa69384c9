package org.garlefen.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.garlefen.lib.InstrumentMaker.Instrument;
import org.garlefen.lib.math.Crypt;
import org.garlefen.stubs.stats.StatsServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Job 10 through UsageStats: an instrument uploaded as multipart is held by the statistics stand-in
 * (started here, at the address UpdateStatsDebug gives) and comes back from a form POST with download=1.
 */
class UsageStatsTest {

    @Test
    @Timeout(30)
    void uploadedInstrumentIsDownloaded() throws Exception {
        HttpServer server = StatsServer.start("");
        try {
            ClassLoader.g = new org.garlefen.Global();
            Global.db = new org.garlefen.DB();
            Global.db.pref.UpdateStatsDebug = true;
            UsageStats us = new UsageStats();
            String csv = new Instrument("Trumpet").toCSV();
            List<String> replies = new ArrayList<>();

            us.sendCSVNow(replies::add, new String[][]{{"page", "MakerInstrument"}}, csv + "INSTRUMENT.SEPARATOR");
            assertTrue(replies.get(0).contains("Hashs;" + Crypt.hash(csv) + "\n"), replies.get(0));

            us.sendNow(replies::add, new String[][]{{"page", "UpdateCheckMakerInstrument"},
                    {"MakerInstrumentHash_OBDatabase", ""}, {"download", "1"}});
            assertEquals(csv, replies.get(1));
        } finally {
            server.stop(0);
        }
    }
}
