/*
 * Stand-in for the device's HarmonyOS form manager service (system ability 403), which hosts apps'
 * service cards (forms) for a form host such as the home screen. It speaks the form client's protocol:
 * a host acquires a card that the bundle manager knows (a new form id is handed out, or the card of a
 * known id is acquired again), asks for an update, marks cards visible, releases a card (the form stays)
 * or deletes it, checks its stored ids against the service's (the host's other forms are deleted), and
 * registers for add and delete requests.
 * A card shows as a plain view: its description, or the text the card's app last gave with updateForm.
 * What a card's app or the system would send a host (an update, a request to add or delete cards) the
 * host of this stand-in (a test) sends with updateForm, requestAddForms and requestDeleteForms.
 * The OpenHarmony card queries (3027-3029) answer no cards: only the bundle manager's apps have cards.
 */
package ohos.sysability.samgr;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.huawei.ohos.localability.base.form.FormBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FormManagerService extends Binder {
    private static final String TAG = "FormManagerService";

    private static final String TOKEN = "OHOS.AppExecFwk.IFormMgr";

    private static final String CLIENT_TOKEN = "OHOS.AppExecFwk.IFormClient";

    private static final int ACQUIRE_FORM = 1;
    private static final int DELETE_FORM = 3;
    private static final int REQUEST_FORM = 7;
    private static final int RELEASE_FORM = 8;
    private static final int RELEASE_FORM_AND_CACHE = 9;
    private static final int NOTIFY_VISIBLE = 11;
    private static final int CHECK_AND_DELETE_INVALID_FORMS = 12;
    private static final int ACQUIRE_STATE = 14;
    private static final int CHANGE_FORM_TYPE = 15;
    private static final int CHECK_AND_DELETE_CACHE = 16;
    private static final int NOTIFY_FORMS_VISIBLE = 22;
    private static final int NOTIFY_FORMS_ENABLE_UPDATE = 23;
    private static final int NOTIFY_FORM_USAGE = 30;
    private static final int ENABLE_HOST_CALLBACK = 41;
    private static final int DISABLE_HOST_CALLBACK = 42;
    private static final int GET_ALL_OH_FORM_INFOS = 3027;
    private static final int GET_OH_FORMS_INFO_BY_NAME = 3029;
    private static final int CHECK_OH_FMS_READY = 3041;

    private static final int CLIENT_ON_UPDATE = 2;
    private static final int CLIENT_ON_ADD_FORM = 6;
    private static final int CLIENT_ON_DELETE_FORM = 7;

    private static final int INPUT_PARAM_INVALID = 1;
    private static final int FORM_ID_NOT_EXIST = 8;

    private final BundleManagerService bundleManager;

    private final AtomicLong nextFormId = new AtomicLong(1);

    private final Map<Long, Card> forms = new ConcurrentHashMap<>();

    private volatile IBinder hostCallback;

    /** A form the service holds: the declared card, its host while acquired, and what it shows. */
    public static final class Card {
        final long id;
        final BundleManagerService.Card declared;
        final int dimension;
        IBinder owner;
        IBinder host;
        String text;
        boolean visible;

        Card(long id, BundleManagerService.Card declared, int dimension) {
            this.id = id;
            this.declared = declared;
            this.dimension = dimension;
            this.text = declared.description;
        }

        public boolean isAcquired() {
            return host != null;
        }

        public boolean isVisible() {
            return visible;
        }

        public String getFormName() {
            return declared.formName;
        }
    }

    public FormManagerService(BundleManagerService bundleManager) {
        this.bundleManager = bundleManager;
    }

    /** The forms the service holds, by id. */
    public Map<Long, Card> getForms() {
        return forms;
    }

    /** The card's app gives new content: the host that holds the form is told. */
    public boolean updateForm(long formId, String text) {
        Card card = forms.get(formId);
        if (card == null) {
            return false;
        }
        card.text = text;
        return card.host != null && pushUpdate(card, card.host);
    }

    /** Another app asks the host to add cards (each intent names one); the host's answer is returned. */
    public int requestAddForms(List<Intent> intents, int formSource) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CLIENT_TOKEN);
            data.writeTypedList(intents);
            data.writeInt(formSource);
            return callHost(CLIENT_ON_ADD_FORM, data, reply);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** The system asks the host to delete cards; the host's answer is returned. */
    public int requestDeleteForms(List<Long> formIds) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CLIENT_TOKEN);
            writeIds(data, formIds);
            return callHost(CLIENT_ON_DELETE_FORM, data, reply);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private int callHost(int code, Parcel data, Parcel reply) throws RemoteException {
        IBinder host = hostCallback;
        if (host == null) {
            Log.w(TAG, "no host callback registered");
            return -1;
        }
        host.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply.readInt();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case ACQUIRE_FORM:
                data.enforceInterface(TOKEN);
                acquire(data, reply);
                return true;
            case REQUEST_FORM:
                data.enforceInterface(TOKEN);
                request(data, reply);
                return true;
            case DELETE_FORM:
            case RELEASE_FORM:
            case RELEASE_FORM_AND_CACHE:
            case CHANGE_FORM_TYPE:
            case CHECK_AND_DELETE_CACHE:
                data.enforceInterface(TOKEN);
                delete(code, data.readLong(), reply);
                return true;
            case NOTIFY_VISIBLE:
                data.enforceInterface(TOKEN);
                boolean visible = data.readInt() == 1;
                for (long formId : readIds(data)) {
                    Card card = forms.get(formId);
                    if (card != null) {
                        card.visible = visible;
                    }
                }
                reply.writeInt(0);
                return true;
            case CHECK_AND_DELETE_INVALID_FORMS:
                data.enforceInterface(TOKEN);
                checkAndDelete(readIds(data), data.readStrongBinder(), reply);
                return true;
            case ACQUIRE_STATE:
            case NOTIFY_FORMS_VISIBLE:
            case NOTIFY_FORMS_ENABLE_UPDATE:
                reply.writeInt(0);
                return true;
            case NOTIFY_FORM_USAGE:
                return true;
            case ENABLE_HOST_CALLBACK:
            case DISABLE_HOST_CALLBACK:
                data.enforceInterface(TOKEN);
                hostCallback = code == ENABLE_HOST_CALLBACK ? data.readStrongBinder() : null;
                reply.writeInt(0);
                return true;
            case GET_ALL_OH_FORM_INFOS:
            case GET_ALL_OH_FORM_INFOS + 1:
            case GET_OH_FORMS_INFO_BY_NAME:
                reply.writeInt(0);
                reply.writeInt(0);
                return true;
            case CHECK_OH_FMS_READY:
                reply.writeBoolean(true);
                return true;
            default:
                return false;
        }
    }

    private void acquire(Parcel data, Parcel reply) {
        Request request = readRequest(data);
        IBinder host = data.readStrongBinder();
        long formId = request.extras.getLong("ohos.extra.param.key.form_identity", 0L);
        Card card;
        if (formId > 0) {
            card = forms.get(formId);
            if (card == null) {
                Log.w(TAG, "acquire: no form " + formId);
                reply.writeInt(FORM_ID_NOT_EXIST);
                return;
            }
        } else {
            int dimension = request.extras.getInt("ohos.extra.param.key.form_dimension", 1);
            BundleManagerService.Card declared = bundleManager.find(request.bundleName,
                    request.extras.getString("ohos.extra.param.key.module_name", ""),
                    request.extras.getString("ohos.extra.param.key.form_name", ""), dimension);
            if (declared == null) {
                Log.w(TAG, "acquire: " + request.bundleName + " declares no such card");
                reply.writeInt(INPUT_PARAM_INVALID);
                return;
            }
            card = new Card(nextFormId.getAndIncrement(), declared, dimension);
            forms.put(card.id, card);
        }
        card.host = host;
        card.owner = host;
        reply.writeInt(0);
        reply.writeInt(1);
        writeForm(reply, card, request.extras.getLong("FORM_INDEX", 0L));
    }

    private void request(Parcel data, Parcel reply) {
        long formId = data.readLong();
        readRequest(data);
        IBinder host = data.readStrongBinder();
        Card card = forms.get(formId);
        if (card == null || card.host == null) {
            reply.writeInt(FORM_ID_NOT_EXIST);
            return;
        }
        reply.writeInt(0);
        pushUpdate(card, host);
    }

    private void delete(int code, long formId, Parcel reply) {
        Card card = forms.get(formId);
        if (card == null) {
            reply.writeInt(FORM_ID_NOT_EXIST);
            return;
        }
        if (code == DELETE_FORM) {
            forms.remove(formId);
        } else if (code == RELEASE_FORM || code == RELEASE_FORM_AND_CACHE) {
            card.host = null;
        }
        reply.writeInt(0);
    }

    /** The host's forms that it no longer stores are deleted; the number deleted is answered. */
    private void checkAndDelete(List<Long> kept, IBinder host, Parcel reply) {
        int deleted = 0;
        for (Card card : new ArrayList<>(forms.values())) {
            if (card.owner == host && !kept.contains(card.id)) {
                forms.remove(card.id);
                deleted++;
            }
        }
        reply.writeInt(0);
        reply.writeInt(deleted);
    }

    private boolean pushUpdate(Card card, IBinder host) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(CLIENT_TOKEN);
            data.writeInt(1);
            writeForm(data, card, 0L);
            return host.transact(CLIENT_ON_UPDATE, data, null, FLAG_ONEWAY);
        } catch (RemoteException e) {
            Log.w(TAG, "update of form " + card.id + " not delivered: " + e.getMessage());
            return false;
        } finally {
            data.recycle();
        }
    }

    /** A form in the layout the form client reads: its names, its index and a plain view. */
    private static void writeForm(Parcel out, Card card, long formIndex) {
        out.writeLong(card.id);
        out.writeString(card.declared.bundleName);
        out.writeString(card.declared.bundleName);
        out.writeString(card.declared.abilityName);
        out.writeString(card.declared.formName);
        out.writeInt(-1);
        out.writeBoolean(false);
        Bundle info = new Bundle();
        info.putLong("FORM_INDEX", formIndex);
        info.putInt("DIMENSION", card.dimension);
        info.putString("MODULE_NAME", card.declared.moduleName);
        out.writeBundle(info);
        RemoteViews view = new RemoteViews(card.declared.bundleName, android.R.layout.simple_list_item_1);
        view.setTextViewText(android.R.id.text1, card.text);
        view.setTextColor(android.R.id.text1, android.graphics.Color.WHITE); // readable on the dark card
        Bundle payload = new Bundle();
        payload.putParcelable("REMOTE_VIEW", view);
        out.writeInt(1);
        out.writeBundle(payload);
    }

    /** The component and extras of a form request (the client's FormIntent layout). */
    private static final class Request {
        String bundleName;
        Bundle extras = new Bundle();
    }

    private static Request readRequest(Parcel data) {
        Request request = new Request();
        if (data.readInt() != 1) {
            return request;
        }
        data.readString();
        data.readInt();
        if (data.readInt() == 1) {
            int size = data.readInt();
            for (int i = 0; i < size; i++) {
                data.readString();
            }
        }
        data.readInt();
        if (data.readInt() == 1 && data.readInt() != 0) {
            request.bundleName = data.readString();
            data.readString();
            data.readString();
        }
        if (data.readInt() == 1 && data.readInt() != 0) {
            for (Map.Entry<String, Object> entry : FormBundle.CREATOR.createFromParcel(data).getMap().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Long) {
                    request.extras.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Integer) {
                    request.extras.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof String) {
                    request.extras.putString(entry.getKey(), (String) value);
                }
            }
        }
        data.readString();
        data.readInt();
        return request;
    }

    private static List<Long> readIds(Parcel data) {
        int size = data.readInt();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ids.add(data.readLong());
        }
        return ids;
    }

    private static void writeIds(Parcel data, List<Long> ids) {
        data.writeInt(ids.size());
        for (long id : ids) {
            data.writeLong(id);
        }
    }
}
