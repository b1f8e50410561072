/*
 * Checks MessageCodec's conversion between entities and Bundles. A ConnectInfo is encoded and
 * decoded back with its list and type fields intact. Then a hand-built reply Bundle in the codec's
 * list layout is decoded into a TabListResp, first with a matching list size and then with a wrong
 * one.
 */
package com.huawei.hifolder.core.service.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.huawei.hifolder.api.tabdetail.folder.FolderCardInfo;
import com.huawei.hifolder.support.api.entity.core.ConnectInfo;
import com.huawei.hifolder.support.api.entity.tabdetail.TabListResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest {
    @Test
    public void marksFieldsRoundTripThroughBundle() {
        ConnectInfo info = new ConnectInfo();
        info.setApiNameList(Arrays.asList("Core.API", "AppRecommend.API"));
        info.setFolderType(ConnectInfo.GAMES_TYPE);
        info.setEntryType(ConnectInfo.NOTIFYUPDATE_ENTRY_TYPE);
        MessageCodec codec = new MessageCodec();

        // encode writes the entity's fields into the given Bundle; decode fills the fresh
        // ConnectInfo passed in and returns it.
        Bundle bundle = codec.encode(info, new Bundle());
        ConnectInfo decoded = (ConnectInfo) codec.decode(bundle, new ConnectInfo());

        assertEquals(Arrays.asList("Core.API", "AppRecommend.API"), decoded.getApiNameList());
        assertEquals(ConnectInfo.GAMES_TYPE, decoded.getFolderType());
        assertEquals(ConnectInfo.NOTIFYUPDATE_ENTRY_TYPE, decoded.getEntryType());
    }

    @Test
    public void nestedEntitiesOfAListAreRebuiltAndABadListSizeIsRejected() {
        Bundle item = new Bundle();
        // "_val_type_" 0 marks this Bundle as an entity; its other keys are the entity's field
        // names.
        item.putInt("_val_type_", 0);
        item.putString("packageName", "com.example.game");
        item.putInt("appType", 3);
        Bundle list = new Bundle();
        // "_val_type_" 1 marks a list, whose size sits under "_list_size_" and whose items sit
        // under "_list_item_" plus the index.
        list.putInt("_val_type_", 1);
        list.putInt("_list_size_", 1);
        list.putBundle("_list_item_0", item);
        Bundle reply = new Bundle();
        // The key must equal the response's field name, folderInfoList, for the list to be decoded
        // into it.
        reply.putBundle("folderInfoList", list);
        reply.putString("cat", "Games");

        TabListResp resp = (TabListResp) new MessageCodec().decode(reply, new TabListResp());

        assertEquals("Games", resp.getCat());
        assertEquals(1, resp.getFolderInfoList().size());
        FolderCardInfo card = resp.getFolderInfoList().get(0);
        assertEquals("com.example.game", card.getPackageName());
        // The nested item is rebuilt as a FolderCardInfo whose packageName and appType come from
        // the item Bundle's keys.
        assertEquals(3, card.getAppType());

        // Declares 99 items while only _list_item_0 exists, then decodes the same reply again.
        list.putInt("_list_size_", 99);
        TabListResp rejected = (TabListResp) new MessageCodec().decode(reply, new TabListResp());
        // The list whose size does not match its items is left null instead of being partly
        // filled.
        assertNull(rejected.getFolderInfoList());
        assertTrue("other fields still decode", "Games".equals(rejected.getCat()));
    }
}
