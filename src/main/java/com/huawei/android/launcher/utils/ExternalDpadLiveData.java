/*
 * Publishes whether any usable external dpad is connected. The value is true when a tracked device
 * is enabled, external and non-virtual, and either reports SOURCE_DPAD or has sent a dpad key
 * through onKeyEvent. onActive registers an InputManager listener and snapshots the current
 * external devices; onInactive unregisters it, clears all state and posts false. Device work runs
 * as posts on one handler and shares a copy-on-write device list and two per-id maps: one caches
 * enabled flags and one records devices seen sending dpad keys. Every recomputation goes through
 * postValue or setValue, and the setValue override drops repeats after the first value.
 */
package com.huawei.android.launcher.utils;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;

import androidx.lifecycle.MutableLiveData;

import com.huawei.android.launcher.common.utils.TaskWrapper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MutableLiveData for input device connection changes.
 *
 */
public class ExternalDpadLiveData extends MutableLiveData<Boolean> {
    /**
     * copy-on-write input devices
     */
    private final List<InputDevice> mInputDevices = new CopyOnWriteArrayList<>();
    /**
     * id,enabled
     */
    private final Map<Integer, Boolean> mEnabled = new ConcurrentHashMap<>(8);
    /**
     * id, hasDpadKeyEvent
     */
    private final Map<Integer, Boolean> mHasDpadByKeyEvent = new ConcurrentHashMap<>(8);
    /**
     * Thread on which listener callbacks, the activation snapshot, teardown and device-change
     * handling all run; it defaults to the main looper when the constructor gets null.
     */
    private final Handler mHandler;
    private final InputManager mInputManager;
    /**
     * Added and changed events share handleDeviceChanged. Removal prunes the device list and both
     * per-id maps, and posts a new value only if removeIf actually dropped a tracked device, so
     * internal or untracked removals emit nothing.
     */
    private final InputManager.InputDeviceListener mInputDeviceListener =
            new InputManager.InputDeviceListener() {
                @Override
                public void onInputDeviceAdded(int deviceId) {
                    handleDeviceChanged(deviceId, "onInputDeviceAdded");
                }

                @Override
                public void onInputDeviceRemoved(int deviceId) {
                    mHandler.post(() -> {
                        if (mInputDevices.removeIf(inputDevice -> inputDevice.getId() == deviceId)) {
                            Logger.info("ExternalDpadLiveData", "onInputDeviceRemoved: " + deviceId);
                            mEnabled.remove(deviceId);
                            mHasDpadByKeyEvent.remove(deviceId);
                            postValue(hasExternalDpad(mInputDevices));
                        }
                    });
                }

                @Override
                public void onInputDeviceChanged(int deviceId) {
                    handleDeviceChanged(deviceId, "onInputDeviceChanged");
                }
            };
    /**
     * Lets the first setValue through whatever the current value is; after that, values equal to
     * the current one are dropped.
     */
    private boolean mIsFirstTime = true;

    public ExternalDpadLiveData(Context context, Handler handler) {
        mInputManager = context.getApplicationContext().getSystemService(InputManager.class);
        mHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // The listener delivers its events on this same handler, so they queue behind this scan.
        // Only external devices are tracked, and logging each one also seeds mEnabled through
        // inputDeviceToString.
        mHandler.post(() -> {
            mInputManager.registerInputDeviceListener(mInputDeviceListener, mHandler);
            for (int deviceId : mInputManager.getInputDeviceIds()) {
                InputDevice device = mInputManager.getInputDevice(deviceId);
                if (device != null && device.isExternal()) {
                    Logger.info("ExternalDpadLiveData", "onActive: external device=" + inputDeviceToString(device));
                    mInputDevices.add(device);
                }
            }

            postValue(hasExternalDpad(mInputDevices));
        });
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Queued after any pending scan or device update. Clearing both maps means enabled flags
        // and key-derived dpad marks are rebuilt on the next activation.
        mHandler.post(() -> {
            mInputManager.unregisterInputDeviceListener(mInputDeviceListener);
            mInputDevices.clear();
            mEnabled.clear();
            mHasDpadByKeyEvent.clear();
            postValue(false);
        });
    }

    @Override
    public void setValue(Boolean value) {
        // LiveData's postValue also ends up here on the main thread, so repeated posts are
        // filtered too; e.g. with current value true, setValue(true) is ignored and
        // setValue(false) is dispatched.
        Boolean oldValue = getValue();
        if (mIsFirstTime || !Objects.equals(oldValue, value)) {
            mIsFirstTime = false;
            super.setValue(value);
        }
    }

    /**
     * Dispatch key event to this liveData, so that devices sending dpad keys
     * are recognized as having a dpad
     *
     * @param event Key Event
     */
    public void onKeyEvent(KeyEvent event) {
        if (event == null || !isDpadKeyCode(event.getKeyCode())) {
            return;
        }

        // Only devices already in the list can be marked, and only the first dpad key from each
        // one changes state; later keys find the mark and do nothing. The result is set
        // synchronously on the main thread and posted from any other thread.
        getDeviceById(event.getDeviceId()).ifPresent(device -> {
            if (!hasDpadByKeyEvent(device)) {
                mHasDpadByKeyEvent.put(event.getDeviceId(), true);
                Logger.info("ExternalDpadLiveData", "onKeyEvent: contains dpad event for " + device.getId());
                boolean hasDpad = hasExternalDpad(mInputDevices);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    setValue(hasDpad);
                } else {
                    postValue(hasDpad);
                }
            }
        });
    }

    /**
     * Returns true at the first device that passes every check; an empty list yields false.
     */
    private boolean hasExternalDpad(List<InputDevice> inputDevices) {
        for (InputDevice device : inputDevices) {
            if (isInputDeviceEnabled(device)
                    && device.isExternal() && !device.isVirtual() && hasExternalDpad(device)) {
                return true;
            }
        }

        return false;
    }

    private boolean hasExternalDpad(InputDevice device) {
        if (device == null) {
            return false;
        }

        return device.isExternal() && (hasDpadBySource(device) || hasDpadByKeyEvent(device));
    }

    private boolean hasDpadBySource(InputDevice device) {
        if (device == null) {
            return false;
        }

        // Every SOURCE_DPAD bit must be present, not just an overlapping bit.
        return (device.getSources() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
    }

    private boolean hasDpadByKeyEvent(InputDevice device) {
        if (device == null) {
            return false;
        }

        Boolean hasDpad = mHasDpadByKeyEvent.get(device.getId());
        return hasDpad != null && hasDpad;
    }

    private boolean isInputDeviceEnabled(InputDevice inputDevice) {
        // The first read of a device's enabled flag is cached by id. Later calls return the cached
        // value until handleDeviceChanged overwrites it, or removal or onInactive clears it.
        Boolean enabled = mEnabled.get(inputDevice.getId());
        if (enabled != null) {
            return enabled;
        }

        boolean isEnabled = inputDevice.isEnabled();
        mEnabled.put(inputDevice.getId(), isEnabled);
        return isEnabled;
    }

    private Optional<InputDevice> getDeviceById(int deviceId) {
        for (InputDevice device : mInputDevices) {
            if (device != null && device.getId() == deviceId) {
                return Optional.of(device);
            }
        }

        return Optional.empty();
    }

    private String inputDeviceToString(InputDevice inputDevice) {
        StringBuilder builder = new StringBuilder();
        builder.append("InputDevice{id=").append(inputDevice.getId());
        builder.append(", enabled=").append(isInputDeviceEnabled(inputDevice));
        builder.append(", sources=0x").append(Integer.toHexString(inputDevice.getSources()));
        builder.append(" (");
        // Yields "(dpad)", "(dpad_key)" or "(dpaddpad_key)" when both apply, and "()" when neither
        // does.
        if ((inputDevice.getSources() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
            builder.append("dpad");
        }
        if (hasDpadByKeyEvent(inputDevice)) {
            builder.append("dpad_key");
        }
        builder.append(")");
        builder.append(", virtual=").append(inputDevice.isVirtual());
        builder.append(", external=").append(inputDevice.isExternal());
        builder.append('}');
        return builder.toString();
    }

    private void handleDeviceChanged(int deviceId, String source) {
        // Swaps any stale entry for the id for a fresh InputDevice and refreshes its enabled flag
        // before logging, so both the log and the new value reflect current state. A null or
        // non-external device is ignored and any existing entry is kept.
        mHandler.post(new TaskWrapper(() -> {
            InputDevice inputDevice = mInputManager.getInputDevice(deviceId);
            if (inputDevice != null && inputDevice.isExternal()) {
                mInputDevices.removeIf(device -> device.getId() == deviceId);
                mInputDevices.add(inputDevice);
                mEnabled.put(inputDevice.getId(), inputDevice.isEnabled());
                Logger.info("ExternalDpadLiveData",
                        String.format(Locale.ENGLISH, "%s:%d; %s", source, deviceId, inputDeviceToString(inputDevice)));
                postValue(hasExternalDpad(mInputDevices));
            }
        }, source));
    }

    private boolean isDpadKeyCode(int keyCode) {
        // Accepts the four directions, center and the four diagonal codes; every other key code
        // returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                break;
        }

        // diagonal dpad keys
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                return true;
            default:
                return false;
        }
    }
}
