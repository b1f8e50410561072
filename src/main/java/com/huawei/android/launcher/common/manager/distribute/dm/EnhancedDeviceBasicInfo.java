/*
 * Wraps a DeviceBasicInfo for one device and adds a unique id, a Bluetooth MAC, a fold state and a
 * screen aspect ratio. For remote devices, the two-argument constructor runs getDeviceProfile,
 * which queries the device profile client for the device's screen characteristics and for the full
 * device list, and stores both in a ProfileResult. The main constructor then parses the first
 * screen service entry and matches the device list on devNetId. Local devices skip the query and
 * take their unique id from DeviceUtil. Identity for equals and hashCode is the device id alone,
 * and online and offline timing is delegated to a per-instance DeviceValidityController.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.DeviceUtil;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfileEx;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * EnhancedDeviceBasicInfo
 */
@Keep
public class EnhancedDeviceBasicInfo {
    /**
     * A resolution string must split into exactly two parts, the width at WIDTH_INDEX and the
     * height at HEIGHT_INDEX.
     */
    private static final int DATA_NUM = 2;
    private static final int DEVICE_ID_TYPE_VALUE = 2;
    private static final String DEVICE_TYPE_KEY = "devIdType";
    private static final String FILTER_CHARACTER_KEY = "filterCharacteristicIds";
    private static final String FILTER_SERVICE_KEY = "filterServiceIds";
    private static final String SERVICE_ID = "screen";
    private static final String FOLDING = "folding";
    private static final String RESOLUTION = "resolution";
    private static final String TAG = EnhancedDeviceBasicInfo.class.getSimpleName();
    private static final String KEY_TYPE = "type";
    private static final int WIDTH_INDEX = 0;
    private static final int HEIGHT_INDEX = 1;
    private static final String SPLIT_STRING = "x";
    private static final String DEV_NET_ID = "devNetId";
    private static final String SERVICE_ID_SYSTEM = "system";
    public static final String NETWORK_TYPE_FILTER = "{\"NETWORK_TYPE\":\"\"}";
    public static final String NETWORK_TYPE_KEY = "NETWORK_TYPE";
    /**
     * Default for mAspectRatio, kept when the device is local, has no profile, or reports no
     * resolution string. calculateRatio also returns -1.0f for a non-positive size, but returns
     * Float.MIN_VALUE for a malformed string.
     */
    public static final float INVALID_ASPECT_RATIO = -1.0f;

    /**
     * Each instance owns its own controller, and handleDeviceOnline and
     * handleDeviceTemporaryOffline pass this object to it.
     */
    private final DeviceValidityController mValidityController = new DeviceValidityController();
    private final String mDeviceId;

    private int mType;
    private boolean mIsLocalDevice;
    private boolean mIsFoldDevice;
    private float mAspectRatio = INVALID_ASPECT_RATIO;
    private String mDeviceName;
    private String mBluetoothMac;
    private String mUniqueId;
    private DeviceBasicInfo.DeviceType mDeviceType;
    /**
     * Starts as an empty mutable list. setNetworkTypeList replaces the reference with the caller's
     * list without copying it, and the getter hands out the live list.
     */
    private List<NetworkType> mNetworkTypeList = new ArrayList<>();

    /**
     * results of the device profile queries
     */
    public static class ProfileResult {
        /**
         * Filled from queryDeviceList. setUniqueId scans it for the entry whose devNetId matches
         * this device.
         */
        Optional<List<DeviceProfile>> mProfileList = Optional.empty();

        /**
         * Filled from getDevicesByIdEx. parseProfileEx reads only its first device and that
         * device's first service.
         */
        Optional<List<DeviceProfileEx>> mProfileExList = Optional.empty();

        /**
         * check whether there are results
         *
         * @return is no result
         */
        public boolean isEmpty() {
            // Reports empty when either query is missing or returned no entries, so a result
            // counts as usable only when both lists hold data. The constructor does not call this
            // check and parses whatever is present.
            if (!mProfileList.isPresent() || CollectionUtil.isListEmpty(mProfileList.get())) {
                Logger.info(TAG, "mProfileList is empty");
                return true;
            }

            if (!mProfileExList.isPresent() || CollectionUtil.isListEmpty(mProfileExList.get())) {
                Logger.info(TAG, "mProfileExList is empty");
                return true;
            }

            return false;
        }
    }

    /**
     * EnhancedDeviceBasicInfo
     *
     * @param deviceBasicInfo deviceBasicInfo
     * @param isLocalDevice isLocalDevice
     * @param profileResult profile
     */
    public EnhancedDeviceBasicInfo(DeviceBasicInfo deviceBasicInfo, boolean isLocalDevice,
            ProfileResult profileResult) {
        mIsLocalDevice = isLocalDevice;

        // These three fields are copied for every device, local or remote, before the branches
        // below can return early.
        mDeviceId = deviceBasicInfo.getDeviceId();
        mDeviceName = deviceBasicInfo.getDeviceName();
        mDeviceType = deviceBasicInfo.getDeviceType();

        // A local device returns here with its id from DeviceUtil. Fold state and aspect ratio
        // keep their defaults (false and INVALID_ASPECT_RATIO), and the Bluetooth MAC stays null,
        // which getBluetoothMac reports as "".
        if (isLocalDevice()) {
            mUniqueId = DeviceUtil.getLocalDeviceUniqueId();
            return;
        }

        // Without a profile result, a remote device keeps a null unique id, which getUniqueId
        // reports as an empty string.
        if (profileResult == null) {
            return;
        }

        // Screen characteristics are parsed first, then the device list supplies the unique id and
        // Bluetooth MAC. The two steps read separate lists.
        parseProfileEx(profileResult.mProfileExList);
        setUniqueId(profileResult.mProfileList, mDeviceId);
    }

    public EnhancedDeviceBasicInfo(DeviceBasicInfo deviceBasicInfo,
            boolean isLocalDevice) {
        // The profile query runs only for remote devices. A local device passes null, and the main
        // constructor returns before reading it.
        this(deviceBasicInfo, isLocalDevice, isLocalDevice ? null : getDeviceProfile(deviceBasicInfo));
    }

    /**
     * EnhancedDeviceBasicInfo
     *
     * @param deviceBasicInfo deviceBasicInfo
     * @param isLocalDevice is local
     * @param uniqueId deviceUniqueId
     * @param bluetoothMac bluetooth mac
     */
    public EnhancedDeviceBasicInfo(DeviceBasicInfo deviceBasicInfo,
            boolean isLocalDevice, String uniqueId, String bluetoothMac) {
        // Takes the unique id and Bluetooth MAC as given and runs no profile query, so fold state
        // and aspect ratio stay at their defaults.
        mIsLocalDevice = isLocalDevice;
        mDeviceId = deviceBasicInfo.getDeviceId();
        mDeviceName = deviceBasicInfo.getDeviceName();
        mDeviceType = deviceBasicInfo.getDeviceType();
        mUniqueId = uniqueId;
        mBluetoothMac = bluetoothMac;
    }

    /**
     * get deviceProfileEx from device_profile
     *
     * @param deviceBasicInfo deviceBasicInfo
     * @return profileResult
     */
    public static ProfileResult getDeviceProfile(DeviceBasicInfo deviceBasicInfo) {
        // Without a context, the returned result holds two empty Optionals, and the constructor
        // leaves the profile fields at their defaults.
        Context context = LauncherDeviceManagerService.getInstance().getContext();
        ProfileResult profileResult = new ProfileResult();
        if (context == null) {
            return profileResult;
        }
        // The query is limited to these two trust domains, to the screen service with its folding
        // and resolution characteristics, and to devIdType DEVICE_ID_TYPE_VALUE.
        List<String> trustIds = new ArrayList<>(8);
        trustIds.add("default_trust_domain");
        trustIds.add("p2p_trust_domain");
        Bundle filter = new Bundle();
        ArrayList<String> serviceFilterIds = new ArrayList<>(8);
        serviceFilterIds.add(SERVICE_ID);
        filter.putStringArrayList(FILTER_SERVICE_KEY, serviceFilterIds);
        ArrayList<String> characterFilterIds = new ArrayList<>(8);
        characterFilterIds.add(FOLDING);
        characterFilterIds.add(RESOLUTION);
        filter.putStringArrayList(FILTER_CHARACTER_KEY, characterFilterIds);
        filter.putInt(DEVICE_TYPE_KEY, DEVICE_ID_TYPE_VALUE);
        // get deviceProfileEx from device_profile
        DeviceProfileApi.syncExecuteEx(context, (client) -> {
            if (client == null) {
                return Collections.emptyList();
            }

            List<String> deviceIds = new ArrayList<>(8);
            deviceIds.add(deviceBasicInfo.getDeviceId());
            Logger.info(TAG, "deviceId: " + AnonymizeUtils.anonymize(deviceBasicInfo.getDeviceId()));
            // The extended query asks for this one device id without a refresh. The plain device
            // list fetched next is not filtered by id, so setUniqueId later picks the matching
            // entry from it.
            List<DeviceProfileEx> profileExList = client.getDevicesByIdEx(deviceIds, false, trustIds, filter);
            profileResult.mProfileList = Optional.of(client.queryDeviceList(8, null));
            profileResult.mProfileExList = Optional.of(profileExList);
            return profileExList;
        });
        return profileResult;
    }

    /**
     * whether suspend the device offline process if the device is
     * momentarily offline
     *
     * @param deviceOfflineListener device online listener
     */
    public void handleDeviceTemporaryOffline(IDeviceOfflineWithValidityListener deviceOfflineListener) {
        mValidityController.handleDeviceTemporaryOffline(this, deviceOfflineListener);
    }

    /**
     * refresh the device online time
     */
    public void handleDeviceOnline() {
        mValidityController.handleDeviceOnline(this);
    }

    @Override
    public String toString() {
        // Device id, unique id and Bluetooth MAC go through AnonymizeUtils before being appended,
        // while the other fields are printed as they are.
        return new StringBuilder(32)
                .append("EnhancedDeviceBasicInfo{")
                .append("deviceId=")
                .append(AnonymizeUtils.anonymize(mDeviceId))
                .append("uniqueId=")
                .append(AnonymizeUtils.anonymize(mUniqueId))
                .append(", deviceType=").append(mDeviceType)
                .append(", mIsLocalDevice=").append(mIsLocalDevice)
                .append(", mIsFoldDevice=").append(mIsFoldDevice)
                .append(", mAspectRatio=").append(mAspectRatio)
                .append(", mBluetoothMac=").append(AnonymizeUtils.anonymize(mBluetoothMac))
                .append(", mUniqueId=").append(AnonymizeUtils.anonymize(mUniqueId))
                .append(", mType=").append(mType)
                .append("}").toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode rest on getDeviceId alone, which maps null to "". A device with a
        // null id therefore equals one with an empty id, and two wrappers for the same id are
        // equal whatever their name, type or profile data.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EnhancedDeviceBasicInfo)) {
            return false;
        }
        EnhancedDeviceBasicInfo otherInfo = (EnhancedDeviceBasicInfo) obj;
        String deviceId = this.getDeviceId();
        if (deviceId == null) {
            return otherInfo.getDeviceId() == null;
        }
        return deviceId.equals(otherInfo.getDeviceId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getDeviceId());
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public void setAspectRate(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public String getBluetoothMac() {
        // The string getters return an empty string instead of null when the field was never set.
        return mBluetoothMac == null ? "" : mBluetoothMac;
    }

    public String getDeviceId() {
        return mDeviceId == null ? "" : mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName == null ? "" : mDeviceName;
    }

    public DeviceBasicInfo.DeviceType getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public List<NetworkType> getNetworkTypeList() {
        return mNetworkTypeList;
    }

    public void setNetworkTypeList(List<NetworkType> networkTypeList) {
        this.mNetworkTypeList = networkTypeList;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getUniqueId() {
        return mUniqueId == null ? "" : mUniqueId;
    }

    public boolean isFoldDevice() {
        return mIsFoldDevice;
    }

    public final boolean isLocalDevice() {
        return mIsLocalDevice;
    }

    public void setIsFoldDevice(boolean isFoldDevice) {
        mIsFoldDevice = isFoldDevice;
    }

    /**
     * Walks the first device profile, then its first service, then that service's characteristic
     * map. A missing level logs and returns, leaving the current fold and aspect-ratio values
     * unchanged.
     */
    private void parseProfileEx(Optional<List<DeviceProfileEx>> optionalDeviceProfileExLists) {
        if (!optionalDeviceProfileExLists.isPresent()) {
            Logger.info(TAG, "parseResult: intput parameter is null");
            return;
        }

        List<DeviceProfileEx> deviceProfileExLists = optionalDeviceProfileExLists.get();
        if (CollectionUtil.isListEmpty(deviceProfileExLists)) {
            Logger.info(TAG, "parseResult: deviceProfileExLists is empty");
            return;
        }

        DeviceProfileEx deviceProfileEx = deviceProfileExLists.get(0);
        if (deviceProfileEx == null) {
            Logger.info(TAG, "parseResult: deviceProfileEx is empty");
            return;
        }

        List<ServiceProfileEx> serviceProfileExLists = deviceProfileEx.getServices();
        if (CollectionUtil.isListEmpty(serviceProfileExLists)) {
            Logger.info(TAG, "parseResult: serviceProfileExList is empty");
            return;
        }

        ServiceProfileEx serviceProfileEx = serviceProfileExLists.get(0);
        if (serviceProfileEx == null) {
            Logger.info(TAG, "parseResult: serviceProfileEx");
            return;
        }

        ServiceCharacteristicProfile serviceCharacteristicProfile = serviceProfileEx.getCharacters();
        // exception scene
        if (serviceCharacteristicProfile == null || serviceCharacteristicProfile.getProfile() == null) {
            Logger.info(TAG, "parseResult: serviceCharacteristicProfile is null");
            return;
        }

        // Fold state is applied before the resolution check, so a profile with a folding flag but
        // no resolution still updates mIsFoldDevice.
        Object folding = serviceCharacteristicProfile.getProfile().get(FOLDING);
        if (folding != null && folding instanceof Boolean) {
            boolean isFold = (boolean) folding;
            Logger.info(TAG, "parseResult: isFold " + isFold);
            setIsFoldDevice(isFold);
        }

        Object resolution = serviceCharacteristicProfile.getProfile().get(RESOLUTION);
        // A missing or non-string resolution leaves mAspectRatio at its current value.
        if (resolution == null || !(resolution instanceof String)) {
            return;
        }

        // A malformed string makes calculateRatio return Float.MIN_VALUE, and that value is stored
        // as is.
        mAspectRatio = calculateRatio((String) resolution);
    }

    /**
     * Scans the device list for the first profile whose devNetId value equals this device id. That
     * profile's id becomes the unique id, and a string brMac entry becomes the Bluetooth MAC. With
     * no match, both fields keep their previous values.
     */
    private void setUniqueId(Optional<List<DeviceProfile>> profileList, String deviceId) {
        if (!profileList.isPresent() || deviceId == null) {
            Logger.info(TAG, "setUniqueId: intput parameter is null");
            return;
        }

        profileList.ifPresent(profiles -> {
            for (DeviceProfile profile : profiles) {
                if (!deviceId.equals(profile.getProfile().get(DEV_NET_ID))) {
                    continue;
                }
                mUniqueId = profile.getId();
                Object brMac = profile.getProfile().get("brMac");
                if (brMac instanceof String) {
                    mBluetoothMac = (String) brMac;
                }
                Logger.info(TAG, "set uniqueId success ");
                break;
            }
        });

        Logger.err(TAG, String.format(Locale.ROOT, "set uniqueId failed, deviceId %s",
                AnonymizeUtils.anonymize(deviceId)));
    }

    /**
     * Returns the short side divided by the long side, so positive sizes give at most 1. For
     * example, "1080x2340" splits into 1080 and 2340. Since width <= height they are swapped to
     * width 2340 and height 1080, giving 1080 / 2340 ≈ 0.4615. A square "1000x1000" gives 1.
     */
    private float calculateRatio(String resolutionValue) {
        // The split is on a lowercase x and drops trailing empty parts. So "1080X2340" or "1080x"
        // yields one element and takes the invalid branch, which returns Float.MIN_VALUE.
        String[] resolution = resolutionValue.trim().split(SPLIT_STRING);
        float aspectRatio;
        if (resolution == null || resolution.length != DATA_NUM) {
            Logger.info(TAG, "calculateRatio: input parameter invalid");
            return Float.MIN_VALUE;
        }

        try {
            float width = Float.parseFloat(resolution[WIDTH_INDEX]);
            float height = Float.parseFloat(resolution[HEIGHT_INDEX]);

            // exchange width and height value
            if (Float.compare(width, height) <= 0) {
                float tmp = height;
                height = width;
                width = tmp;
            }

            // A non-positive larger side, such as "0x0", yields -1.0f instead of dividing by zero.
            aspectRatio = Float.compare(width, 0) > 0 ? height / width : -1.0f;
        } catch (NumberFormatException exception) {
            Logger.err(TAG, "calculateRatio: NumberFormatException");
            return Float.MIN_VALUE;
        }

        Logger.info(TAG, "calculateRatio: aspioect Ratio " + aspectRatio);
        return aspectRatio;
    }

    /**
     * use devNetId id get deviceProfileEx from device_profile
     *
     * @param devNetId distributed networkId
     * @param refresh  refresh
     * @param context  context
     * @param function deviceType function
     * @return an empty list
     */
    public List<DeviceProfileEx> getDeviceProfileEx(String devNetId, boolean refresh,
            Context context, Consumer<Integer> function) {
        // Both return paths yield an empty list. The queried profiles reach the caller only as the
        // parsed type value passed to function inside the callback.
        List<DeviceProfileEx> emptyDeviceProfile = new ArrayList<>();
        ProfileResult result = new ProfileResult();
        if (context == null) {
            Logger.warn(TAG, "context is empty");
            return Collections.emptyList();
        }
        List<String> trustIds = new ArrayList<>(8);
        trustIds.add("default_trust_domain");
        trustIds.add("p2p_trust_domain");
        // Unlike getDeviceProfile, this filter selects the system service and its type
        // characteristic and sets no devIdType. The refresh flag is passed straight to the query.
        Bundle filter = new Bundle();
        ArrayList<String> serviceFilterIds = new ArrayList<>(8);
        serviceFilterIds.add(SERVICE_ID_SYSTEM);
        filter.putStringArrayList(FILTER_SERVICE_KEY, serviceFilterIds);
        ArrayList<String> characterFilterIds = new ArrayList<>(8);
        characterFilterIds.add(KEY_TYPE);
        filter.putStringArrayList(FILTER_CHARACTER_KEY, characterFilterIds);
        // get deviceProfileEx from device_profile
        DeviceProfileApi.syncExecuteEx(context, (client) -> {
            if (client == null) {
                Logger.warn(TAG, "client is empty");
                return Collections.emptyList();
            }
            List<String> deviceIds = new ArrayList<>(8);
            deviceIds.add(devNetId);
            Logger.info(TAG, "deviceId: " + AnonymizeUtils.anonymize(devNetId));

            List<DeviceProfileEx> profileExList = client.getDevicesByIdEx(deviceIds, refresh, trustIds, filter);
            result.mProfileExList = Optional.of(profileExList);
            // The consumer runs inside the client callback and only when a client is available.
            // With a null client it is not called at all.
            if (function != null) {
                function.accept(parseProfile(result.mProfileExList));
            }
            return profileExList;
        });
        return emptyDeviceProfile;
    }

    /**
     * Follows the same first-device, first-service path as parseProfileEx and returns -1 when any
     * level is missing. A String type is parsed, so "3" gives 3 and "abc" gives -1. An Integer is
     * used as is, and any other type, such as a Long, gives -1.
     */
    private int parseProfile(Optional<List<DeviceProfileEx>> optionalDeviceProfileExLists) {
        int res = -1;
        if (!optionalDeviceProfileExLists.isPresent()) {
            Logger.warn(TAG, "parseResult: intput parameter is null");
            return res;
        }

        List<DeviceProfileEx> deviceProfileExLists = optionalDeviceProfileExLists.get();
        if (CollectionUtil.isListEmpty(deviceProfileExLists)) {
            Logger.warn(TAG, "parseResult: deviceProfileExLists is empty");
            return res;
        }

        DeviceProfileEx deviceProfileEx = deviceProfileExLists.get(0);
        Logger.info(TAG, "parseProfile in deviceProfileEx: " + deviceProfileEx);
        if (deviceProfileEx == null) {
            Logger.warn(TAG, "parseResult: deviceProfileEx is empty");
            return res;
        }

        List<ServiceProfileEx> serviceProfileExLists = deviceProfileEx.getServices();
        if (CollectionUtil.isListEmpty(serviceProfileExLists)) {
            Logger.warn(TAG, "parseResult: serviceProfileExList is empty");
            return res;
        }

        ServiceProfileEx serviceProfileEx = serviceProfileExLists.get(0);
        if (serviceProfileEx == null) {
            Logger.warn(TAG, "parseResult: serviceProfileEx");
            return res;
        }

        ServiceCharacteristicProfile serviceCharacteristicProfile = serviceProfileEx.getCharacters();
        if (serviceCharacteristicProfile == null || serviceCharacteristicProfile.getProfile() == null) {
            Logger.warn(TAG, "parseResult: serviceCharacteristicProfile is null");
            return res;
        }

        Object type = serviceCharacteristicProfile.getProfile().get(KEY_TYPE);
        if (type instanceof String) {
            res = getTypeValue(type);
        } else if (type instanceof Integer) {
            res = (int) type;
        }

        return res;
    }

    /**
     * Parse failures are logged and leave res at -1, so a caller cannot tell an unparsable value
     * from a profile that reported -1.
     */
    private int getTypeValue(Object type) {
        int res = -1;
        try {
            res = Integer.parseInt(type.toString());
        } catch (NumberFormatException exception) {
            Logger.err(TAG, "NumberFormatException res : " + res);
        } catch (Exception exception) {
            Logger.err(TAG, "Exception res : " + res);
        }
        Logger.info(TAG, "parseResult: res = " + res);
        return res;
    }
}
