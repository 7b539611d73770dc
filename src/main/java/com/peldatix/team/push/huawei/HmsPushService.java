package com.peldatix.team.push.huawei;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.peldatix.team.push.MixPushMoudle;

/**
 * Receives Huawei push tokens and data messages and hands them to MixPushMoudle.
 */
public class HmsPushService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        // The new token reaches JS under EVENT_RECEIVE_CLIENTID, with the bare token string as the
        // data.
        MixPushMoudle.sendEvent(MixPushMoudle.EVENT_RECEIVE_CLIENTID, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data payload is kept, and getMsg answers it later.
        MixPushMoudle.setMesg(message.getData());
    }
}
