/*
 * Search screen tests. Helpers open Search from Main, work its dropdown and multi-select dialogs
 * by row name, set range bars, run a search and collect the result ids from the list screen. The
 * tests make pairs of members who differ in one field, then check that each filter keeps one
 * member and drops the other. They also check that search-now stores nothing while save-and-search
 * stores the preference and refills both pages. Further checks cover a weight range saved on the
 * server, which comes back, and the server's message when nothing matches. Other test classes
 * import born, id, text, openSearch and append from here.
 */
package com.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbedor.models.DropDownItem;
import com.jalbedor.models.Prospects;
import com.jalbedor.utils.RangeSeekBar;

import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J12: the two search pages narrow the results; a saved preference comes back. */
public class SearchTest extends AppHost {

    /**
     * Gives January 1 of the year age years back. For example, born(30) makes the member 30 in
     * whole years for the entire current year, so age filters see a stable value.
     */
    static String born(int age) {
        return (Year.now().getValue() - age) + "-01-01";
    }

    /** Opens Search from Main and waits for the saved preference to fill both pages. */
    static SearchActivity openSearch(MainActivity main) {
        click(main, R.id.llSearch);
        SearchActivity search = next(main, SearchActivity.class);
        // The second page's search button being findable is the sign that both pages are built.
        waitFor("the search pages", () -> search.findViewById(R.id.txtSearch2) != null);
        return search;
    }

    /** Rows of the latest dialog's list (dropdown or multi-select). */
    static List<String> dialogItems() {
        // Every adapter item is cast to DropDownItem, so this serves only dialogs whose list holds
        // those items.
        ListAdapter adapter = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDropDown)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((DropDownItem) adapter.getItem(i)).itemName);
        }
        return names;
    }

    /** Taps the rows named in the latest dialog; a multi-select dialog is then closed with OK. */
    static void choose(String... names) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvDropDown);
        for (String name : names) {
            // The index is looked up again for each name. A name the dialog does not offer fails
            // the assertion instead of clicking a wrong row.
            int i = dialogItems().indexOf(name);
            assertTrue(name + " offered", i >= 0);
            // A fresh row view from the adapter stands in as the clicked view.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // A single-choice dropdown closes on the tap, so isShowing tells the two kinds apart.
        if (dialog.isShowing()) {
            dialog.findViewById(R.id.txtOk).performClick();
        }
    }

    static void pick(android.app.Activity screen, int field, String... names) {
        click(screen, field);
        choose(names);
    }

    /**
     * The order matters: the state list depends on the chosen country, and the city list on the
     * state, as the state list checked after India shows.
     */
    static void where(SearchActivity search, String country, String state, String city) {
        pick(search, R.id.txtCountry, country);
        pick(search, R.id.txtState, state);
        pick(search, R.id.txtCity, city);
    }

    /** Clicks a search button and answers the user ids of all results (the list screen pages them in). */
    static List<String> results(SearchActivity search, int button) {
        click(search, button);
        List<String> ids = new ArrayList<>();
        // next waits for the list screen, and ProspectListTest.all gathers every page of results.
        for (Prospects p : ProspectListTest.all(next(search, ProspectListActivity.class))) {
            ids.add(p.strUserId);
        }
        return ids;
    }

    /** The results hold the first user and not the second. */
    static void narrows(List<String> found, JSONObject in, JSONObject out) {
        assertTrue(found + " holds " + id(in), found.contains(id(in)));
        assertTrue(found + " without " + id(out), !found.contains(id(out)));
    }

    static String id(JSONObject user) {
        // optString answers "" when user_id is absent instead of throwing.
        return user.optString("user_id");
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static JSONObject preference(JSONObject user) throws Exception {
        // The first entry of the user's stored preferences as the server returns them.
        return ws("user_profile_n_preference", "user_id", id(user), "accesstoken", user.getString("accesstoken"))
                .getJSONObject("data").getJSONArray("preference_data").getJSONObject(0);
    }

    @Test
    public void searchNowThenSavePreferenceAndFindItAgain() throws Exception {
        // Shared fields for the three members, so that only religion or gender sets them apart.
        String[] mumbai = {"country_id", "1", "state_id", "1", "city_id", "1", "height", "165", "weight", "60"};
        JSONObject hindu = member(newEmail("asha"), "Asha", "Female", born(30), append(mumbai, "religion_id", "1"));
        JSONObject muslim = member(newEmail("bina"), "Bina", "Female", born(30), append(mumbai, "religion_id", "2"));
        JSONObject man = member(newEmail("chet"), "Chet", "Male", born(30), append(mumbai, "religion_id", "1"));
        String email = newEmail("sam");
        JSONObject me = member(email, "Sam", "Male", born(32), "height", "180");
        MainActivity main = logIn(email, "secret1", MainActivity.class);

        SearchActivity search = openSearch(main);
        pick(search, R.id.txtCountry, "India");
        click(search, R.id.txtState);
        // After India is picked, the state dialog offers exactly these three, in this order.
        assertEquals(List.of("Maharashtra", "Gujarat", "Karnataka"), dialogItems());
        choose("Maharashtra");
        click(search, R.id.txtCity);
        assertEquals(List.of("Mumbai", "Pune", "Nagpur"), dialogItems());
        choose("Mumbai");
        click(search, R.id.txtNext);
        pick(search, R.id.txtReligion, "Hindu");

        List<String> found = results(search, R.id.txtSearch2);
        narrows(found, hindu, muslim);
        narrows(found, hindu, man);
        // Search-now leaves the saved country_id at "0".
        assertEquals("search now stores nothing", "0", preference(me).getString("country_id"));

        // The save-and-search button stores the preference as well as searching.
        results(search, R.id.txtSavePreferenceNSearch2);
        assertEquals("1", preference(me).getString("city_id"));
        // Reopening Search fills both pages from the saved preference.
        search = openSearch(main);
        assertEquals("Mumbai", text(search, R.id.txtCity));
        assertEquals("Maharashtra", text(search, R.id.txtState));
        assertEquals("Hindu", text(search, R.id.txtReligion));
        assertTrue(((android.widget.CheckBox) search.findViewById(R.id.chbGender)).isChecked());
    }

    @SuppressWarnings("unchecked")
    static void range(SearchActivity search, int bar, int min, int max) {
        // The cast to RangeSeekBar<Integer> is unchecked, hence the suppression on the method.
        RangeSeekBar<Integer> seekBar = search.findViewById(bar);
        seekBar.setSelectedMaxValue(max);
        seekBar.setSelectedMinValue(min);
    }

    @Test
    public void eachFilterNarrowsAndNoMatchShowsTheServerMessage() throws Exception {
        // Two women in Surat with the same caste, who differ in age, height, weight, nationality,
        // profession and interests, so each filter below can split them.
        String[] surat = {"country_id", "1", "state_id", "2", "city_id", "5", "caste_id", "5"};
        JSONObject young = member(newEmail("dia"), "Dia", "Female", born(25), append(surat, "height", "160",
                "weight", "55", "nationality_id", "1", "profession_id", "3", "interest_ids", "5"));
        JSONObject older = member(newEmail("eva"), "Eva", "Female", born(40), append(surat, "height", "175",
                "weight", "80", "nationality_id", "2", "profession_id", "4", "interest_ids", "6,7"));
        String email = newEmail("raj");
        JSONObject me = member(email, "Raj", "Male", born(35), "height", "180");
        // A preference saved elsewhere with a weight range and no height range: the weight comes back.
        ws("search_save_preference", "user_id", id(me), "accesstoken", me.getString("accesstoken"), "issave", "1",
                "issearch", "0", "from_weight", "50", "to_weight", "90");
        MainActivity main = logIn(email, "secret1", MainActivity.class);
        SearchActivity search = openSearch(main);
        RangeSeekBar<?> weight = search.findViewById(R.id.seekBarWeight);
        // The bar starts at the server-saved 50 and 90 even though no height range was saved.
        assertEquals(List.of(50, 90), List.of(weight.getSelectedMinValue(), weight.getSelectedMaxValue()));

        where(search, "India", "Gujarat", "Surat");
        // Ages 20 to 30 keep the 25-year-old and drop the 40-year-old.
        range(search, R.id.seekBarAge, 20, 30);
        narrows(results(search, R.id.txtSearchNow1), young, older);
        // Widening age back to its full range lets the next filter decide alone.
        range(search, R.id.seekBarAge, 18, 70);
        // Heights 170 to 180 keep 175 and drop 160.
        range(search, R.id.seekBarHeight, 170, 180);
        narrows(results(search, R.id.txtSearchNow1), older, young);
        range(search, R.id.seekBarHeight, 120, 220);
        // With both ranges at full width, both members come back.
        assertTrue(results(search, R.id.txtSearchNow1).containsAll(List.of(id(young), id(older))));

        click(search, R.id.txtNext);
        pick(search, R.id.txtNationality, "American");
        narrows(results(search, R.id.txtSearch2), older, young);
        // Choosing Any removes the nationality filter.
        pick(search, R.id.txtNationality, "Any");
        pick(search, R.id.txtProfession, "Teacher", "Doctor");
        narrows(results(search, R.id.txtSearch2), young, older);
        // Picking the same rows again clears them; the next check needs the older member found,
        // whose profession is neither.
        pick(search, R.id.txtProfession, "Teacher", "Doctor");
        pick(search, R.id.txtInterest, "Sports");
        narrows(results(search, R.id.txtSearch2), older, young);
        pick(search, R.id.txtInterest, "Sports");
        // Weights 30 to 60 keep 55 and drop 80.
        range(search, R.id.seekBarWeight, 30, 60);
        narrows(results(search, R.id.txtSearch2), young, older);

        // Both members share a caste other than this one, so nothing matches.
        pick(search, R.id.txtCaste, "Brahmin");
        click(search, R.id.txtSearch2);
        assertEquals("Result not found.", dialogMessage());
        // The failed search-now stored nothing.
        assertEquals("0", preference(me).getString("caste_id"));
        // Saving answers "1" even without a match (the preference step after sign-up then reaches
        // Main); here the list screen opens empty.
        assertEquals(List.of(), results(search, R.id.txtSavePreferenceNSearch2));
        // The unmatched save still stored the preference.
        assertEquals("1", preference(me).getString("caste_id"));
    }

    /**
     * Copies a, then b, into a new array, leaving both inputs unchanged. Tests use it to extend
     * the shared field pairs.
     */
    static String[] append(String[] a, String... b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void religionFromMainOffersAnyFirstAsTheOtherLists() throws Exception {
        String email = newEmail("una");
        member(email, "Una", "Male", born(30));
        SearchActivity search = openSearch(logIn(email, "secret1", MainActivity.class));
        click(search, R.id.txtNext);
        List<String> first = new ArrayList<>();
        for (int field : new int[]{R.id.txtReligion, R.id.txtCaste, R.id.txtNationality}) {
            click(search, field);
            first.add(dialogItems().get(0));
            // Dismissing keeps the next field's dialog as the latest one, so dialogItems reads the
            // right list.
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(List.of("Any", "Any", "Any"), first);
    }
}
