/*
 * Keeps one process-wide record of launcher components whose icons should be hidden, built from
 * customization XML files, plus a separate list of package names taken from device management
 * settings. The constructor parses the XML files, passes the hidden list to HiddenIconsMgr and
 * reads the management list; a SIM change callback from the customization object clears and
 * reparses the XML-derived list. The isHiddenIcon overloads test a component or package against
 * both lists, then let entries marked as AFW exceptions stay visible in device-owner mode or in a
 * managed work profile. An entry whose class name is empty stands for every component of its
 * package.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.system.Os;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.appload.HiddenIconsMgr;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.android.os.UserHandleEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HiddenIconsManager {
    private static HiddenIconsManager sInstance;
    /**
     * Filled by loadHiddenIcons and the Wi-Fi and STK adjustments; getHiddenIcons returns this
     * same list object, so changes made through it change what the queries report.
     */
    private List<ComponentName> mHiddenIcons;
    /**
     * Components whose XML entry had except="AFW"; they are exempt from hiding in device-owner
     * mode and in managed profiles.
     */
    private List<ComponentName> mAfwExceptHiddenIcons;
    /**
     * Components whose XML entry had include="OTA"; only isHiddenIconInOta reads this list.
     */
    private List<ComponentName> mOtaHiddenIcons;
    /**
     * Package names from Utilities.getLauncherHiddenIconList, replaced by updateMdmHiddenIconList
     * and consulted only when the launcher type is 1.
     */
    private List<String> mMdmHiddenIcons;
    /**
     * May be null; every use in this class checks for null first.
     */
    private HwCustHiddenIconsManager mCust;

    /**
     * The reload starts from an empty hidden list so the SIM-dependent STK entries are recomputed
     * for the current cards; the AFW and OTA lists are not cleared, and the contains checks in
     * loadHiddenIcons keep them from gaining duplicates.
     */
    private HwCustHiddenIconsManager.OnSimCardChangedListener onSimCardChanged =
            new HwCustHiddenIconsManager.OnSimCardChangedListener() {
        public void onChanged() {
            HiddenIconsManager.this.mHiddenIcons.clear();
            HiddenIconsManager.this.loadHiddenIconsFromXmls();
        }
    };

    /**
     * The listener is registered before the first load, and the load runs before setHiddenIcons so
     * HiddenIconsMgr receives a filled list.
     */
    private HiddenIconsManager() {
        mHiddenIcons = new ArrayList(32);
        mAfwExceptHiddenIcons = new ArrayList(32);
        mOtaHiddenIcons = new ArrayList(32);
        mMdmHiddenIcons = new ArrayList(32);

        mCust = (HwCustHiddenIconsManager) HwCustManager.getInstance()
                .getHwCustObj(HwCustHiddenIconsManager.class);

        if (null != mCust) {
            mCust.setOnSimCardChangedListener(onSimCardChanged);
        }
        loadHiddenIconsFromXmls();
        HiddenIconsMgr.getInstance().setHiddenIcons(mHiddenIcons);
        updateMdmHiddenIconList();
    }

    /**
     * Lazy singleton; the first call does file IO in the constructor, and synchronization keeps
     * concurrent first callers from building two instances.
     */
    public static synchronized HiddenIconsManager getInstance() {

        if (sInstance == null) {
            sInstance = new HiddenIconsManager();
        }
        return sInstance;
    }

    /**
     * Empties the hidden and management lists before dropping the instance, so a caller still
     * holding the list from getHiddenIcons sees it emptied; the next getInstance rereads every
     * file.
     */
    public static void destoryInstance() {
        if (sInstance != null) {
            sInstance.getHiddenIcons().clear();
            sInstance.mMdmHiddenIcons.clear();
            sInstance = null;
        }
    }

    /**
     * Hidden when the component is in the XML list or its package is on the management list, and
     * no device-owner exception applies. isHiddenIconInList already checks the exception, so the
     * second check matters for the management-list path: package p on that list, launcher type 1,
     * device-owner mode and (p, "") in the AFW list gives false.
     */
    public boolean isHiddenIcon(ComponentName cmp) {
        if (cmp == null) {
            return false;
        }
        if ((isHiddenIconInList(mHiddenIcons, cmp)
                || isMdmHiddenIcon(cmp.getPackageName())) && isHiddenIconInDeviceOwner(cmp)) {
            return true;
        }
        return false;
    }

    /**
     * A null user, the current user or any non-managed profile falls back to the plain check; only
     * for a managed profile are AFW exceptions applied even outside device-owner mode.
     */
    public boolean isHiddenIcon(ComponentName cmp, UserHandleCompat user) {
        if (cmp == null) {
            return false;
        }
        if (user == null || user.equals(UserHandleCompat.myUserHandle())
                || !WorkUtilities.isManagedProfile(user)) {
            return isHiddenIcon(cmp);
        }
        if (!isHiddenIcon(cmp)) {
            return false;
        }
        return !isExceptHiddenIcon(cmp);
    }

    /**
     * An intent with no explicit component is never reported as hidden.
     */
    public boolean isHiddenIcon(Intent intent) {
        if (intent == null) {
            return false;
        }
        ComponentName cmp = intent.getComponent();
        if (cmp == null) {
            return false;
        }
        return isHiddenIcon(cmp);
    }

    /**
     * Matches on package alone, so an entry naming a single class, such as (p, A), makes any query
     * for p return true; no AFW exception is checked here.
     */
    public boolean isHiddenIcon(String packageName) {
        if (packageName == null) {
            return false;
        }
        int hideSize = mHiddenIcons.size();
        for (int i = 0; i < hideSize; i++) {
            String hiddenPackageName = mHiddenIcons.get(i).getPackageName();
            if (packageName.equals(hiddenPackageName)) {
                return true;
            }
        }
        return isMdmHiddenIcon(packageName);
    }

    /**
     * Returns true only when the system setting equals "true", the component's package is
     * com.huawei.hwsearch, and its installed sourceDir does not start with /data/app/; a missing
     * ApplicationInfo or empty sourceDir gives false.
     */
    public boolean isHiddenHwSearch(Context context, ComponentName cmp) {
            boolean isHiddenPetalSearch = false;
            if (context == null || cmp == null) {
                return isHiddenPetalSearch;
            }
           // An unset setting reads as null, which fails the equals test below.
           String petalIcon = android.provider.Settings.System.getString(context.getContentResolver(),
                    "hw_launcher_hide_petal_search_icon");
            if (Boolean.TRUE.toString().equals(petalIcon)) {
                String packageName = cmp.getPackageName();
                if (!"com.huawei.hwsearch".equals(packageName)) {
                    return isHiddenPetalSearch;
                }
                ApplicationInfo info = PackageManagerHelper.getApplicationInfo(LauncherApplication.getActiveInstance().getPackageManager(), packageName,0);
                if (info != null && !TextUtils.isEmpty(info.sourceDir)) {
                    Logger.info("HiddenIconsManager ", "isHiddenHwSearch info sourceDir: " + info.sourceDir);
                    isHiddenPetalSearch = !info.sourceDir.startsWith("/data/app/");
                }
            }
           return isHiddenPetalSearch;
    }
    /**
     * An entry with an empty class name matches any component of its package, otherwise exact
     * equality is needed: with (p, "") in the list, (p, A) matches; with only (p, B), it does not.
     * A match still yields false when a device-owner exception applies.
     */
    private boolean isHiddenIconInList(List<ComponentName> list, ComponentName cmp){
        String packageName = cmp.getPackageName();
        boolean isHidden = false;
        for (ComponentName hiddenCmp : list) {
            if (packageName.equals(hiddenCmp.getPackageName())
                    && TextUtils.isEmpty(hiddenCmp.getClassName())) {
                isHidden = true;
            }
        }
        if (!isHidden) {
            isHidden = list.contains(cmp);
        }
        if (isHidden && isHiddenIconInDeviceOwner(cmp)) {
            return true;
        }
        return false;
    }

    /**
     * Same user handling as isHiddenIcon(ComponentName, UserHandleCompat), but against the OTA
     * list only, without the management list.
     */
    public boolean isHiddenIconInOta(Intent intent, UserHandleCompat user) {

        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        ComponentName cmp = intent.getComponent();
        if (user == null || user.equals(UserHandleCompat.myUserHandle())
                || !WorkUtilities.isManagedProfile(user)) {
            return isHiddenIconInList(mOtaHiddenIcons, cmp);
        }
        if (!isHiddenIconInList(mOtaHiddenIcons, cmp)) {
            return false;
        }
        return !isExceptHiddenIcon(cmp);
    }

    /**
     * True means the component may be hidden; outside device-owner mode nothing is exempt.
     */
    private boolean isHiddenIconInDeviceOwner(ComponentName cmp) {
        if (!Utilities.isDeviceOwnerMode()) {
            return true;
        }
        return !isExceptHiddenIcon(cmp);
    }

    /**
     * Uses the same package-wide or exact matching as isHiddenIconInList, against the AFW
     * exception list.
     */
    private boolean isExceptHiddenIcon(ComponentName cmp) {
        String packageName = cmp.getPackageName();
        for (ComponentName exceptCmp : mAfwExceptHiddenIcons) {
            if (packageName.equals(exceptCmp.getPackageName())
                    && TextUtils.isEmpty(exceptCmp.getClassName())) {
                return true;
            }
        }
        return mAfwExceptHiddenIcons.contains(cmp);
    }

    /**
     * Files are read in list order, so an entry with show="true" in a later file removes what an
     * earlier file added. The Wi-Fi and STK adjustments run inside loadHiddenIcons, so they happen
     * once for each file that parses, and not at all if none opens.
     */
    private void loadHiddenIconsFromXmls() {
        int size = CustomizedXmlPath.CUSTOMIZED_FILE_HIDE_ICONS_LIST.size();
        for (int index = 0; index < size; index++) {
            File customFile = CustomizedXmlPath.CUSTOMIZED_FILE_HIDE_ICONS_LIST.get(index);
            loadHiddenIconsFromXml(customFile);
        }
        // Multi-user lists are added only for a non-zero user id, derived from the process uid.
        int userId = UserHandleEx.getUserId(Os.getuid());
        if (userId != 0) {
            int size2 = CustomizedXmlPath.CUSTOMIZED_FILE_MULTI_USER_HIDE_ICONS_LIST.size();
            for (int index = 0; index < size2; index++) {
                File customFile = CustomizedXmlPath.CUSTOMIZED_FILE_MULTI_USER_HIDE_ICONS_LIST.get(index);
                loadHiddenIconsFromXml(customFile);
            }
        }
        Logger.info("HiddenIconsManager ", "total load hidden icon count: " + mHiddenIcons.size());
    }

    /**
     * A missing file or malformed XML is logged and skipped; the finally block detaches the parser
     * input and closes the stream whether or not parsing succeeded.
     */
    private void loadHiddenIconsFromXml(File xmlPath) {
        XmlPullParser parser = null;
        FileInputStream initialStream = null;
        try {
            initialStream = new FileInputStream(xmlPath);
            parser = Xml.newPullParser();
            parser.setInput(initialStream, null);
            loadHiddenIcons(parser);
        } catch (FileNotFoundException e) {
            Logger.err("HiddenIconsManager ", "loadHiddenIconsFromXml. Hide list does not exist.");
        } catch (XmlPullParserException e) {
            Logger.warn("HiddenIconsManager ", "loadHiddenIconsFromXml. Illegal list.");
        } finally {
            if (parser != null) {
                try {
                    parser.setInput(null);
                } catch (XmlPullParserException e) {
                    Logger.warn("HiddenIconsManager ", "loadHiddenIconsFromXml XmlPullParserException when release.");
                }
            }
            if (initialStream != null) {
                try {
                    initialStream.close();
                } catch (IOException e) {
                    Logger.warn("HiddenIconsManager ", "loadHiddenIconsFromXml IOException when release.");
                }
            }
        }
    }

    /**
     * Returns true only when the show attribute is "true", ignoring case; the entry then removes
     * earlier entries instead of adding one. Without a class name every entry of the package goes:
     * after (p, A) and (p, B) were added, an entry for p with show="true" removes both.
     */
    private boolean removeExcludeHiddenIconsIfNeed(AttributeSet attrs, String packageName,
            String className) {
        String showStr = attrs
                .getAttributeValue("http://schemas.android.com/apk/res/com.huawei.android.launcher",
                        "show");
        if (!"true".equalsIgnoreCase(showStr)) {
            return false;
        }
        if (TextUtils.isEmpty(className)) {
            mHiddenIcons.removeIf(name -> packageName.equals(name.getPackageName()));
        } else {
            ComponentName cmp = new ComponentName(packageName, className);
            mHiddenIcons.remove(cmp);
        }
        return true;
    }

    /**
     * Start tags at any depth below the favorites root are read alike; the depth recorded after
     * beginDocument marks the root level, and the loop stops at its end tag or at end of document.
     */
    private void loadHiddenIcons(XmlPullParser parser) {
        int depth;
        AttributeSet attrs = Xml.asAttributeSet(parser);

        try {
            HideApiManager.beginDocument(parser, "favorites");
            depth = parser.getDepth();
            while (true) {
                int type = parser.next();
                if (((type == XmlPullParser.END_TAG) && parser.getDepth() <= depth)
                        || type == XmlPullParser.END_DOCUMENT) {
                    // Runs only on normal completion; an exception from the parser skips these
                    // adjustments for this file.
                    addWifiOnlyHiddenIcons();
                    addStkHiddenIcons();
                    recheckStkHiddenIcons();
                    break;
                }
                if (type == XmlPullParser.START_TAG) {
                    String packageName = attrs.getAttributeValue(
                            "http://schemas.android.com/apk/res/com.huawei.android.launcher",
                            "packageName");
                    String className = attrs.getAttributeValue(
                            "http://schemas.android.com/apk/res/com.huawei.android.launcher",
                            "className");
                    // Tags without a packageName, such as the root or container tags, add nothing.
                    if (TextUtils.isEmpty(packageName)) {
                        continue;
                    }
                    // A missing class name becomes "", which later makes the entry package-wide.
                    if (className == null) {
                        className = "";
                    }
                    // A removal entry records nothing, so its except and include attributes are
                    // ignored.
                    if (removeExcludeHiddenIconsIfNeed(attrs, packageName, className)) {
                        Logger.info("HiddenIconsManager ",
                                "remove hidden icons packageName :" + packageName + " className :" + className);
                        continue;
                    }
                    ComponentName cmp = new ComponentName(packageName, className);
                    if (!mHiddenIcons.contains(cmp)) {
                        mHiddenIcons.add(cmp);
                    }
                    // Used only in the log lines; the exception is recorded whatever the mode and
                    // decided at query time.
                    boolean isDeviceOwner = Utilities.isDeviceOwnerMode();
                    String except = attrs.getAttributeValue(
                            "http://schemas.android.com/apk/res/com.huawei.android.launcher",
                            "except");
                    if ("AFW".equalsIgnoreCase(except) && !mAfwExceptHiddenIcons.contains(cmp)) {
                        Logger.ii("HiddenIconsManager ", "add afw except hidden icon: " + cmp + ", device owner: " + isDeviceOwner);
                        mAfwExceptHiddenIcons.add(cmp);
                    }
                    String include = attrs.getAttributeValue(
                            "http://schemas.android.com/apk/res/com.huawei.android.launcher",
                            "include");
                    if ("OTA".equalsIgnoreCase(include) && !mOtaHiddenIcons.contains(cmp)) {
                        Logger.ii("HiddenIconsManager ", "add ota hidden icon: " + cmp + ", device owner: " + isDeviceOwner);
                        mOtaHiddenIcons.add(cmp);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Logger.warn("HiddenIconsManager ", "loadHiddenIcons XmlPullParserException.");
        } catch (IOException e) {
            Logger.warn("HiddenIconsManager ", "loadHiddenIcons Exception.");
        }
    }

    /**
     * Replaces the list with the current values, or leaves it empty when they are null. The result
     * compares counts only: 2 entries before and 3 after gives true.
     */
    public final boolean updateMdmHiddenIconList() {
        ArrayList<String> values = Utilities.getLauncherHiddenIconList();
        int size1 = this.mMdmHiddenIcons.size();
        if (!this.mMdmHiddenIcons.isEmpty()) {
            this.mMdmHiddenIcons.clear();
        }
        if (values != null) {
            this.mMdmHiddenIcons.addAll(values);
        }
        return size1 != this.mMdmHiddenIcons.size();
    }

    public boolean isMdmHiddenIcon(String packageName) {
        // Null or empty package names give false without reading the list.
        if (!TextUtils.isEmpty(packageName) && Settings.getLauncherType() == 1) {
            return this.mMdmHiddenIcons.contains(packageName);
        }
        return false;
    }

    private void addWifiOnlyHiddenIcons() {
        // hide the call app icons on Wi-Fi only devices
        if (Utilities.isWifiOnly()) {
            // Both call constants are added, each only if not already present.
            if (!mHiddenIcons.contains(LauncherConstants.CALL_COMPONENT_NAME_NEW)) {
                mHiddenIcons.add(LauncherConstants.CALL_COMPONENT_NAME_NEW);
            }
            if (!mHiddenIcons.contains(LauncherConstants.CALL_COMPONENT_NAME_OLD)) {
                mHiddenIcons.add(LauncherConstants.CALL_COMPONENT_NAME_OLD);
            }
        }
    }

    /**
     * Components from getHideComponentsForSim are hidden unless isShowStkByMenu reports them
     * shown; this runs before recheckStkHiddenIcons, whose per-card decision then decides for the
     * two STK components.
     */
    private void addStkHiddenIcons() {
        if (mCust == null) {
            return;
        }
        List<ComponentName> stkCompList = mCust.getHideComponentsForSim();
        if (stkCompList.isEmpty()) {
            return;
        }
        for (ComponentName stkCom : stkCompList) {
            if (!mCust.isShowStkByMenu(stkCom)) {
                Logger.ii("HiddenIconsManager ", "hidden the stkCom =" + stkCom);
                mHiddenIcons.add(stkCom);
            }
        }
    }

    /**
     * Applies only when isShowStkBySimMenu is true: card slot 0 decides the first STK component
     * and slot 1 the second, removing it when getCardState is true and adding it when false.
     */
    private void recheckStkHiddenIcons() {
        if (mCust == null || !mCust.isShowStkBySimMenu()) {
            return;
        }
        ComponentName stkCom = mCust.getStkComponent();
        if (stkCom != null) {
            if (mCust.getCardState(0)) {
                Logger.ii("HiddenIconsManager ", "this sim support stk");
                mHiddenIcons.remove(stkCom);
            } else {
                Logger.ii("HiddenIconsManager ", "this sim not support stk");
                mHiddenIcons.add(stkCom);
            }
        }
        ComponentName stkCom2 = mCust.getStkComponent2();
        if (stkCom2 != null) {
            if (mCust.getCardState(1)) {
                Logger.ii("HiddenIconsManager ", "this sim2 support stk");
                mHiddenIcons.remove(stkCom2);
            } else {
                Logger.ii("HiddenIconsManager ", "this sim2 not support stk");
                mHiddenIcons.add(stkCom2);
            }
        }
    }

    public HwCustHiddenIconsManager getCust() {
        return mCust;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ComponentName> getHiddenIcons() {
        return mHiddenIcons;
    }
}
