package standin;

/** Routes of the stand-in server (see StandInServer); filled by its issue. */
class TrendingRoutes {

    static void register(StandInServer server) {
    }
}
