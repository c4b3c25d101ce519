/*
 * Runs the app's HTTP calls against a local BackendServer stub, whose base URL replaces
 * HttpUtils.BASEURL before each test. answer turns the listener-based calls into a blocking
 * result. It hands a listener to the call, waits up to ten seconds for onSuccess or onError, and
 * prefixes errors with "error: ". register chains sendSMS and register using the code the stub
 * kept for that phone and purpose, so later calls can log in or activate that user. The last test
 * checks BaseSubscriber's toasts without any server.
 */
package com.minonor.mahua.network;

import static org.junit.Assert.*;

import com.minonor.mahua.AppToast;
import com.minonor.mahua.JsonUtils;
import com.minonor.mahua.network.bean.entity.BaseDataEntity;
import com.minonor.mahua.network.bean.entity.CommonEntity;
import com.minonor.mahua.network.bean.entity.LaunchAppEntity;
import com.minonor.mahua.network.request.HeathMethods;
import com.minonor.mahua.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private static final String PHONE = "13800000001";

    private BackendServer server;
    private final HeathMethods api = HeathMethods.getInstance();

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        // The base URL is static, so it is set again for each new server.
        HttpUtils.BASEURL = server.baseUrl();
    }

    @After
    public void tearDown() {
        // Cleared after each test because the proxy settings are JVM-wide and would route later
        // requests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private static String answer(Consumer<HttpUtils.OnResponseListener> call) throws InterruptedException {
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        call.accept(new HttpUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onError(String s) {
                answers.add("error: " + s);
            }
        });
        // Callbacks may arrive on another thread; the queue hands the answer over, and poll
        // returns null after 10 s, which the assertion reports.
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    private static String status(String answer) {
        // Parses the JSON answer into CommonEntity and returns its status field.
        return JsonUtils.jsonToBean(answer, CommonEntity.class).getStatus();
    }

    private String register(String phone, String password) throws InterruptedException {
        assertEquals("success", status(answer(l -> api.sendSMS(l, phone, "reg"))));
        // The SMS code is read from the stub for this phone and the reg purpose; the empty
        // argument and supplier are passed as they stand.
        return answer(l -> api.register(l, phone, server.smsCode(phone, "reg"), "", password, "supplier"));
    }

    @Test
    public void registerWithTheSmsCodeThenLogin() throws InterruptedException {
        assertEquals("success", status(register(PHONE, "pw1")));

        assertEquals("success", status(answer(l -> api.login(l, PHONE, "pw1"))));
    }

    @Test
    public void resetLoginPasswordChangesWhatLoginNeeds() throws InterruptedException {
        register(PHONE, "old");
        answer(l -> api.sendSMS(l, PHONE, "forgetpwd"));
        // The reset code is taken for the forgetpwd purpose, separately from the reg code.
        String code = server.smsCode(PHONE, "forgetpwd");
        assertEquals("success", status(answer(l -> api.resetLoginPSW(l, PHONE, code, "new"))));

        assertEquals("failure", status(answer(l -> api.login(l, PHONE, "old"))));
        assertEquals("success", status(answer(l -> api.login(l, PHONE, "new"))));
    }

    @Test
    public void checkAppVersionAsksOldVersionsToUpgrade() throws InterruptedException {
        LaunchAppEntity old = JsonUtils.jsonToBean(answer(l -> api.checkAppVersion(l, "1.9")), LaunchAppEntity.class);
        // Version 1.9 gets an answer whose upgrade flag is 1.
        assertEquals(1, old.getAppVersion().getUpgrade());
    }

    @Test
    public void activationNeedsAnExistingUser() throws InterruptedException {
        // Activation for userId 404, which was never registered, answers failure.
        assertEquals("failure", status(answer(l -> api.activateAccount(l, "店", "404", "GYS", "供应商",
                "1", "上海", "2", "上海市", "3", "黄浦区", "路1号", "L1", "张三", "B1", "银行", "6222"))));

        // The userId comes from the register answer, so the activation targets a user the stub
        // knows.
        String userId = JsonUtils.jsonToMap(register(PHONE, "pw")).get("userId");
        assertEquals("success", status(answer(l -> api.activateBuyerAccount(l, "店", userId, "CGS", "采购商",
                "1", "上海", "2", "上海市", "3", "黄浦区", "路1号", "021", "a@b.c", "10001"))));
    }

    @Test
    public void loadBaseDataReadsTheSettings() throws InterruptedException {
        // the fixed host of loadBaseData reaches the stub through the JVM's proxy setting
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));

        BaseDataEntity data = JsonUtils.jsonToBean(answer(api::loadBaseData), BaseDataEntity.class);
        assertEquals("POST", data.getSettingInfo().getMethod());
    }

    @Test
    public void anAnswerOtherThan200IsAnError() throws InterruptedException {
        // A path the stub answers with a status other than 200, so both GET and POST reach
        // onError.
        String missing = server.baseUrl() + "/missing";
        assertTrue(answer(l -> HttpUtils.getRequest(missing, "", "utf-8", l)).startsWith("error"));
        assertTrue(answer(l -> HttpUtils.postRequest(missing, "{}", "utf-8", l)).startsWith("error"));
    }

    @Test
    public void baseSubscriberToastsNetworkAndServerErrors() {
        AppToast.init(RuntimeEnvironment.getApplication());
        BaseSubscriber<String> subscriber = new BaseSubscriber<String>() {
            @Override
            public void onNext(String s) {
            }
        };
        // A 422 body is a JSON array, and each message in it is toasted.
        Observable.<String>error(httpError(422, "[{\"message\":\"a\"},{\"message\":\"b\"}]")).subscribe(subscriber);
        assertTrue(ShadowToast.showedToast("a") && ShadowToast.showedToast("b"));

        // A 500 body is one object, and its message is toasted.
        Observable.<String>error(httpError(500, "{\"message\":\"c\"}")).subscribe(subscriber);
        assertEquals("c", ShadowToast.getTextOfLatestToast());

        // An UnknownHostException toasts the generic network error text.
        Observable.<String>error(new UnknownHostException("api.service.example")).subscribe(subscriber);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    private static HttpException httpError(int code, String body) {
        // Builds a retrofit HttpException from an error Response with the given code and a JSON
        // body.
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.get("application/json"), body)));
    }
}
