/*
 * Wires the push module, the Huawei push service and the push activity together in one Robolectric
 * run and prints what each step produces. reactContext gives a context whose JavaScript side is a
 * dynamic proxy, so events that would reach JavaScript are printed and recorded instead. start
 * builds the module through MixPushPackage and feeds a token and a data message through
 * HmsPushService. It then reads them back through the module's callbacks, starts a CompanyBackend,
 * and opens PushActivity with extras that system properties can override.
 */
package com.peldatix.team;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.huawei.hms.push.RemoteMessage;
import com.peldatix.team.backend.CompanyBackend;
import com.peldatix.team.push.MixPushMoudle;
import com.peldatix.team.push.MixPushPackage;
import com.peldatix.team.push.huawei.HmsPushService;
import com.peldatix.team.push.huawei.PushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: does React Native's and Android's part under Robolectric, since RN's JavaScript
 * runtime can't run here. Run with mvn -q test -Dtest=Example [-Dntypes=1 -Dtitle=...].
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * A ReactApplicationContext over the Robolectric application whose JS event emitter prints each
     * event and adds {name, data} to events.
     */
    public static ReactApplicationContext reactContext(final List<Object[]> events) {
        // Only getJSModule is overridden; the proxy implements RCTDeviceEventEmitter alone, so
        // asking for any other JS module fails in jsInterface.cast with ClassCastException.
        return new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                        new Class<?>[]{DeviceEventManagerModule.RCTDeviceEventEmitter.class}, (proxy, method, args) -> {
                            // Every call on the proxy, whatever its method, is treated as
                            // emit(name, data): args[0] is the event name and args[1] its payload.
                            System.out.println("JS event " + args[0] + ": " + args[1]);
                            // The whole argument array is stored, so readers take the name and
                            // data as events.get(i)[0] and events.get(i)[1].
                            events.add(args);
                            return null;
                        }));
            }
        };
    }

    @Test
    public void start() throws Exception {
        // get(0) relies on the package returning the module as its only entry.
        MixPushMoudle module = (MixPushMoudle) new MixPushPackage()
                .createNativeModules(reactContext(new ArrayList<>())).get(0);
        System.out.println("module " + module.getName());

        // setupService creates the service and runs its onCreate before the callbacks are called
        // by hand.
        HmsPushService service = Robolectric.setupService(HmsPushService.class);
        service.onNewToken("token-from-hms");
        service.onMessageReceived(new RemoteMessage("{\"title\":\"合同审核\"}"));
        Callback print = args -> System.out.println("JS callback " + Arrays.toString(args));
        module.getToken(print);
        final CountDownLatch asyn = new CountDownLatch(1);
        // getTokenAsyn may answer later, so the latch waits up to ten seconds for its callback;
        // await's result is ignored, so a timeout simply lets the run continue.
        module.getTokenAsyn(args -> {
            print.invoke(args);
            asyn.countDown();
        });
        asyn.await(10, TimeUnit.SECONDS);
        module.getMsg(print);

        // The backend answers the upgrade check with this version and APK URL; it is stopped at
        // the end of the run.
        CompanyBackend backend = new CompanyBackend("1.9.8", "http://127.0.0.1/team.apk");
        backend.pointApi();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushActivity.class);
        String[][] extras = {{"ntypes", "2"}, {"title", "合同审核"}, {"name", "张三"}, {"time", "2026-12-12 09:00"},
                {"content", "合同 HT001 待审核"}, {"keyword", "HT001"}, {"puserno", "1001"}, {"pusername", "张三"}, {"admin", "1"}};
        for (String[] extra : extras) {
            // Each extra falls back to its default unless a system property of the same name is
            // set; for example, -Dntypes=1 turns this into a version-upgrade push.
            push.putExtra(extra[0], System.getProperty(extra[0], extra[1]));
        }
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, push).setup().get();
        // Buttons extend TextView, so one cast covers all five views; hidden views are skipped
        // because each push type shows only one of the two buttons.
        for (int id : new int[]{R.id.tv_title, R.id.tv_name, R.id.tv_content, R.id.btn_01, R.id.btn_02}) {
            TextView view = activity.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                System.out.println((view instanceof Button ? "button " : "") + view.getText());
            }
        }
        backend.stop();
    }
}
