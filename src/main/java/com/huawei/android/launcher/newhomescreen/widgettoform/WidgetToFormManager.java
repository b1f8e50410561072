/*
 * Replaces app widgets stored in the launcher's favorites table with ability forms. It runs either
 * as a bulk pass over every form that has customize data, or for one widget as it is bound. A
 * form's customize data links it to widgets: keys starting with "original_widget" name a widget
 * component to convert, and a "delete_on_exist" value names a widget to drop when the form is
 * already on the home screen. For each matching widget, the form's supported dimensions are
 * compared with the widget's cell spans to pick a WidgetReplaceStrategy, whose transfer does the
 * actual work. The single-widget path also updates the live workspace on the launcher's handler
 * and records each new form in a static list that finishBinding later rearranges and empties.
 */
package com.huawei.android.launcher.newhomescreen.widgettoform;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DeleteDropTarget;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutFormUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Convert The widget in the desktop to the card
 */
public class WidgetToFormManager {
    private static final String TAG = "WidgetToFormManager ";
    /**
     * Customize-data key whose value is a flattened ComponentName; widgets of that component are
     * deleted when the owning form already exists on the chosen home screen.
     */
    private static final String DELETE_ON_EXIST_PROPERTY = "delete_on_exist";
    /**
     * Dimension id to calculator, built once in the constructor; each calculator's getSpanX and
     * getSpanY give the cell size that the strategy searches compare against a widget's spans.
     */
    private Map<Integer, AbilityFormCalculator> mDimensionMap;
    private SQLiteDatabase mDb;
    /**
     * Static, so it is shared by every instance. Entries are added in runnables posted by
     * handleReplacerWidget and drained by finishBinding's posted runnable on the same launcher
     * handler.
     */
    private static List<LauncherAbilityFormInfo> sReplaceAbilityFormInfo = new ArrayList<>();
    /**
     * Read by handleDeleteWidget to choose how the home screen id is found, and passed on to
     * PlaceFormInSpaceStrategy. It has to be set through setIsFromOta before a transfer starts to
     * have any effect.
     */
    private boolean mIsFromOta;
    private DatabaseHelper mDatabaseHelper;

    public WidgetToFormManager(SQLiteDatabase db, DatabaseHelper databaseHelper, Context context) {
        mDb = db;
        mDatabaseHelper = databaseHelper;
        mDimensionMap = WidgetToFormUtil.getDimensionMap(context);
    }

    /**
     * replace widgets on the desktop with cards
     * @param context context
     * @param launcherType launcherType
     */
    public void transferWidgetToForm(Context context, int launcherType) {
        // Only launcher types 1 and 4 go on; any other value logs a warning and leaves the
        // database untouched.
        if (launcherType != 1 && launcherType != 4) {
            Logger.warn(TAG, "transferWidgetToForm fail launcher type not support");
            return;
        }

        Logger.info(TAG, "transferWidgetToForm begin");
        // The map is keyed by bundle name. Each entry's key is passed as bundleName, so package
        // matching below is done against that key.
        Map<String, List<FormInfoWrapper>> abilityFormInfoMap = WisdomLayoutFormUtil.getAbilityFormInfoMap();
        if (abilityFormInfoMap.isEmpty()) {
            Logger.warn(TAG, "transferWidgetToForm fail no form found");
            return;
        }
        Iterator<Map.Entry<String, List<FormInfoWrapper>>> iterator = abilityFormInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<FormInfoWrapper>> entry = iterator.next();
            handleTransferWidget(context, entry.getKey(), entry.getValue(), launcherType);
        }
        Logger.info(TAG, "transferWidgetToForm end");
    }

    public void setIsFromOta(boolean isFromOta) {
        mIsFromOta = isFromOta;
    }

    private void handleTransferWidget(Context context, String bundleName, List<FormInfoWrapper> formInfoWrappers, int
            launcherType) {
        // One fixed bundle name is skipped outright, so none of its forms convert or delete
        // widgets in the bulk pass.
        if ("com.huawei.android.totemweather".equals(bundleName)) {
            return;
        }
        if (CollectionUtil.isListEmpty(formInfoWrappers)) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "handleTransferWidget:%s", bundleName));
        for (FormInfoWrapper formInfo : formInfoWrappers) {
            Map<String, String> customizeDatas = formInfo.getCustomizeDatas();
            // Forms without customize data name no original or delete-on-exist widget, so there is
            // nothing to convert for them.
            if (customizeDatas == null || customizeDatas.isEmpty()) {
                Logger.dbg(TAG, "handleTransferWidget customizeDatas empty");
                continue;
            }
            Logger.info(TAG, String.format(Locale.ENGLISH, "handleTransferWidget formInfo:%s",
                    formInfo));
            handleTransferWidget(context, bundleName, formInfo, customizeDatas, launcherType);
        }
    }

    /**
     * Runs delete-on-exist first, then walks the customize keys. A usable key looks like
     * "original_widget:<package>/<class>". Splitting on ':' must yield exactly two parts, so a key
     * with more colons is skipped. Every desktop copy of the named widget gets its own strategy,
     * picked from that copy's spans.
     */
    private void handleTransferWidget(Context context, String bundleName, FormInfoWrapper formInfo, Map<String, String>
            customizeDatas, int launcherType) {
        // Delete the widget when the card already exists on the home screen
        handleDeleteWidget(context, customizeDatas, formInfo, launcherType);
        Iterator<Map.Entry<String, String>> customizeIterator = customizeDatas.entrySet().iterator();
        while (customizeIterator.hasNext()) {
            Map.Entry<String, String> entry = customizeIterator.next();
            String keyStr = entry.getKey();
            Logger.info(TAG, String.format(Locale.ENGLISH, "handleTransferWidget keyStr:%s",
                    keyStr));
            if (TextUtils.isEmpty(keyStr)) {
                continue;
            }
            if (!keyStr.startsWith("original_widget")) {
                continue;
            }
            String[] results = entry.getKey().split(":");
            if (results.length != 2) {
                continue;
            }
            // unflattenFromString needs a '/' separator; if it returns null, isPackageMatched
            // rejects the entry.
            ComponentName widgetInfo = ComponentName.unflattenFromString(results[1].trim());
            if (!isPackageMatched(formInfo, widgetInfo, bundleName)) {
                Logger.info(TAG, "handleTransferWidget widgetInfo package not matched");
                continue;
            }
            // The favorites table is looked up per launcher type, so the same widget component is
            // searched only in that type's table.
            String favoriteTable = mDatabaseHelper.getFavoriteTableName(launcherType);
            List<LauncherAppWidgetInfo> appWidgetInfos = WidgetToFormUtil.getWidgetInfoOnDesktop(mDb, widgetInfo,
                    favoriteTable);
            if (CollectionUtil.isListEmpty(appWidgetInfos)) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "handleTransferWidget no widget "
                        + "on " + "desktop widgetName:%s", widgetInfo));
                continue;
            }
            for (LauncherAppWidgetInfo appWidget : appWidgetInfos) {
                // The strategy depends on each copy's spans, so two copies of one widget with
                // different sizes can be converted differently.
                WidgetReplaceStrategy replaceStrategy = getReplaceStrategy(formInfo, appWidget);
                Logger.info(TAG, String.format(Locale.ENGLISH, "handleTransferWidget "
                                + "replaceStrategy:%s, appWidget:%s",
                        replaceStrategy, appWidget));
                replaceStrategy.transfer(context, formInfo, appWidget, launcherType);
            }
        }
    }

    /**
     * Does nothing unless the form has a non-empty, parseable delete_on_exist component and the
     * form already exists on the chosen screen. In that case every desktop copy of that widget
     * goes through a DirectlyDeleteStrategy. Its pair uses dimension 1 with a fresh calculator,
     * because no size choice is needed for deletion.
     */
    private void handleDeleteWidget(Context context, Map<String, String> customizeDatas, FormInfoWrapper formInfo, int
            launcherType) {
        if (!customizeDatas.containsKey(DELETE_ON_EXIST_PROPERTY)) {
            return;
        }
        String strName = customizeDatas.get(DELETE_ON_EXIST_PROPERTY);
        if (TextUtils.isEmpty(strName)) {
            return;
        }
        ComponentName widgetInfo = ComponentName.unflattenFromString(strName);
        if (widgetInfo == null) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "handleDeleteWidget componentName:%s",
                widgetInfo));
        String favoriteTable = mDatabaseHelper.getFavoriteTableName(launcherType);
        // After OTA the screen id is read from the database for this launcher type; otherwise the
        // home screen index is used directly as the id.
        long screenId = mIsFromOta ? NewHomeScreenUtil.getHomeScreenId(
                mDb, launcherType) : NewHomeScreenUtil.getHomeScreenIndex();
        if (!WidgetToFormUtil.isFormExistOnScreen(mDb, formInfo, favoriteTable, screenId)) {
            return;
        }
        List<LauncherAppWidgetInfo> appWidgetInfos = WidgetToFormUtil.getWidgetInfoOnDesktop(mDb, widgetInfo,
                favoriteTable);
        Pair<Integer, AbilityFormCalculator> dimension = new Pair<>(1,
                new AbilityFormCalculator(context, 1));
        WidgetReplaceStrategy replaceStrategy = new DirectlyDeleteStrategy(mDb, mDatabaseHelper, dimension);
        for (LauncherAppWidgetInfo appWidget : appWidgetInfos) {
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "handleDeleteWidget appWidget:%s",
                    appWidget));
            replaceStrategy.transfer(context, formInfo, appWidget, launcherType);
        }
    }

    // packagename in customizedata is diffrent from bundle name
    private static boolean isPackageMatched(FormInfoWrapper formInfoWrapper, ComponentName widgetInfo,
            String packageName) {
        // The widget package may equal the bundle name, the form's original bundle name or its
        // related bundle name; any one match is enough.
        if (widgetInfo == null) {
            return false;
        }
        return widgetInfo.getPackageName().equals(packageName) || widgetInfo.getPackageName().equals
                (formInfoWrapper.getOriginalBundleName()) || widgetInfo.getPackageName().equals(
                formInfoWrapper.getRelatedBundleName());
    }

    /**
     * Limits the choice to the form's supported dimensions by copying their calculators out of
     * mDimensionMap into a fresh map, then applies the size-matching cascade.
     */
    private WidgetReplaceStrategy getReplaceStrategy(FormInfoWrapper formInfoWrapper, LauncherAppWidgetInfo
            appWidget) {
        List<Integer> supportDimenList = formInfoWrapper.getSupportDimensions();
        Map<Integer, AbilityFormCalculator> dimensionMap = new HashMap<>(8);
        for (int dimen : supportDimenList) {
            dimensionMap.put(dimen, mDimensionMap.get(dimen));
        }
        return getReplaceStrategy(dimensionMap, appWidget);
    }

    /**
     * Tries four searches in order and returns at the first hit: exact span match, then the
     * largest form fitting inside both spans (both give DirectConversionStrategy). Next comes the
     * largest area not above the widget's (adjust strategy, if its flag is on), then the smallest
     * area not below it (place-in-space strategy, if its flag is on). A pair key above 0 marks a
     * hit, so a dimension id of 0 or below reads as no match.
     */
    private WidgetReplaceStrategy getReplaceStrategy(Map<Integer, AbilityFormCalculator> dimensionMap, LauncherAppWidgetInfo
            appWidget) {
        int screenWidth = appWidget.getSpanX();
        int screenHight = appWidget.getSpanY();
        // Get the size equal strategy
        Pair<Integer, AbilityFormCalculator> dimensionPair = getEqualDimen(dimensionMap, screenWidth, screenHight);
        if (dimensionPair.first > 0) {
            return new DirectConversionStrategy(mDb, mDatabaseHelper, dimensionPair);
        }

        // Get the nearest smaller size policy
        dimensionPair = getLenWidthLessAreaClosestDimen(dimensionMap, screenWidth, screenHight);
        if (dimensionPair.first > 0) {
            return new DirectConversionStrategy(mDb, mDatabaseHelper, dimensionPair);
        }
        if (RoPropConstant.IS_ENABLE_WIDGET_TO_FORM_ADJUST_STRATEGY) {
            // Get the closest not larger area policy
            dimensionPair = getAreaLessClosestDimen(dimensionMap, screenWidth, screenHight);
            if (dimensionPair.first > 0) {
                return new ConversionAndAdjustmentStrategy(mDb, mDatabaseHelper, dimensionPair);
            }
        }

        if (RoPropConstant.IS_ENABLE_WIDGET_TO_FORM_PLACE_SPACE_STRATEGY) {
            // Get the nearest space strategy
            dimensionPair = getAreaLargerClosestDimen(dimensionMap, screenWidth, screenHight);
            if (dimensionPair.first > 0) {
                PlaceFormInSpaceStrategy strategy = new PlaceFormInSpaceStrategy(mDb, mDatabaseHelper, dimensionPair);
                strategy.setIsFromOta(mIsFromOta);
                return strategy;
            }
        }

        // Fallback when no search hits. Its transfer returns false and changes nothing, so the
        // widget stays as it is and replaceByWidget reports no replacement.
        return new FormReplaceWidgetStrategy(mDb, mDatabaseHelper, dimensionPair) {
            @Override
            public boolean transfer(Context context, FormInfoWrapper formInfoWrapper, LauncherAppWidgetInfo appWidget, int launcherType) {
                return false;
            }
        };
    }

    private Pair<Integer, AbilityFormCalculator> getEqualDimen(Map<Integer, AbilityFormCalculator> dimensionMap, int
            screenWidth,
            int screenHight) {
        int dimension = 0;
        AbilityFormCalculator calculator = null;
        Iterator<Map.Entry<Integer, AbilityFormCalculator>> iterator = dimensionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AbilityFormCalculator> entry = iterator.next();
            // The first entry in HashMap iteration order with both spans equal wins. If none
            // match, the result is (0, null).
            if (entry.getValue().getSpanX() == screenWidth && entry.getValue().getSpanY() == screenHight) {
                dimension = entry.getKey();
                calculator = entry.getValue();
                break;
            }
        }

        return new Pair<>(dimension, calculator);
    }

    private Pair<Integer, AbilityFormCalculator> getLenWidthLessAreaClosestDimen(Map<Integer, AbilityFormCalculator>
                                                                                         dimensionMap,
            int screenWidth, int screenHight) {
        int maxAreaGap = 0;
        int dimension = 0;
        AbilityFormCalculator calculator = null;
        Iterator<Map.Entry<Integer, AbilityFormCalculator>> iterator = dimensionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AbilityFormCalculator> entry = iterator.next();
            int width = entry.getValue().getSpanX();
            int hight = entry.getValue().getSpanY();
            // A candidate must fit within the widget on both axes. Among those, ">=" keeps the
            // largest area, and on ties the later entry in iteration order wins.
            if (width > screenWidth || hight > screenHight) {
                continue;
            }
            int areaGap = width * hight;
            if (areaGap >= maxAreaGap) {
                maxAreaGap = areaGap;
                dimension = entry.getKey();
                calculator = entry.getValue();
            }
        }

        return new Pair<>(dimension, calculator);
    }

    private Pair<Integer, AbilityFormCalculator> getAreaLessClosestDimen(Map<Integer, AbilityFormCalculator>
                                                                                 dimensionMap, int
            screenWidth, int screenHight) {
        int dimension = 0;
        int minAreaGap = 0;
        AbilityFormCalculator calculator = null;
        // Starting the best area at 0 means any candidate not larger than the widget area
        // qualifies. The result is the largest such area, again with later entries winning ties.
        int elementSize = screenWidth * screenHight;
        Iterator<Map.Entry<Integer, AbilityFormCalculator>> iterator = dimensionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AbilityFormCalculator> entry = iterator.next();
            int width = entry.getValue().getSpanX();
            int hight = entry.getValue().getSpanY();
            int areaGap = width * hight;
            if (areaGap > elementSize) {
                continue;
            }
            if (areaGap >= minAreaGap) {
                minAreaGap = areaGap;
                dimension = entry.getKey();
                calculator = entry.getValue();
            }
        }
        return new Pair<>(dimension, calculator);
    }

    private Pair<Integer, AbilityFormCalculator> getAreaLargerClosestDimen(Map<Integer, AbilityFormCalculator>
                                                                                   dimensionMap, int screenWidth, int
            screenHight) {
        int dimension = 0;
        // Starting at Integer.MAX_VALUE lets the first candidate at least as large as the widget
        // set the bound. "<=" then keeps the smallest such area, with the later entry winning
        // ties.
        int minAreaGap = Integer.MAX_VALUE;
        AbilityFormCalculator calculator = null;
        int elementSize = screenWidth * screenHight;
        Iterator<Map.Entry<Integer, AbilityFormCalculator>> iterator = dimensionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AbilityFormCalculator> entry = iterator.next();
            int width = entry.getValue().getSpanX();
            int hight = entry.getValue().getSpanY();
            int areaGap = width * hight;
            if (areaGap < elementSize) {
                continue;
            }
            if (areaGap <= minAreaGap) {
                minAreaGap = areaGap;
                dimension = entry.getKey();
                calculator = entry.getValue();
            }
        }

        return new Pair<>(dimension, calculator);
    }

    /**
     * delete widget replace widget with card when bind the widget
     * @param context The current context
     * @param appWidget the widget need to be replaced
     * @param launcherType launcherType
     * @return replace or not
     */
    public boolean replaceByWidget(Context context, LauncherAppWidgetInfo appWidget, int launcherType) {
        // The forms for this widget are looked up by the widget's info package name. That key may
        // be absent from the map, which yields null for the list passed on.
        Map<String, List<FormInfoWrapper>> abilityFormInfoMap = WisdomLayoutFormUtil.getAbilityFormInfoMap();
        if (abilityFormInfoMap.isEmpty() || appWidget == null) {
            Logger.warn(TAG, "transferWidgetToForm fail no form found " + appWidget);
            return false;
        }
        return handleReplacerWidget(
                context,
                appWidget,
                abilityFormInfoMap.get(appWidget.getInfoPackageName()),
                launcherType);
    }

    /**
     * Each form with customize data first runs delete-on-exist. It is then kept only if one of its
     * original_widget keys names this widget's exact component, taken from the item's intent;
     * items without an intent are skipped for matching. Of the kept forms, findNearForm picks one
     * and its strategy transfers it. The return value is the strategy's transfer result.
     */
    private boolean handleReplacerWidget(Context context, LauncherAppWidgetInfo appWidgetInfo, List<FormInfoWrapper>
            formInfoWrappers, int launcherType) {
        if (CollectionUtil.isListEmpty(formInfoWrappers)) {
            Logger.info(TAG, "handle list empty");
            return false;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "handleReplacerWidget:%s",
                appWidgetInfo.getInfoPackageName()));
        List<FormInfoWrapper> matchedFormInfos = new ArrayList<>();
        for (FormInfoWrapper formInfo : formInfoWrappers) {
            Map<String, String> customizeDatas = formInfo.getCustomizeDatas();
            if (customizeDatas == null || customizeDatas.isEmpty()) {
                Logger.dbg(TAG, "handleTransferWidget customizeDatas empty");
                continue;
            }
            Logger.info(TAG, String.format(Locale.ENGLISH, "handleTransferWidget formInfo:%s",
                    formInfo));
            handleDeleteWidget(context, customizeDatas, formInfo, launcherType);
            if (appWidgetInfo.getIntent() == null) {
                continue;
            }
            ComponentName componentName = appWidgetInfo.getIntent().getComponent();
            if (handleReplaceWidget(componentName, formInfo, customizeDatas)) {
                matchedFormInfos.add(formInfo);
            }
        }

        FormInfoWrapper matchedWrapper = findNearForm(matchedFormInfos, appWidgetInfo);
        if (matchedWrapper == null) {
            Logger.info(TAG, "fa not match");
            return false;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, " find formInfo:%s", matchedWrapper));
        WidgetReplaceStrategy replaceStrategy = getReplaceStrategy(matchedWrapper, appWidgetInfo);
        Logger.info(TAG, String.format(Locale.ENGLISH, "handleTransferWidget replaceStrategy:%s,"
                + " appWidget:%s", replaceStrategy, appWidgetInfo));
        boolean ret = replaceStrategy.transfer(context, matchedWrapper, appWidgetInfo, launcherType);
        // The fallback strategy also extends FormReplaceWidgetStrategy, but its transfer returns
        // false, so only a real conversion reaches the UI update.
        if (ret && replaceStrategy instanceof FormReplaceWidgetStrategy) {
            LauncherAbilityFormInfo abilityFormInfo = ((FormReplaceWidgetStrategy) replaceStrategy)
                    .getAbilityFormInfo();
            // Workspace changes run on the launcher handler. The old widget view is removed and
            // its cells freed before the form is bound, so the form can take those cells. The form
            // is then recorded so that finishBinding can rearrange it again once binding
            // completes.
            Launcher.getLauncher().getHandler().post(() -> {
                deleteWidgetView(appWidgetInfo);
                Launcher.getLauncher().bindItem(abilityFormInfo);
                sReplaceAbilityFormInfo.add(abilityFormInfo);
                if (Launcher.getLauncher().getWorkspace() != null) {
                    Launcher.getLauncher().getWorkspace().rearrangeWorkspace(abilityFormInfo);
                }
            });
        }
        return ret;
    }

    /**
     * Removes the widget from the running workspace and marks its grid cells FREE. A null widget
     * or a missing launcher only logs a warning.
     */
    private void deleteWidgetView(LauncherAppWidgetInfo widgetInfo) {
        if (widgetInfo == null) {
            Logger.warn(TAG, "deleteWidgetView widgetInfo is null!");
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "deleteWidgetView launcher is null!");
            return;
        }

        DeleteDropTarget.deleteWidgetFromWorkspace(launcher, widgetInfo, true);
        LauncherModel.markCellLayoutStatus(widgetInfo, GridOccupyStatus.Status.FREE, false);
    }

    /**
     * Sorts the candidates in place by the span of their default dimension, width first and then
     * height. It then returns the last one that fits the widget on both axes, stopping at the
     * first that does not fit. The first usable candidate is always taken even if it is too large,
     * so the result is null only when no default dimension is in mDimensionMap. Example: widget
     * 4x2, defaults 2x2, 4x4 and 4x2 sort to 2x2, 4x2, 4x4; 2x2 is taken, 4x2 fits and replaces
     * it, 4x4 exceeds the height, so 4x2 is returned.
     */
    private FormInfoWrapper findNearForm(List<FormInfoWrapper> formInfoWrappers, LauncherAppWidgetInfo appWidget) {
        Collections.sort(formInfoWrappers, (formInfo1, formInfo2) -> {
            AbilityFormCalculator calculator1 = mDimensionMap.get(formInfo1.getDefaultDimension());
            AbilityFormCalculator calculator2 = mDimensionMap.get(formInfo2.getDefaultDimension());
            // A default dimension missing from mDimensionMap compares as equal to anything. Such
            // candidates are later skipped in the walk below.
            if (calculator1 == null || calculator2 == null) {
                Logger.err(TAG, "findNearForm calculator1 or calculator2 is null!");
                return 0;
            }

            if (calculator1.getSpanX() < calculator2.getSpanX()) {
                return -1;
            }

            if (calculator1.getSpanX() > calculator2.getSpanX()) {
                return 1;
            }
            return Integer.compare(calculator1.getSpanY(), calculator2.getSpanY());
        });

        int userSelectWidth = appWidget.getSpanX();
        int userSelectHight = appWidget.getSpanY();
        FormInfoWrapper nearFormInfoWrapper = null;
        for (FormInfoWrapper formInfoWrapper : formInfoWrappers) {
            AbilityFormCalculator calculator = mDimensionMap.get(formInfoWrapper.getDefaultDimension());
            if (calculator == null) {
                Logger.err(TAG, "findNearForm calculator is null!");
                continue;
            }
            if (nearFormInfoWrapper == null) {
                nearFormInfoWrapper = formInfoWrapper;
                continue;
            }
            // Sorting is by width first, so a later candidate can be narrower but taller. The walk
            // stops at that candidate even if a later one would still fit.
            if (calculator.getSpanX() > userSelectWidth || calculator.getSpanY() > userSelectHight) {
                return nearFormInfoWrapper;
            }
            nearFormInfoWrapper = formInfoWrapper;
        }

        return nearFormInfoWrapper;
    }

    /**
     * Returns true at the first original_widget key whose component passes the package check for
     * the target and equals the target component exactly. The package check alone is not enough,
     * because one package can hold several widgets.
     */
    private static boolean handleReplaceWidget(ComponentName destComponentName, FormInfoWrapper formInfoWrapper, Map
            <String, String> customizeDatas) {
        Iterator<Map.Entry<String, String>> customizeIterator = customizeDatas.entrySet().iterator();
        while (customizeIterator.hasNext()) {
            Map.Entry<String, String> entry = customizeIterator.next();
            String keyStr = entry.getKey();
            Logger.info(TAG, String.format(Locale.ENGLISH, "handleTransferWidget keyStr:%s",
                    keyStr));
            if (TextUtils.isEmpty(keyStr)) {
                continue;
            }
            if (!keyStr.startsWith("original_widget")) {
                continue;
            }
            // Keys with zero or several colons after the prefix split into a count other than two
            // and are ignored.
            String[] results = entry.getKey().split(":");
            if (results.length != 2) {
                continue;
            }
            ComponentName widgetInfo = ComponentName.unflattenFromString(results[1].trim());
            if (!isPackageMatched(formInfoWrapper, widgetInfo, destComponentName.getPackageName())) {
                Logger.info(TAG, "handleTransferWidget widgetInfo package not matched");
                continue;
            }

            if (!widgetInfo.equals(destComponentName)) {
                Logger.info(TAG, "widget name not match");
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * notify replace card finish
     */
    public static void finishBinding() {
        // Does nothing when no launcher is available. Otherwise it posts a runnable to the
        // launcher handler, which runs after any replacement runnables posted earlier on that
        // handler.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "onWidgetBindFinish launcher is null");
            return;
        }

        launcher.getHandler().post(() -> {
            // With nothing recorded, or with no workspace yet, the list is left as it is; it keeps
            // its entries until a later call finds a workspace.
            if (sReplaceAbilityFormInfo.size() <= 0) {
                return;
            }
            Workspace workspace = launcher.getWorkspace();
            if (workspace == null) {
                Logger.warn(TAG, "onWidgetBindFinish workspace is null");
                return;
            }
            for (LauncherAbilityFormInfo formInfo : sReplaceAbilityFormInfo) {
                workspace.rearrangeWorkspace(formInfo);
            }
            // Clearing after the loop means each recorded form is rearranged once per
            // finishBinding call and not again on the next one.
            sReplaceAbilityFormInfo.clear();
        });
    }
}
