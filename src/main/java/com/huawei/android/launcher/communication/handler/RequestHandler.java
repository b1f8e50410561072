/*
 * Serves remote calls: a received Message of type 1 names a service and a method, which are looked
 * up in ServiceManager and run by reflection with the message's parameters. Any failure is
 * answered with an error response through the ChannelContext. Messages of other types are passed
 * to the next handler, and raw bytes flow through in either direction. On send, type 1 messages
 * are serialized to UTF-8 JSON and written through the previous handler; other messages continue
 * to the previous handler's sendMessage.
 */
package com.huawei.android.launcher.communication.handler;

import android.text.TextUtils;

import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.communication.entry.Message;
import com.huawei.android.launcher.communication.entry.RequestBody;
import com.huawei.android.launcher.communication.entry.ResponseBody;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.communication.service.ServiceManager;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;

/**
 * 用于对请求发起调用的处理器
 *
 */
public class RequestHandler extends AbsChannelHandler {
    private static final String TAG = RequestHandler.class.getSimpleName();

    private ChannelContext mChannelContext;

    public RequestHandler(ChannelContext channelContext) {
        this.mChannelContext = channelContext;
    }

    @Override
    public boolean writeBytes(byte[] bytes) {
        if (getPreviousHandler() != null) {
            return getPreviousHandler().writeBytes(bytes);
        }
        return false;
    }

    @Override
    public void onBytesReceived(byte[] bytes) {
        if (getNextHandler() != null) {
            getNextHandler().onBytesReceived(bytes);
        }
    }

    @Override
    public void onMsgReceived(Object object) {
        // Only type 1 stops here; a non-Message object or a Message of any other type continues to
        // the next handler, and is silently dropped if there is none.
        if (object instanceof Message) {
            Message msg = (Message) object;
            // 1 表示请求消息
            if (msg.getType() == 1) {
                Logger.info(TAG, "onMsgReceived: " + msg);
                invoke(msg);
                return;
            }
        }
        if (getNextHandler() != null) {
            getNextHandler().onMsgReceived(object);
        }
    }

    /**
     * Error codes sent back are 1000 when no service is registered under the name, 1001 when no
     * matching public method is found, and 1002 when the invocation throws. A message without a
     * request body gets no reply at all.
     */
    private void invoke(Message msg) {
        // 通过服务名拿到对应实例
        RequestBody requestBody = Optional.ofNullable(msg)
            .map(Message::getRequestBody)
            .orElse(null);
        if (requestBody == null) {
            Logger.info(TAG, "invoke method, parameters invalid");
            return;
        }
        String serviceName = requestBody.getServiceName();
        Optional<Object> cooperativeService = ServiceManager.getInstance().getService(serviceName);
        if (!cooperativeService.isPresent()) {
            Logger.err(TAG, "cooperativeService not exist");
            returnError(msg.getId(), 1000);
            return;
        }
        // 通过方法名获取对应方法
        Method method = getMethod(msg, cooperativeService.get());
        if (method != null) {
            // This swap happens before invoking so that the service's ResultListener argument is a
            // proxy that sends the result back over the channel under this message's id.
            replaceResultListener(msg);
            // 反射执行方法
            try {
                // The Object[] from getParams() is passed as the varargs array itself, one element
                // per method parameter; a count or type mismatch throws IllegalArgumentException,
                // which the last catch answers with 1002.
                method.invoke(cooperativeService.get(), requestBody.getParams());
            } catch (IllegalAccessException e) {
                returnError(msg.getId(), 1002);
                Logger.err(TAG, String.format(Locale.ROOT, "invoke mothod: %s, IllegalAccessException", method));
            } catch (InvocationTargetException e) {
                returnError(msg.getId(), 1002);
                Logger.err(TAG, String.format(Locale.ROOT, "invoke mothod: %s, " +
                    "InvocationTargetException", method.getName()), e);
            } catch (Exception e) {
                returnError(msg.getId(), 1002);
                Logger.err(TAG, String.format(Locale.ROOT, "invoke mothod: %s exception",
                    method.getName()), e);
            }
        } else {
            returnError(msg.getId(), 1001);
        }
    }

    /**
     * Resolves a public method, including inherited ones, by exact name and declared parameter
     * classes; with no parameter classes it looks for the no-argument overload. Returns null on
     * any failure, which invoke turns into error 1001.
     */
    private Method getMethod(Message msg, Object cooperativeService) {
        String methodName = Optional.ofNullable(msg)
                .map(Message::getRequestBody)
                .map(RequestBody::getMethodName)
                .orElse(null);
        if (methodName == null) {
            Logger.err(TAG, "methodName is null");
            return null;
        }

        Method method;
        try {
            RequestBody requestBody = msg.getRequestBody();
            Class[] paramsClass = requestBody.getParamsClass();
            if (paramsClass != null && paramsClass.length > 0) {
                method = cooperativeService.getClass().getMethod(methodName, paramsClass);
            } else {
                method = cooperativeService.getClass().getMethod(methodName);
            }
            return method;
        } catch (NoSuchMethodException e) {
            Logger.err(TAG,
                    String.format(Locale.ROOT, "invoke mothod: %s, NoSuchMethodException", methodName));
            return null;
        } catch (Exception e) {
            Logger.err(TAG, String.format(Locale.ROOT, "invoke mothod: %s, %s",
                    methodName, e.getClass()));
            return null;
        }
    }

    /**
     * Needs non-empty class and value arrays of equal length. The loop keeps the last index whose
     * declared class is ResultListener or a subtype; for example, classes [String, ResultListener]
     * put the proxy at params[1]. The proxy is written into the array returned by getParams().
     */
    private void replaceResultListener(Message msg) {
        RequestBody requestBody = Optional.ofNullable(msg).map(Message::getRequestBody).orElse(null);
        Class[] paramsClass = Optional.ofNullable(requestBody).map(RequestBody::getParamsClass).orElse(null);
        Object[] params = Optional.ofNullable(requestBody).map(RequestBody::getParams).orElse(null);
        if (paramsClass == null || paramsClass.length == 0 || params == null || params.length == 0) {
            return;
        }
        // 参数类型数组和参数数组长度不匹配，无法进行指定参数修改
        if (params.length != paramsClass.length) {
            return;
        }
        int resultListenerIndex = -1;
        for (int index = 0; index < paramsClass.length; index++) {
            if (ResultListener.class.isAssignableFrom(paramsClass[index])) {
                resultListenerIndex = index;
            }
        }
        if (resultListenerIndex < 0 || resultListenerIndex >= params.length) {
            return;
        }
        params[resultListenerIndex] = getProxyResultListener(msg.getId());
    }

    /**
     * Every onResult call submits a response Message carrying the original request id, so the
     * remote side can pair the reply with its request.
     */
    private ResultListener getProxyResultListener(long messageId) {
        return new ResultListener() {
            @Override
            public void onResult(Result result) {
                ResponseBody responseBody = new ResponseBody(messageId, result);
                Message message = new Message(messageId, responseBody);
                mChannelContext.submitMsg(message, 10000);
            }
        };
    }

    /**
     * Builds a response with the request id and a Result holding the code and an empty message
     * string.
     */
    private void returnError(long id, int errorCode) {
        Message msgResponse = new Message(id, new ResponseBody(id, new Result(errorCode, "")));
        mChannelContext.submitMsg(msgResponse, 10000);
    }

    @Override
    public boolean sendMessage(Object object) {
        if (object instanceof Message) {
            Message msg = (Message) object;
            // 1 表示请求消息
            if (msg.getType() == 1) {
                // The message is serialized as UTF-8 JSON and handed to the previous handler's
                // writeBytes; an empty JSON string or a missing previous handler returns false.
                String messageStr = msg.toJsonString();
                if (getPreviousHandler() == null || TextUtils.isEmpty(messageStr)) {
                    return false;
                }
                Logger.info(TAG, "sendMessage: " + msg);
                return getPreviousHandler().writeBytes(messageStr.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (getPreviousHandler() != null) {
            return getPreviousHandler().sendMessage(object);
        }
        return false;
    }
}
