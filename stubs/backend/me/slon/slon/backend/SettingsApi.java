// Stand-in for the app's backend (test code, not part of the app): privacy, password, deactivation.
package me.slon.slon.backend;

/**
 * The Settings screen's calls (getsettings, which it reads too, is AccountApi's).
 * <ul>
 * <li>POST /api/android/saveprivacy {username, password, one of anonym | comment | message |
 *     gender | bd | rassilka = "0".."3"} (PrivacySettingsFragment) → "success": kept in the
 *     account's pAnon, pComments, pMessages, pGender, pBd, rassilka (QuestionApi refuses
 *     anonymous questions and AnswerApi comments by those the person does not follow when
 *     these are not "0") | "fail".</li>
 * <li>POST /api/android/changepass {username, password (the old one), newpass} (ChangePass) →
 *     "success": only the new password signs in from now on | "fail".</li>
 * <li>POST /api/android/deactivate {username, password} (PrivacySettingsFragment) → "success":
 *     the account signs in no more | "fail".</li>
 * </ul>
 */
public final class SettingsApi implements BackendServer.Area {

    private static final String[] PRIVACY = {"anonym", "comment", "message", "gender", "bd", "rassilka"};

    @Override
    public void register(BackendServer server) {
        Store store = server.store();

        server.on("/api/android/saveprivacy", r -> {
            Store.User u = store.auth(r);
            if (u == null) {
                return "fail";
            }
            for (String key : PRIVACY) {
                String v = r.param(key);
                if (v != null && v.matches(key.equals("bd") ? "[0-3]" : "[01]")) {
                    switch (key) {
                        case "anonym": u.pAnon = v; break;
                        case "comment": u.pComments = v; break;
                        case "message": u.pMessages = v; break;
                        case "gender": u.pGender = v; break;
                        case "bd": u.pBd = v; break;
                        default: u.rassilka = v; break;
                    }
                    return "success";
                }
            }
            return "fail";
        });

        server.on("/api/android/changepass", r -> {
            Store.User u = store.auth(r);
            String newpass = r.param("newpass", "");
            if (u == null || u.deactivated || newpass.trim().isEmpty()) {
                return "fail";
            }
            u.password = newpass;
            return "success";
        });

        server.on("/api/android/deactivate", r -> {
            Store.User u = store.auth(r);
            if (u == null) {
                return "fail";
            }
            u.deactivated = true;
            u.pushToken = "";
            return "success";
        });
    }
}
