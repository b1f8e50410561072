/*
 * Stand-in for the form queries of the device's HarmonyOS bundle manager service (system ability 401):
 * the service cards (forms) that the installed apps declare. On a device the bundle manager reads them
 * from each app's package; here the host installs an app's cards with installForm, as the device's
 * bundle manager knows them (a Java card, or a card of the type its app declares: "JAVA" or "JS"), and
 * uninstallForms drops them. Queries by all, by bundle and by bundle and
 * module (codes 51, 52, 53) answer the matching cards in the form client's parcel layout; other codes
 * are not served. getBundlePackInfo answers a bundle's packaging description (its modules, abilities and
 * their cards), as the bundle manager client (BundleManagerProxy) reads it.
 */
package ohos.sysability.samgr;

import android.os.Binder;
import android.os.Parcel;

import com.huawei.ohos.localability.base.BundlePackInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BundleManagerService extends Binder {
    private static final String TOKEN = "OHOS.AppExecFwk.IBundleMgr";

    private static final int GET_ALL_FORMS_INFO = 51;

    private static final int GET_FORMS_INFO_BY_APP = 52;

    private static final int GET_FORMS_INFO_BY_MODULE = 53;

    private final List<Card> cards = new CopyOnWriteArrayList<>();

    /** A card as an app declares it. */
    public static final class Card {
        final String bundleName;
        final String moduleName;
        final String abilityName;
        final String formName;
        final String type;
        final String description;
        final boolean defaultForm;
        final int defaultDimension;
        final int[] dimensions;

        Card(String bundleName, String moduleName, String abilityName, String formName, String type,
                String description, boolean defaultForm, int defaultDimension, int[] dimensions) {
            this.bundleName = bundleName;
            this.moduleName = moduleName;
            this.abilityName = abilityName;
            this.formName = formName;
            this.type = type;
            this.description = description;
            this.defaultForm = defaultForm;
            this.defaultDimension = defaultDimension;
            this.dimensions = dimensions;
        }

        boolean supports(int dimension) {
            for (int supported : dimensions) {
                if (supported == dimension) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Installs a card of an app: the first dimension is its default one.
     */
    public void installForm(String bundleName, String moduleName, String abilityName, String formName,
            String description, boolean defaultForm, int... dimensions) {
        installForm("JAVA", bundleName, moduleName, abilityName, formName, description, defaultForm, dimensions);
    }

    /** As installForm, for a card of the type the app declares ("JAVA" or "JS"). */
    public void installForm(String type, String bundleName, String moduleName, String abilityName, String formName,
            String description, boolean defaultForm, int... dimensions) {
        cards.add(new Card(bundleName, moduleName, abilityName, formName, type, description, defaultForm,
                dimensions[0], dimensions));
    }

    public void uninstallForms(String bundleName) {
        cards.removeIf(card -> card.bundleName.equals(bundleName));
    }

    /** The bundle's modules, their abilities and the cards each declares; null for a bundle with no card. */
    public BundlePackInfo getBundlePackInfo(String bundleName) {
        BundlePackInfo pack = new BundlePackInfo();
        pack.summary = new BundlePackInfo.PackageSummary();
        for (Card card : cards) {
            if (card.bundleName.equals(bundleName)) {
                BundlePackInfo.ModuleConfigInfo module = new BundlePackInfo.ModuleConfigInfo();
                module.distro.moduleName = card.moduleName;
                BundlePackInfo.ModuleAbilityInfo ability = new BundlePackInfo.ModuleAbilityInfo();
                ability.name = card.abilityName;
                BundlePackInfo.AbilityFormInfo form = new BundlePackInfo.AbilityFormInfo();
                form.name = card.formName;
                for (int dimension : card.dimensions) {
                    form.supportDimensions.add(dimension);
                }
                ability.forms.add(form);
                module.abilities.add(ability);
                pack.summary.modules.add(module);
            }
        }
        return pack.summary.modules.isEmpty() ? null : pack;
    }

    /** The declared card of that name and dimension, or null. */
    Card find(String bundleName, String moduleName, String formName, int dimension) {
        for (Card card : cards) {
            if (card.bundleName.equals(bundleName) && card.moduleName.equals(moduleName)
                    && card.formName.equals(formName) && card.supports(dimension)) {
                return card;
            }
        }
        return null;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code < GET_ALL_FORMS_INFO || code > GET_FORMS_INFO_BY_MODULE) {
            return false;
        }
        data.enforceInterface(TOKEN);
        String bundleName = code == GET_ALL_FORMS_INFO ? null : data.readString();
        String moduleName = code == GET_FORMS_INFO_BY_MODULE ? data.readString() : null;
        List<Card> found = new CopyOnWriteArrayList<>();
        for (Card card : cards) {
            if ((bundleName == null || card.bundleName.equals(bundleName))
                    && (moduleName == null || card.moduleName.equals(moduleName))) {
                found.add(card);
            }
        }
        reply.writeInt(0);
        reply.writeInt(found.size());
        for (Card card : found) {
            reply.writeInt(1);
            writeCard(reply, card);
        }
        return true;
    }

    /** A card in the layout the form client's FormInfo reads (a JS card has no permission lists, but its code). */
    private static void writeCard(Parcel out, Card card) {
        out.writeString(card.bundleName);
        out.writeString(card.bundleName);
        out.writeString(card.moduleName);
        out.writeString(card.abilityName);
        out.writeString(card.formName);
        out.writeString(card.description);
        out.writeString(card.type);
        out.writeString("auto");
        out.writeInt(card.defaultForm ? 1 : 0);
        out.writeInt(0);
        out.writeInt(card.defaultDimension);
        out.writeString("00:00");
        out.writeString("");
        out.writeInt(card.defaultDimension);
        out.writeInt(card.dimensions.length);
        for (int dimension : card.dimensions) {
            out.writeInt(dimension);
        }
        out.writeInt(0);
        if ("JS".equals(card.type)) {
            out.writeString("");
        } else {
            out.writeInt(0);
            out.writeInt(0);
        }
        out.writeInt(0);
        out.writeInt(0);
        JSONObject config = new JSONObject();
        try {
            config.put("formConfigAbility", "");
            config.put("formVisibleNotify", false);
            config.put("relatedBundleName", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        out.writeString(config.toString());
    }
}
