package stubserver;

/**
 * Stand-in for the app's API server: do_pop_record and whether the lottery pop-up is due. A user's
 * chances are the channels of CourseApis' get_lottery_participate_status_x (state
 * "lottery_chances"); pop-ups shown are kept in "lottery_pops" (user to channels).
 */
final class WelfareApis {
    private WelfareApis() {
    }

    static void register(StubServer server) {
        server.add("do_pop_record", call -> {
            Catalogue.set(call.store, "lottery_pops", Catalogue.text(call.needUser(), "user_id")).add(call.str("channel"));
            return null;
        });
    }

    /** Whether the lottery pop-up (channel 1) is due: chances left and not shown yet. */
    static boolean popDue(Call call) {
        String uid = Catalogue.uid(call);
        return call.user != null && !Catalogue.set(call.store, "lottery_chances", uid).isEmpty()
                && !Catalogue.set(call.store, "lottery_pops", uid).contains("1");
    }
}
