/*
 * Keeps a process-wide queue of pending composite-card refresh commands and tracks which ones are
 * running, so that each key runs at most one command at a time. Keys are longs: positive parent
 * ability form ids for ordinary and launcher-status commands, form stack item ids for stack
 * commands, and negated operate form ids for batch commands. Producers add work through the set
 * methods. A consumer calls getNextAvaiableCmd, which moves the chosen command into the executing
 * map. The consumer must later call setCommandExecuteFinish with that same instance to free the
 * key. Every map access runs under mVisitCmdLock, but the two getters return the live maps rather
 * than copies.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import com.huawei.android.launcher.abilityform.external.entity.BaseItemInfoForSuggestion;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 卡片刷新数据缓存。
 *
 */
public class RefreshDataCache {

    /**
     * 访问指令缓存的锁
     */
    private final Object mVisitCmdLock;

    /**
     * 正在执行的指令缓存
     */
    private Map<Long, Command> mExecutingCmdsMap;

    /**
     * launcher状态改变触发的refresh指令缓存
     */
    private Map<Long, Command> mLauncherStatusChangeRefreshCmdsMap;

    /**
     * 待执行的指令缓存
     */
    private Map<Long, Command> mRefreshCmdsMap;

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static final RefreshDataCache INSTANCE = new RefreshDataCache();

    /**
     * 刷新指令缓存的构造函数
     */
    private RefreshDataCache() {
        mVisitCmdLock = new Object();
        // Order does not matter for running commands, so a plain HashMap holds one entry per busy
        // key.
        mExecutingCmdsMap = new HashMap<>(8);
        // LinkedHashMap keeps insertion order, so both scans in getNextAvaiableCmd visit the
        // oldest key first. Putting an existing key again replaces its command but keeps its
        // original position.
        mLauncherStatusChangeRefreshCmdsMap = new LinkedHashMap<>(8);
        mRefreshCmdsMap = new LinkedHashMap<>(8);
    }

    /**
     * 获取下一个可用指令
     *
     * @return 下一个可用指令
     */
    public Command getNextAvaiableCmd() {
        // Two passes run under the lock, and each selected command is recorded as executing before
        // it is returned. Example: pending {5: A}, launcher {5: L} and nothing executing returns L
        // and leaves A pending. The next call skips key 5 while L is unexpired and returns null.
        // Once L finishes, A is returned if it is valid.
        synchronized (mVisitCmdLock) {
            Command refreshCommand = null;
            if (!mRefreshCmdsMap.isEmpty()) {
                Iterator<Map.Entry<Long, Command>> iterator = mRefreshCmdsMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Command> refreshEntry = iterator.next();
                    long refreshCmdKey = refreshEntry.getKey();
                    // 1个postman同时只执行1个刷新指令
                    if (isParentFormInRefresh(refreshCmdKey)) {
                        Logger.info("RefreshDataCache ", String.format(Locale.ENGLISH,
                            "same parent ability id %s is executing", refreshCmdKey));
                        // 相同的parent ability正在执行刷新，继续判断其他指令
                        continue;
                    } else if (mLauncherStatusChangeRefreshCmdsMap.containsKey(refreshCmdKey)) {
                        Command launcherRefreshCmd = mLauncherStatusChangeRefreshCmdsMap.get(refreshCmdKey);
                        setCommandExecute(refreshCmdKey, launcherRefreshCmd);
                        mLauncherStatusChangeRefreshCmdsMap.remove(refreshCmdKey);
                        return launcherRefreshCmd;
                    } else {
                        refreshCommand = refreshEntry.getValue();
                        if (refreshCommand.isCmdValid()) {
                            setCommandExecute(refreshCmdKey, refreshCommand);
                            // The entry is removed through the iterator, because removing it from
                            // the map during iteration would throw
                            // ConcurrentModificationException.
                            iterator.remove();
                            return refreshCommand;
                        } else {
                            Logger.info("RefreshDataCache ", String.format(Locale.ENGLISH,
                                "command validation %s and remove", refreshCommand.isCmdValid()));
                            // Invalid commands are dropped for good rather than skipped, so they
                            // are never retried.
                            iterator.remove();
                            refreshCommand = null;
                        }
                    }
                }
            }
            // This pass is reached only when the first pass returned nothing, so refreshCommand is
            // null here. It serves launcher-status commands whose key has no ordinary command
            // queued, and it still returns null if every one of those keys is busy.
            if (!mLauncherStatusChangeRefreshCmdsMap.isEmpty()) {
                Iterator<Map.Entry<Long, Command>> iterator = mLauncherStatusChangeRefreshCmdsMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Command> refreshEntry = iterator.next();
                    long refreshCmdKey = refreshEntry.getKey();
                    if (isParentFormInRefresh(refreshCmdKey)) {
                        Logger.info("RefreshDataCache ", String.format(Locale.ENGLISH,
                                "same parent ability id %s is executing", refreshCmdKey));
                        // 相同的parent ability正在执行刷新，继续判断其他指令
                    } else {
                        refreshCommand = refreshEntry.getValue();
                        setCommandExecute(refreshCmdKey, refreshCommand);
                        iterator.remove();
                        break;
                    }
                }
            }
            return refreshCommand;
        }
    }

    /**
     * 判断parentAbilityId为key的刷新指令是否在执行中
     *
     * @param parentAbilityId parentAbilityId为key的刷新指令
     * @return 是否正在执行
     */
    private boolean isParentFormInRefresh(long parentAbilityId) {
        // 1. 获取mExecutingCmdsMap里面parentAbilityId为key的刷新指令，不存在则返回false
        Command refreshCommand = mExecutingCmdsMap.get(parentAbilityId);
        // A negative key from a batch command is also checked against its positive id. So batch
        // key -7 waits while a command keyed 7 is busy. A positive key is never checked against
        // its negative counterpart.
        if (refreshCommand == null && parentAbilityId < 0) {
            refreshCommand = mExecutingCmdsMap.get(Math.abs(parentAbilityId));
        }
        if (refreshCommand == null) {
            return false;
        }

        // 2. 场景主卡指令刷新不考虑超时，返回false
        if (refreshCommand.isRefreshSceneMainCardImmediately()) {
            Logger.warn("RefreshDataCache ", "isRefreshSceneMainCardImmediately");
            return false;
        }

        // 3. 其余指令根据超时时间判断是否在执行中
        Logger.warn("RefreshDataCache ", String.format(Locale.ENGLISH, "%s execute in %s", refreshCommand,
                        refreshCommand.getExecuteTime()));
        // A command that is never finished blocks its key only until isExpired reports true.
        return !refreshCommand.isExpired();
    }

    /**
     * 设置刷新指令
     *
     * @param cmd 刷新指令
     */
    public void setRefreshCmd(Command cmd) {
        // 检查指令合法性
        ComposedAbilitiesInfo composedAbilitiesInfo;
        ComposedAbilitiesBaseInfo composedAbilitiesBaseInfo;
        // The checks run in order, and the first failing one logs and drops the command without
        // queueing it.
        if (cmd == null) {
            Logger.warn("RefreshDataCache ", "setRefreshCmd with invalid command");
            return;
        } else if ((composedAbilitiesInfo = cmd.getData()) == null) {
            Logger.warn("RefreshDataCache ", "setRefreshCmd with null composedAbilitiesInfo");
            return;
        } else if ((composedAbilitiesBaseInfo = composedAbilitiesInfo.getComposedAbilities()) == null) {
            Logger.warn("RefreshDataCache ", "setRefreshCmd with null composedAbilitiesBaseInfo");
            return;
        } else if (composedAbilitiesBaseInfo.getParentAbilityFormId() <= 0) {
            Logger.warn("RefreshDataCache ", "setRefreshCmd with invalid parentAbilityId");
            return;
        } else if (cmd.getType() != 1 &&
                CollectionUtil.isListEmpty(composedAbilitiesBaseInfo.getChildAbilityList()) &&
                CollectionUtil.isListEmpty(composedAbilitiesBaseInfo.getChildApps())) {
            Logger.warn("RefreshDataCache ", "setRefreshCmd with invalid composedAbilitiesInfo");
            return;
        }
        // put replaces any command already pending for this parent id, so only the latest pending
        // command per parent survives.
        synchronized (mVisitCmdLock) {
            // 缓存刷新指令
            mRefreshCmdsMap.put(composedAbilitiesBaseInfo.getParentAbilityFormId(), cmd);
        }
    }

    /**
     * 设置刷新格口的刷新指令
     *
     * @param command 刷新指令
     */
    public void setRefreshFormStackCmd(Command command) {
        // command must be non-null, because getData is called on it before any check.
        ComposedAbilitiesInfo composedAbilitiesInfo = command.getData();
        if (composedAbilitiesInfo == null) {
            Logger.warn("RefreshDataCache ", "setRefreshFormStackCmd with null composedAbilitiesInfo");
            return;
        }
        BaseItemInfoForSuggestion formStackInfoForSuggestion =
                composedAbilitiesInfo.getFormStackInfoForSuggestion();
        if (formStackInfoForSuggestion == null) {
            Logger.warn("RefreshDataCache ", "setRefreshFormStackCmd with null formStackInfoForSuggestion");
            return;
        }
        long formStackInfoId = formStackInfoForSuggestion.getId();
        if (formStackInfoId <= 0) {
            Logger.warn("RefreshDataCache ", "setRefreshFormStackCmd with invalid id");
            return;
        }
        synchronized (mVisitCmdLock) {
            // Stack item ids share this map with parent form ids. A stack id equal to a parent id
            // therefore replaces that parent's pending command.
            mRefreshCmdsMap.put(formStackInfoId, command);
        }
    }

    /**
     * 设置批量刷新格口的刷新指令
     *
     * @param command 刷新指令
     */
    public void setBatchRefreshFormStackCmd(Command command) {
        // command must be non-null, because its batch list is read before any check.
        List<ComposedAbilitiesInfo> composedAbilitiesInfoList = command.getBatchRefreshDataList();
        if (CollectionUtil.isListEmpty(composedAbilitiesInfoList)) {
            Logger.warn("RefreshDataCache ", "setBatchRefreshFormStackCmd with empty composedAbilitiesInfoList");
            return;
        }
        // The first entry without scene info is preferred. Otherwise the first element is used, so
        // the null check below only trips when the list starts with null.
        ComposedAbilitiesInfo composedAbilitiesInfo = composedAbilitiesInfoList.stream()
                .filter(composedAbilitiesInfo1 -> composedAbilitiesInfo1.getSceneInfo() == null)
                .findFirst().orElse(null);
        if (composedAbilitiesInfo == null) {
            composedAbilitiesInfo = composedAbilitiesInfoList.get(0);
        }
        if (composedAbilitiesInfo == null) {
            Logger.warn("RefreshDataCache ", "setBatchRefreshFormStackCmd with null composedAbilitiesInfo");
            return;
        }
        // The id is negated to keep batch keys apart from the positive parent and stack keys. For
        // example, operate form 42 becomes key -42, which isParentFormInRefresh still matches
        // against a running command keyed 42.
        long formStackInfoId = -1 * composedAbilitiesInfo.getOperateFormId();
        Logger.info("RefreshDataCache ", "setBatchRefreshFormStackCmd id:" + formStackInfoId);
        synchronized (mVisitCmdLock) {
            mRefreshCmdsMap.put(formStackInfoId, command);
        }
    }

    /**
     * 取出launcher状态发生变化触发的刷新指令
     *
     * @param parentAbilityFormId 格子id
     * @return 刷新指令
     */
    public Command peakLauncherStatusChangeRefreshCmd(long parentAbilityFormId) {
        synchronized (mVisitCmdLock) {
            // This takes the command out of the map (a remove, not a peek). It returns null when
            // the id has no launcher-status command.
            if (mLauncherStatusChangeRefreshCmdsMap.isEmpty() ||
                    !mLauncherStatusChangeRefreshCmdsMap.containsKey(parentAbilityFormId)) {
                return null;
            }
            Command refreshCommand = mLauncherStatusChangeRefreshCmdsMap.get(parentAbilityFormId);
            mLauncherStatusChangeRefreshCmdsMap.remove(parentAbilityFormId);
            return refreshCommand;
        }
    }

    /**
     * 设置launcher状态发生变化触发的刷新指令
     *
     * @param cmd 已经删除本地缓存卡片（组合卡片已解聚成单卡）的指令
     */
    public void setLauncherStatusChangeRefreshCmd(Command cmd) {
        Logger.info("RefreshDataCache ", "setLauncherStatusChangeRefreshCmd");
        ComposedAbilitiesBaseInfo composedAbilitiesBaseInfo;
        if (cmd == null) {
            Logger.info("RefreshDataCache ", "setLauncherStatusChangeRefreshCmd with invalid command");
            return;
        } else if ((composedAbilitiesBaseInfo = cmd.getData().getComposedAbilities()) == null) {
            Logger.info("RefreshDataCache ", "setLauncherStatusChangeRefreshCmd with null composedAbilitiesInfo");
            return;
        } else if (CollectionUtil.isListEmpty(composedAbilitiesBaseInfo.getChildAbilityList()) &&
                CollectionUtil.isListEmpty(composedAbilitiesBaseInfo.getChildApps())) {
            Logger.warn("RefreshDataCache ", "setLauncherStatusChangeRefreshCmd with invalid composedAbilitiesInfo");
            return;
        }
        long parentAbilityFormId = composedAbilitiesBaseInfo.getParentAbilityFormId();
        if (parentAbilityFormId <= 0) {
            Logger.info("RefreshDataCache ", "setLauncherStatusChangeRefreshCmd with invalid parentAbilityFormId");
            return;
        }

        synchronized (mVisitCmdLock) {
            // Replaces any earlier launcher-status command for the same parent, keeping the latest
            // one.
            mLauncherStatusChangeRefreshCmdsMap.put(parentAbilityFormId, cmd);
        }
    }

    /**
     * 设置当前正在执行的刷新指令
     *
     * @param parentAbilityId 根据parentAbilityId为key作为key存储正在执行的指令
     * @param cmd             当前正在执行的刷新指令
     */
    private void setCommandExecute(long parentAbilityId, Command cmd) {
        if (cmd == null) {
            Logger.err("RefreshDataCache ", String.format(Locale.ENGLISH,
                "set invalid command, Id = %s", parentAbilityId));
            return;
        }
        Logger.info("RefreshDataCache ", String.format(Locale.ENGLISH,
            "setCommandExecute, parentAbilityId = %s", parentAbilityId));
        // Overwrites any command already running under this key, so the earlier one can no longer
        // be finished through setCommandExecuteFinish.
        mExecutingCmdsMap.put(parentAbilityId, cmd);
    }

    /**
     * 设置当前刷新指令执行完毕
     *
     * @param parentAbilityId parentAbilityId为key作为key存储正在执行的指令
     * @param command         当前正在执行的刷新指令
     */
    public void setCommandExecuteFinish(long parentAbilityId, Command command) {
        if (command == null) {
            Logger.warn("RefreshDataCache ", "setCommandExecuteFinish command == null");
            return;
        }
        synchronized (mVisitCmdLock) {
            // The key is freed only when the finishing command is the same instance that is
            // running. A late finish from a replaced command therefore leaves the newer one marked
            // busy.
            if (mExecutingCmdsMap.containsKey(parentAbilityId)
                && command == mExecutingCmdsMap.get(parentAbilityId)) {
                Logger.info("RefreshDataCache ", String.format(Locale.ENGLISH,
                    "remove id %s", parentAbilityId));
                mExecutingCmdsMap.remove(parentAbilityId);
            } else {
                Logger.warn("RefreshDataCache ", "setCommandExecuteFinish parentAbilityId not in mExecutingCmdsMap");
            }
            Logger.info("RefreshDataCache ", "setCommandExecuteFinish, mExecutingCmdsMap = "
                + mExecutingCmdsMap);
        }
    }

    /**
     * 设置当前正在执行的刷新指令
     *
     * @param parentAbilityId parentAbilityId为key作为key存储正在执行的指令
     * @param cmd             当前正在执行的刷新指令
     */
    public void setCommandExecuting(long parentAbilityId, Command cmd) {
        // Lets callers mark a command as running without taking it from the queue. It then blocks
        // its key in getNextAvaiableCmd like any dequeued command.
        synchronized (mVisitCmdLock) {
            setCommandExecute(parentAbilityId, cmd);
        }
    }

    /**
     * 获取mExecutingCmdsMap变量
     *
     * @return 返回正在执行的刷新指令Map
     */
    public Map<Long, Command> getmExecutingCmdsMap() {
        synchronized (mVisitCmdLock) {
            // The live map is returned, so reads or changes made by the caller happen outside
            // mVisitCmdLock.
            return mExecutingCmdsMap;
        }
    }

    /**
     * 获取mRefreshCmdsMap变量
     *
     * @return 返回待刷新的指令
     */
    public Map<Long, Command> getmRefreshCmdsMap() {
        synchronized (mVisitCmdLock) {
            return mRefreshCmdsMap;
        }
    }

    /**
     * 清理缓存信息
     */
    public void clearRefreshCmdsMap() {
        synchronized (mVisitCmdLock) {
            // The executing map is cleared too, so later setCommandExecuteFinish calls for
            // commands already in flight only log a warning.
            mLauncherStatusChangeRefreshCmdsMap.clear();
            mExecutingCmdsMap.clear();
            mRefreshCmdsMap.clear();
        }
    }

    /**
     * 获取刷新指令缓存的单例对象
     *
     * @return 刷新指令缓存的单例对象
     */
    public static RefreshDataCache getInstance() {
        return INSTANCE;
    }
}
