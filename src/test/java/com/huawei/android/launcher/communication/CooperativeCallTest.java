/*
 * Links two in-memory channel ends, each wrapped in a ChannelContext with its own TaskManager, and
 * drives calls through a dynamic proxy whose InvocationHandlerImpl sends them. The far side looks
 * the service up in the ServiceManager singleton and answers through the listener. Cases covered:
 * a round trip with version recording, error codes for an unknown service or method, a send
 * refused by a failing channel, a timeout on a silent channel, garbled bytes, a device with no
 * session, and a request naming a class that no service method takes. ServiceManager,
 * VersionManager and SessionManager are shared singletons, so each test uses device names no other
 * test uses.
 */
package com.huawei.android.launcher.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.android.launcher.communication.channel.AbsChannel;
import com.huawei.android.launcher.communication.channel.ChannelConfig;
import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.communication.channel.ChannelManagerConfig;
import com.huawei.android.launcher.communication.channel.session.SessionManager;
import com.huawei.android.launcher.communication.entry.ChannelResult;
import com.huawei.android.launcher.communication.entry.Message;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISouceCooperativeController;
import com.huawei.android.launcher.communication.service.InvocationHandlerImpl;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.communication.service.ServiceManager;
import com.huawei.android.launcher.communication.service.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * A call on the source proxy travels as a JSON message through one device's channel pipe to the
 * other's, runs the registered service there and brings its result back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CooperativeCallTest {
    /**
     * Milliseconds, used both as the proxy's call timeout and as the wait on each future.
     */
    private static final int TIMEOUT = 3000;

    /**
     * One end of an in-memory link; what it sends, the other end receives. A null peer drops the
     * bytes, a failing end refuses them as a broken session does.
     */
    private static final class LinkedChannel extends AbsChannel {
        /**
         * Set by link once both ends exist; it is the end that receives what this one sends.
         */
        private LinkedChannel mPeer;
        private final boolean mIsFailing;

        LinkedChannel(boolean isFailing) {
            mIsFailing = isFailing;
            // Marks the channel open from the start, since no session ever opens it.
            mIsChannelOpened.set(true);
        }

        @Override
        public int sendBytes(byte[] buf) {
            if (mIsFailing) {
                // Refuses every send, which the caller sees as CHANNEL_EXCEPTION.
                return FAIL_CODE;
            }
            if (mPeer != null) {
                // Delivered on a new thread, so the peer handles the bytes outside the sender's
                // call and the send returns 0 before any answer arrives.
                new Thread(() -> mPeer.onBytesReceived(buf)).start();
            }
            return 0;
        }

        @Override
        public void onBytesReceived(byte[] buf) {
            // Passes the bytes on to the listener held by the channel.
            mChannelListener.onBytesReceived(buf);
        }
    }

    /**
     * Each context is configured with the other end's device name, so the client context names
     * serverDevice and the server context names clientDevice.
     */
    private static ChannelContext[] link(String clientDevice, String serverDevice) {
        LinkedChannel client = new LinkedChannel(false);
        LinkedChannel server = new LinkedChannel(false);
        client.mPeer = server;
        server.mPeer = client;
        return new ChannelContext[] {
            new ChannelContext(new TaskManager(), client, new ChannelConfig(serverDevice, 3)),
            new ChannelContext(new TaskManager(), server, new ChannelConfig(clientDevice, 3))
        };
    }

    /**
     * Completes the future with the first result delivered; CompletableFuture ignores any later
     * completion.
     */
    private static ResultListener into(CompletableFuture<Result> future) {
        return new ResultListener() {
            @Override
            public void onResult(Result result) {
                future.complete(result);
            }
        };
    }

    @Test
    public void callRunsRemoteServiceAndReturnsItsResult() throws Exception {
        List<Object> received = new ArrayList<>();
        // Service on the serving side: records the method name and first argument, then answers at
        // once, through the listener passed as the second argument, with code 0 and "state:"
        // followed by the argument.
        Object sourceService = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ISouceCooperativeController.class}, (proxy, method, args) -> {
                received.add(method.getName());
                received.add(args[0]);
                ((ResultListener) args[1]).onResult(new Result(0, "state:" + args[0]));
                return null;
            });
        // Registered before the call so the serving end can find it under SERVICE_NAME.
        ServiceManager.getInstance().putService(ISouceCooperativeController.SERVICE_NAME, sourceService);
        ChannelContext[] ends = link("phone-1", "car-1");
        // Calls go out from ends[0] and are served by ends[1].
        ISouceCooperativeController source = proxy(ends[0], ISouceCooperativeController.SERVICE_NAME, TIMEOUT);

        CompletableFuture<Result> result = new CompletableFuture<>();
        source.querySourceState("locked", into(result));

        // Waits on the future rather than sleeping, because the answer comes back on a peer
        // thread.
        Result answer = result.get(TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals(0, answer.getResultCode());
        assertEquals("state:locked", answer.getExtra());
        assertEquals("querySourceState", received.get(0));
        assertEquals("locked", received.get(1));
        // Each side records the protocol version of the message it received.
        assertEquals(1, VersionManager.getInstance().getVersion("phone-1"));
        assertEquals(1, VersionManager.getInstance().getVersion("car-1"));
    }

    @Test
    public void missingServiceOrMethodAnswersWithErrorCode() throws Exception {
        // A registered service with no querySourceState method, for the 1001 case below.
        ServiceManager.getInstance().putService("PlainService", new Object());
        ChannelContext[] ends = link("phone-2", "car-2");

        CompletableFuture<Result> noService = new CompletableFuture<>();
        proxy(ends[0], "NoSuchService", TIMEOUT).querySourceState("x", into(noService));
        // 1000 means nothing is registered under the requested service name.
        assertEquals(1000, noService.get(TIMEOUT, TimeUnit.MILLISECONDS).getResultCode());

        CompletableFuture<Result> noMethod = new CompletableFuture<>();
        proxy(ends[0], "PlainService", TIMEOUT).querySourceState("x", into(noMethod));
        assertEquals(1001, noMethod.get(TIMEOUT, TimeUnit.MILLISECONDS).getResultCode());
    }

    @Test
    public void failedSendSilentPeerOrGarbledBytesEndTheCall() throws Exception {
        // The failing channel refuses the request before anything could be sent.
        ChannelContext broken = new ChannelContext(new TaskManager(), new LinkedChannel(true),
            new ChannelConfig("car-3", 3));
        CompletableFuture<Result> refused = new CompletableFuture<>();
        proxy(broken, ISouceCooperativeController.SERVICE_NAME, TIMEOUT).querySourceState("x", into(refused));
        assertEquals(ResultCode.CHANNEL_EXCEPTION, refused.get(TIMEOUT, TimeUnit.MILLISECONDS).getResultCode());

        // An open channel with no peer: the request goes nowhere, so only the timeout can end the
        // call.
        ChannelContext silent = new ChannelContext(new TaskManager(), new LinkedChannel(false),
            new ChannelConfig("car-4", 3));
        CompletableFuture<Result> unanswered = new CompletableFuture<>();
        proxy(silent, ISouceCooperativeController.SERVICE_NAME, 200).querySourceState("x", into(unanswered));
        // The timeout runs on the emulated clock, which moves only when told to.
        for (int i = 0; i < 50 && !unanswered.isDone(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(ResultCode.TIME_OUT, unanswered.get(TIMEOUT, TimeUnit.MILLISECONDS).getResultCode());
        // Bytes that are no whole message are dropped.
        assertNull(Message.toObject("{\"mType\":1,"));
    }

    @Test
    public void unreachableDeviceGivesNoClientAndNoP2pWait() {
        // Initialised with the launcher package and session name, but car-5 never connects, so it
        // has no session.
        SessionManager.getInstance().init(new ChannelManagerConfig("com.huawei.android.launcher",
            SessionManager.SESSION_NAME, RuntimeEnvironment.getApplication()));
        ChannelResult result = new ChannelResult(1, "test");
        assertFalse(CooperativeClient.getSourceCooperativeClient("car-5", TIMEOUT, result).isPresent());
        // Its route type is kept for the report.
        assertTrue(result.toOpenSessionString().contains("\"routeType\":-1"));
        // A device with no P2P link is reported as gone at once.
        List<Boolean> gone = new ArrayList<>();
        // The callback runs during registration, before the assert, and is passed true.
        SessionManager.getInstance().registerP2pDisconnect("car-5", gone::add);
        assertEquals(Arrays.asList(true), gone);
    }

    /**
     * A class that no service method takes as a parameter.
     */
    public static final class NotAParameter {
        /**
         * Counts constructions, so the test can tell whether parsing built the named class.
         */
        static int sCreated;

        public NotAParameter() {
            sCreated++;
        }
    }

    @Test
    public void requestNamingAClassNoServiceTakesIsNotBuilt() {
        // A request whose className lists NotAParameter with one empty serialized argument;
        // parsing must neither construct it nor keep it among the parameter classes.
        Message msg = Message.toObject("{\"mType\":1,\"mId\":7,\"mRequestBody\":{\"serviceName\":\""
            + ISouceCooperativeController.SERVICE_NAME + "\",\"methodName\":\"querySourceState\","
            + "\"paramsCount\":1,\"className\":[\"" + NotAParameter.class.getName() + "\"],"
            + "\"serializableArgs\":[{}]}}");
        assertEquals(0, NotAParameter.sCreated);
        assertEquals(0, msg.getRequestBody().getParamsClass().length);
    }

    /**
     * The caller's side as CooperativeClient builds it: a proxy that sends each call as a request.
     */
    private static ISouceCooperativeController proxy(ChannelContext context, String serviceName, int timeout) {
        // Bound to one context, timeout and service name; each method call on the proxy becomes a
        // request on that context's channel.
        return (ISouceCooperativeController) Proxy.newProxyInstance(ISouceCooperativeController.class.getClassLoader(),
            new Class<?>[] {ISouceCooperativeController.class},
            new InvocationHandlerImpl(context, timeout, serviceName));
    }
}
