/*
 * Tests the 4S-shop form in Shop4sActivity and its CitysActivity city picker. pickCity clicks the
 * city field, captures the picker intent, builds the picker from it, clicks a province row and
 * then a city row by name, and hands the picker's result back to the shop through receiveResult. A
 * saved record is one JSON string in PreferencesUtil under TIMA_4S_SHOP_MARKER_KEY. The tests
 * cover a full save, a picker recreated after rotation, and the two refusals for an empty field
 * and for letters in the phone number.
 */
package com.elranex.carnet.shop4s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.elranex.carnet.shop4s.activity.CitysActivity;
import com.elranex.carnet.shop4s.activity.Shop4sActivity;
import com.elranex.carnet.shop4s.model.ModelCity;
import com.elranex.carnet.shop4s.model.ModelProvince;
import com.quarero.carnet.common.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The 4S-shop record and its city picker. */
@RunWith(RobolectricTestRunner.class)
public class Shop4sTest {

    /**
     * Works for both lists: a ModelCity row is matched on its city name, any other row is cast to
     * ModelProvince; a missing name throws an AssertionError that names it.
     */
    private static int rowOf(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String name = item instanceof ModelCity ? ((ModelCity) item).getCityName() : ((ModelProvince) item).getProvince();
            if (text.equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static Intent pickCity(Shop4sActivity shop, String province, String city) throws Exception {
        shop.findViewById(R.id.et4sCity).performClick();
        // Robolectric only records the start for result, so the picker is built by hand from the
        // recorded intent.
        ShadowActivity.IntentForResult pick = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(CitysActivity.class.getName(), pick.intent.getComponent().getClassName());
        CitysActivity picker = Robolectric.buildActivity(CitysActivity.class, pick.intent).setup().get();
        ListView provinces = (ListView) picker.findViewById(R.id.city_list);
        // The province is clicked first; the city is then looked up in sub_city_list, which the
        // test expects to hold that province's cities.
        shadowOf(provinces).performItemClick(rowOf(provinces, province));
        ListView cities = (ListView) picker.findViewById(R.id.sub_city_list);
        shadowOf(cities).performItemClick(rowOf(cities, city));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The recorded intent is passed back so the result reaches the shop's onActivityResult as
        // an answer to its own request.
        shadowOf(shop).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return pick.intent;
    }

    @Test
    public void shopWithPickedCityIsSaved() throws Exception {
        Shop4sActivity shop = Robolectric.buildActivity(Shop4sActivity.class).setup().get();
        pickCity(shop, "广东省", "深圳市");
        // The field shows province and city joined with no separator: 广东省 and 深圳市 give 广东省深圳市.
        assertEquals("广东省深圳市", ((EditText) shop.findViewById(R.id.et4sCity)).getText().toString());
        ((EditText) shop.findViewById(R.id.et4sName)).setText("南山4S店");
        ((EditText) shop.findViewById(R.id.etSaleTel)).setText("075586001234");
        shop.findViewById(R.id.btnOk).performClick();

        JSONObject saved = new JSONObject(PreferencesUtil.getInstance(shop).getString(Shop4sActivity.TIMA_4S_SHOP_MARKER_KEY));
        assertEquals("广东省", saved.getString(Shop4sActivity.TIMA_4S_SHOP_MARKER_KEY_PROVINCE));
        assertEquals("深圳市", saved.getString(Shop4sActivity.TIMA_4S_SHOP_MARKER_KEY_CITY));
        assertEquals("南山4S店", saved.getString(Shop4sActivity.TIMA_4S_SHOP_MARKER_KEY_SHOP_NAME));
        assertEquals("075586001234", saved.getString(Shop4sActivity.TIMA_4S_SHOP_MARKER_KEY_SALE_PHONE));
        // A successful save also finishes the shop activity.
        assertTrue(shop.isFinishing());
    }

    /** Turning the phone while the city picker is open keeps one province list under its title. */
    @Test
    public void cityPickerIsRestoredOnce() throws Exception {
        ActivityController<CitysActivity> picker = Robolectric.buildActivity(CitysActivity.class).setup();
        // recreate() runs the picker through a configuration change; one child in
        // fragment_container means the province list was not added a second time.
        picker.recreate();
        assertEquals(1, ((ViewGroup) picker.get().findViewById(R.id.fragment_container)).getChildCount());
        assertEquals("省市列表", ((TextView) picker.get().findViewById(R.id.title_bar_text)).getText().toString());
    }

    @Test
    public void phoneWithLettersOrEmptyFieldIsRefused() throws Exception {
        Shop4sActivity shop = Robolectric.buildActivity(Shop4sActivity.class).setup().get();
        ((EditText) shop.findViewById(R.id.et4sName)).setText("南山4S店");
        ((EditText) shop.findViewById(R.id.etSaleTel)).setText("0755ab");
        shop.findViewById(R.id.btnOk).performClick();
        // Name and phone are filled but the city is not, so the empty-field toast comes first,
        // even though the phone also holds letters.
        assertEquals("4S店各项信息不能为空", ShadowToast.getTextOfLatestToast());

        pickCity(shop, "广东省", "深圳市");
        shop.findViewById(R.id.btnOk).performClick();
        // Once the city is picked, the letters in the phone are what is refused.
        assertEquals("电话号码只能为纯数字", ShadowToast.getTextOfLatestToast());
        // The empty string shows nothing was saved under the key.
        assertEquals("", PreferencesUtil.getInstance(shop).getString(Shop4sActivity.TIMA_4S_SHOP_MARKER_KEY));
    }
}
