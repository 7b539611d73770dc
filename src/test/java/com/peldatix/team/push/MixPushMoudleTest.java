/*
 * Checks MixPushMoudle through the package that creates it, with JS events captured by
 * Example.reactContext and callback answers collected in answers. createModule builds a fresh
 * module before each test. Tokens and messages are delivered through an HmsPushService set up by
 * Robolectric. getTokenAsyn is compared with the token the HmsInstanceId stub holds for app id
 * 100000001 and scope HCM.
 */
package com.peldatix.team.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.RemoteMessage;
import com.peldatix.team.Example;
import com.peldatix.team.push.huawei.HmsPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MixPushMoudleTest {
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Copy-on-write because getTokenAsyn's callback may add to the list while the test thread
     * polls it.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the first argument of each callback.
     */
    private final Callback answer = args -> answers.add(args[0]);
    private MixPushMoudle module;

    @Before
    public void createModule() {
        module = (MixPushMoudle) new MixPushPackage().createNativeModules(Example.reactContext(events)).get(0);
    }

    @Test
    public void packageGivesTheModule() {
        assertEquals("MixPushModule", module.getName());
    }

    @Test
    public void newTokenReachesJsAndGetToken() {
        module.getToken(answer);
        // Before any token arrives, getToken answers nothing at all, not even null.
        assertTrue(answers.isEmpty());

        Robolectric.setupService(HmsPushService.class).onNewToken("t1");
        assertEquals(MixPushMoudle.EVENT_RECEIVE_CLIENTID, events.get(0)[0]);
        assertEquals("t1", events.get(0)[1]);
        module.getToken(answer);
        assertEquals(Collections.singletonList("t1"), answers);
    }

    @Test
    public void getTokenAsynAnswersTheTokenOfTheConfiguredApp() throws Exception {
        module.getTokenAsyn(answer);
        // Polls up to 500 times at 10 ms, about five seconds; if nothing arrives, the assertion
        // below fails on an empty list.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The stub keeps one token per app id and scope, so asking again returns the token the
        // module already received instead of a new one.
        String token = HmsInstanceId.getInstance(RuntimeEnvironment.getApplication()).getToken("100000001", "HCM");
        assertEquals(Collections.singletonList(token), answers);
    }

    @Test
    public void dataMessageReachesGetMsg() {
        module.getMsg(answer);
        // With no message received yet, getMsg also answers nothing.
        assertTrue(answers.isEmpty());

        Robolectric.setupService(HmsPushService.class).onMessageReceived(new RemoteMessage("{\"id\":7}"));
        module.getMsg(answer);
        // The message's data string comes back unchanged.
        assertEquals(Collections.singletonList("{\"id\":7}"), answers);
    }

    @Test
    public void sendEventEmitsTheMap() {
        // The proxy answers every WritableMap method with "map"; only identity is checked, showing
        // that the map reaches the emitter as the same object.
        WritableMap map = (WritableMap) Proxy.newProxyInstance(WritableMap.class.getClassLoader(),
                new Class<?>[]{WritableMap.class}, (proxy, method, args) -> "map");
        MixPushMoudle.sendEvent(MixPushMoudle.EVENT_RECEIVE_REMOTE_NOTIFICATION, map);
        assertEquals(MixPushMoudle.EVENT_RECEIVE_REMOTE_NOTIFICATION, events.get(0)[0]);
        assertSame(map, events.get(0)[1]);
    }
}
