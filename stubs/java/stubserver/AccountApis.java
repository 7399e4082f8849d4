/*
 * Each handler is registered under an API name on StubServer, reads its parameters through Call
 * and refuses by throwing Api.Refusal. Accounts, tokens, SMS codes and files are kept in
 * call.store, so what register, login or sendSms leave there is what later calls such as
 * bindMobile and setting find.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Stand-in for the app's API server: the device and account APIs. Passwords arrive hashed by the
 * app (NetApi.getEncryptedPassword) and are kept as they come; the seed's demo account
 * 13800000001 has the hash of "123456". SMS codes are random and kept in Store.smsCodes.
 */
final class AccountApis {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** UserInfo.type of an account made by an SNS login (1 is mobile, 2 e-mail) */
    private static final int SNS_ACCOUNT = 3;
    private static final String[] SETTINGS = {"nickname", "introduce", "sex", "groups", "tags", "location", "email", "mobile"};

    static void register(StubServer server) {
        server.add("get_channel", AccountApis::channel);
        server.add("get_splash", call -> call.store.seed.get("splash"));
        server.add("check_login", AccountApis::checkLogin);
        server.add("send_sms", AccountApis::sendSms);
        server.add("register", AccountApis::register);
        server.add("login", AccountApis::login);
        server.add("api_login", AccountApis::snsLogin);
        server.add("do_binding_mobile_phone", AccountApis::bindMobile);
        server.add("get_user_info", call -> call.store.view(call.needUser(), call.token));
        server.add("do_user_setting", AccountApis::setting);
        server.add("get_student_icon", call -> call.store.list("student_types"));
        server.add("logout", call -> {
            call.store.tokens.remove(call.token);
            return null;
        });
        server.add("get_upgrade_info", AccountApis::upgrade);
    }

    /** The media channel the device was promoted through ("" when none). */
    private static Object channel(Call call) {
        JsonElement media = call.store.seed.getAsJsonObject("media_channels").get(call.str("device"));
        return media == null ? "" : media.getAsString();
    }

    private static Object checkLogin(Call call) throws Api.Refusal {
        JsonObject user = call.store.userByToken(call.str("token"));
        if (user == null || !text(user, "user_id").equals(call.str("user_id"))) {
            throw new Api.Refusal(Api.Refusal.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        return call.store.view(user, call.str("token"));
    }

    private static Object sendSms(Call call) throws Api.Refusal {
        String mobile = call.str("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Api.Refusal("手机号码格式不正确");
        }
        // The code is only stored for useSmsCode to check and the success message is set; no SMS
        // is sent to the phone from here.
        call.store.smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        call.message = "验证码已发送";
        return null;
    }

    /** Checks and uses up the SMS code last sent to the mobile. */
    private static void useSmsCode(Call call, String mobile) throws Api.Refusal {
        String code = call.store.smsCodes.get(mobile);
        if (code == null || !code.equals(call.str("verify"))) {
            throw new Api.Refusal("验证码错误");
        }
        call.store.smsCodes.remove(mobile);
    }

    /** type 1: mobile with an SMS code; type 2: e-mail. */
    private static Object register(Call call) throws Api.Refusal {
        if (call.str("password").isEmpty()) {
            throw new Api.Refusal("密码不能为空");
        }
        JsonObject fields = new JsonObject();
        int type = call.num("type", 0);
        if (type == 1) {
            String mobile = call.str("mobile");
            if (call.store.user("mobile", mobile) != null) {
                throw new Api.Refusal("该手机号已注册");
            }
            useSmsCode(call, mobile);
            fields.addProperty("mobile", mobile);
            fields.addProperty("type", 1);
        } else if (type == 2) {
            String email = call.str("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Api.Refusal("邮箱格式不正确");
            }
            if (call.store.user("email", email) != null) {
                throw new Api.Refusal("该邮箱已注册");
            }
            fields.addProperty("email", email);
            fields.addProperty("type", 2);
        } else {
            throw new Api.Refusal("注册类型错误");
        }
        fields.addProperty("password", call.str("password"));
        JsonObject user = call.store.newUser(fields);
        user.addProperty("nickname", "学员" + text(user, "user_id"));
        call.message = "注册成功";
        return call.store.view(user, call.store.login(user));
    }

    /** username is the mobile or the e-mail. */
    private static Object login(Call call) throws Api.Refusal {
        String name = call.str("username");
        JsonObject user = call.store.user("mobile", name);
        if (user == null) {
            user = call.store.user("email", name);
        }
        if (user == null) {
            throw new Api.Refusal("账号不存在");
        }
        if (!text(user, "password").equalsIgnoreCase(call.str("password")) || call.str("password").isEmpty()) {
            throw new Api.Refusal("密码错误");
        }
        call.message = "登录成功";
        return call.store.view(user, call.store.login(user));
    }

    /** QQ (1), Weibo (2), WeChat (3): one account per platform and open id, made on first login. */
    private static Object snsLogin(Call call) throws Api.Refusal {
        int platform = call.num("plat_id", 0);
        if (platform < 1 || platform > 3 || call.str("open_id").isEmpty() || call.str("access_token").isEmpty()) {
            throw new Api.Refusal("授权信息无效");
        }
        String key = platform + ":" + call.str("open_id");
        JsonObject user = call.store.user("sns", key);
        if (user == null) {
            JsonObject fields = new JsonObject();
            fields.addProperty("sns", key);
            fields.addProperty("type", SNS_ACCOUNT);
            fields.addProperty("nickname", call.str("nickname"));
            if (!call.str("avatar").isEmpty()) {
                fields.addProperty("avatar", call.str("avatar"));
            }
            user = call.store.newUser(fields);
        }
        call.message = "登录成功";
        return call.store.view(user, call.store.login(user));
    }

    private static Object bindMobile(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        String mobile = call.str("mobile");
        JsonObject owner = call.store.user("mobile", mobile);
        if (owner != null && owner != user) {
            throw new Api.Refusal("该手机号已被绑定");
        }
        useSmsCode(call, mobile);
        user.addProperty("mobile", mobile);
        call.message = "绑定成功";
        return call.store.view(user, call.token);
    }

    /** Stores the profile fields the app sends; a mobile or e-mail of another account is refused. */
    private static Object setting(Call call) throws Api.Refusal {
        JsonObject user = call.needUser();
        for (String account : new String[]{"mobile", "email"}) {
            JsonObject owner = call.store.user(account, call.str(account));
            if (owner != null && owner != user) {
                throw new Api.Refusal("mobile".equals(account) ? "该手机号已被使用" : "该邮箱已被使用");
            }
        }
        for (String name : SETTINGS) {
            JsonElement value = call.params.get(name);
            if (value != null && !value.isJsonNull()) {
                user.add(name, value);
            }
        }
        call.message = "保存成功";
        return call.store.view(user, call.token);
    }

    /** The seed's "upgrade" (with an APK under /files/) when it is newer than the caller, else the caller's own version. */
    private static Object upgrade(Call call) {
        int current = call.num("version_code", 0);
        JsonElement seed = call.store.seed.get("upgrade");
        if (seed != null && seed.isJsonObject() && seed.getAsJsonObject().get("version_code").getAsInt() > current) {
            JsonObject info = seed.getAsJsonObject().deepCopy();
            String name = "microlesson-" + text(info, "version_code") + ".apk";
            // These bytes are a short text rather than an installable package, and the reported
            // size is their length.
            byte[] apk = ("Stand-in APK, version " + text(info, "version_name")).getBytes(StandardCharsets.UTF_8);
            call.store.files.putIfAbsent(name, apk);
            info.addProperty("download_url", call.store.url("/files/" + name));
            info.addProperty("download_link", call.store.url("/files/" + name));
            info.addProperty("size", String.valueOf(apk.length));
            return info;
        }
        JsonObject info = new JsonObject();
        info.addProperty("version_code", String.valueOf(current));
        info.addProperty("version_name", call.str("version_name"));
        info.addProperty("title", "检查更新");
        info.addProperty("message", "已是最新版本");
        return info;
    }

    private static String text(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
