/*
 * Covers the list shown after a search: its paging, sorting, like, not-like and block buttons, and
 * the photo viewer. search fills country, state and city through SearchTest's where and taps
 * Search Now. rows reads the Prospects items from the list's adapter, and all keeps scrolling to
 * the last row until every counted result is loaded. myUsers reads the server's stored like,
 * not-like or block lists, which the tests poll after each tap. Further tests check that a new
 * search after a profile visit shows its own results, and that a failed or empty page removes the
 * loading footer.
 */
package com.jalbedor;

import static com.jalbedor.SearchTest.born;
import static com.jalbedor.SearchTest.pick;
import static com.jalbedor.SearchTest.where;
import static com.jalbedor.SearchTest.id;
import static com.jalbedor.SearchTest.openSearch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jalbedor.models.Prospects;
import com.jalbedor.utils.views.PagingListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J13: the prospect list of a search: paging, sorting, like / not-like, block, photo viewer. */
public class ProspectListTest extends AppHost {

    /** Searches Female users in the city (country, state, city as the dropdowns name them). */
    static ProspectListActivity search(SearchActivity search, String country, String state, String city) {
        where(search, country, state, city);
        click(search, R.id.txtSearchNow1);
        // next fails unless the list screen was the one started.
        return next(search, ProspectListActivity.class);
    }

    static List<Prospects> rows(ProspectListActivity list) {
        ListView view = list.findViewById(R.id.lvProspectList);
        List<Prospects> rows = new ArrayList<>();
        // An empty result gets no adapter.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i) instanceof Prospects) {
                rows.add((Prospects) view.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    /** Scrolls to the last row until the list holds all the search's results (count); answers the rows. */
    static List<Prospects> all(ProspectListActivity list) {
        ListView view = list.findViewById(R.id.lvProspectList);
        // count is the search's total. With 13, for example, the first page gives 10 rows,
        // selecting row 9 loads the rest, and the loop ends at 13.
        int count = list.getIntent().getIntExtra("count", 0);
        while (rows(list).size() < count) {
            int shown = rows(list).size();
            view.setSelection(shown - 1);
            // If a page never grows the list, waitFor's limit is what ends the loop.
            waitFor("the next page", () -> rows(list).size() > shown);
        }
        return rows(list);
    }

    /** The row view as the list binds it, with the listeners the adapter sets. */
    static View row(ProspectListActivity list, int position) {
        ListView view = list.findViewById(R.id.lvProspectList);
        // A null convertView makes the adapter build a fresh row each call, so later calls show
        // the adapter's current state, such as a row after it was blocked.
        return view.getAdapter().getView(position, null, view);
    }

    static void tap(ProspectListActivity list, int position, int button) {
        row(list, position).findViewById(button).performClick();
    }

    /** User ids in one of the caller's My users lists ("1" liked, "0" not-liked, "2" blocked). */
    static List<String> myUsers(JSONObject me, String requestFor) {
        List<String> ids = new ArrayList<>();
        try {
            // The exception is wrapped so myUsers can be called inside waitFor lambdas.
            JSONArray data = ws("my_users", "user_id", id(me), "accesstoken", me.getString("accesstoken"),
                    "requestfor", requestFor).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                ids.add(data.getJSONObject(i).getString("user_id"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    static void sortBy(ProspectListActivity list, int option, Function<Prospects, String> key) {
        click(list, R.id.imgTopbarSorting);
        list.popupWindow.getContentView().findViewById(option).performClick();
        List<Prospects> rows = rows(list);
        List<Prospects> sorted = new ArrayList<>(rows);
        // Rows are compared as case-insensitive strings. For the ages (20 to 36) and heights (150
        // to 189) made here, every value has the same number of digits, so string order matches
        // numeric order.
        sorted.sort(Comparator.comparing(key, String.CASE_INSENSITIVE_ORDER));
        assertEquals(sorted, rows);
    }

    @Test
    public void pageSortLikeBlockAndViewPhotos() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Since 7 and 12 share no factor, (i * 7) % 12 gives each letter A to L once in
            // shuffled order. For i = 1 that is LenaH, aged 25, 161 tall.
            member(newEmail("lon"), "Lena" + (char) ('A' + (i * 7) % 12), "Female", born(20 + (i * 5) % 17),
                    "country_id", "3", "state_id", "6", "city_id", "12", "height", String.valueOf(150 + (i * 11) % 40));
        }
        String email = newEmail("tom");
        JSONObject me = member(email, "Tom", "Male", born(30), "height", "180");
        MainActivity main = logIn(email, "secret1", MainActivity.class);
        ProspectListActivity list = search(openSearch(main), "United Kingdom", "England", "London");

        int count = list.getIntent().getIntExtra("count", 0);
        // At least the 12 users made here; the first page shows only 10 of them.
        assertTrue(count >= 12);
        assertEquals(10, rows(list).size());
        assertEquals(count, all(list).size());

        sortBy(list, R.id.txtSortDisplayName, p -> p.strDisplayName);
        sortBy(list, R.id.txtSortAge, p -> p.strAge);
        sortBy(list, R.id.txtSortHeight, p -> p.strHeight);

        // Taken after the height sort, so positions 0, 1 and 2 are the three shortest.
        Prospects liked = rows(list).get(0), notLiked = rows(list).get(1), blocked = rows(list).get(2);
        tap(list, 0, R.id.imgJalbedor);
        tap(list, 1, R.id.imgJalbeDorNot);
        waitFor("like and not-like stored", () -> myUsers(me, "1").contains(liked.strUserId)
                && myUsers(me, "0").contains(notLiked.strUserId));

        // The first block is declined, and the like button stays enabled. The second is accepted.
        // The assertion only checks the declined pass.
        for (boolean ok : new boolean[]{false, true}) {
            tap(list, 2, R.id.imgIconBlock);
            confirm("Are you sure you want to block " + blocked.strDisplayName + "?", ok);
            assertTrue(ok || row(list, 2).findViewById(R.id.imgJalbedor).isEnabled());
        }
        waitFor("block stored", () -> myUsers(me, "2").contains(blocked.strUserId));
        View blockedRow = row(list, 2);
        assertTrue(blockedRow.findViewById(R.id.imgIconBlock).isSelected());
        // A blocked row shows the block icon selected and disables like and not-like.
        assertFalse(blockedRow.findViewById(R.id.imgJalbedor).isEnabled() || blockedRow.findViewById(R.id.imgJalbeDorNot).isEnabled());
        tap(list, 2, R.id.imgIconBlock);
        confirm("Are you sure you want to unblock " + blocked.strDisplayName + "?", true);
        waitFor("unblock stored", () -> !myUsers(me, "2").contains(blocked.strUserId));
        assertTrue(row(list, 2).findViewById(R.id.imgJalbedor).isEnabled());

        tap(list, 0, R.id.imgProfile);
        ViewPager photos = ShadowDialog.getLatestDialog().findViewById(R.id.profileImagePager);
        // One pager page for each of the liked user's images.
        assertEquals(liked.strImagesArray.size(), photos.getAdapter().getCount());
        waitFor("the photo loaded", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(
                liked.strImagesArray.get(0).imageName, ImageLoader.getInstance().getMemoryCache()).isEmpty());
    }

    @Test
    public void aNewSearchShowsItsOwnResultsAfterAProfileVisit() throws Exception {
        // Lara is in city 12 (London) and Mia in city 13 (Manchester), both in the same country
        // and state.
        member(newEmail("lon"), "Lara", "Female", born(28), "country_id", "3", "state_id", "6", "city_id", "12");
        JSONObject manchester = member(newEmail("man"), "Mia", "Female", born(28), "country_id", "3", "state_id", "6",
                "city_id", "13");
        String email = newEmail("ian");
        member(email, "Ian", "Male", born(30));
        SearchActivity search = openSearch(logIn(email, "secret1", MainActivity.class));
        where(search, "United Kingdom", "England", "London");
        click(search, R.id.txtSearchNow1);
        // Android hands a started screen copies of its extras (they are parceled); Robolectric
        // hands on the same objects, so the list is copied here as the system would.
        Parcel parcel = Parcel.obtain();
        startedIntent(search).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Without the app's class loader, the copied extras could not rebuild the Prospects
        // objects they hold.
        copy.setExtrasClassLoader(ProspectListActivity.class.getClassLoader());
        ProspectListActivity london = Robolectric.buildActivity(ProspectListActivity.class, copy).setup().get();
        ((ListView) london.findViewById(R.id.lvProspectList)).performItemClick(row(london, 0), 0, 0);
        ProspectProfileActivity profile = next(london, ProspectProfileActivity.class);
        // A like from the profile opened out of the London list.
        click(profile, R.id.imgJalbedor);

        // The same search screen is changed to Manchester. The new list must contain Mia and only
        // Manchester rows, so nothing carries over from the London list.
        pick(search, R.id.txtCity, "Manchester");
        click(search, R.id.txtSearchNow1);
        List<Prospects> rows = rows(next(search, ProspectListActivity.class));
        assertTrue(rows.stream().anyMatch(p -> p.strUserId.equals(id(manchester))));
        assertTrue(rows.stream().allMatch(p -> p.strCity.equals("Manchester")));
    }

    @Test
    public void aFailedOrEmptyPageEndsTheLoading() throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // Eleven users in city 14 (Edinburgh), so the results run past one page of 10.
            mine.add(member(newEmail("edi"), "Elsa" + i, "Female", born(26), "country_id", "3", "state_id", "7",
                    "city_id", "14"));
        }
        String email = newEmail("finn");
        member(email, "Finn", "Male", born(30));
        SearchActivity search = openSearch(logIn(email, "secret1", MainActivity.class));
        ProspectListActivity list = search(search, "United Kingdom", "Scotland", "Edinburgh");
        PagingListView view = list.findViewById(R.id.lvProspectList);
        ProxySelector direct = ProxySelector.getDefault();
        // The network fails while page 2 is asked for: connections go to a closed port.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            // Row 9 is the first page's last row, so selecting it asks for page 2 while
            // connections fail.
            view.setSelection(9);
            assertEquals("Something Went Wrong,Please try Again Later", dialogMessage());
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The failure removes the loading footer instead of leaving it shown.
        assertEquals(0, view.getFooterViewsCount());

        // Again; the users made here are the newest, so the last page holds only them. They delete
        // their accounts before it is asked for, and it comes back empty.
        click(search, R.id.txtSearchNow1);
        ProspectListActivity again = next(search, ProspectListActivity.class);
        PagingListView view2 = again.findViewById(R.id.lvProspectList);
        // held is the number of rows before the last page. For a count of 11, held is 10 and page
        // 2 holds 1 row; for 23, held is 20 and page 3 holds 3.
        int count = again.getIntent().getIntExtra("count", 0), held = (count - 1) / 10 * 10;
        while (rows(again).size() < held) {
            int shown = rows(again).size();
            view2.setSelection(shown - 1);
            waitFor("the next page", () -> rows(again).size() > shown);
        }
        // The newest users made here, count - held of them, fill the last page; with a count of 11
        // only the final one is deleted.
        for (JSONObject gone : mine.subList(11 - (count - held), 11)) {
            ws("delete_user", "user_id", id(gone), "accesstoken", gone.getString("accesstoken"));
        }
        view2.setSelection(held - 1);
        // The last page's index is held / 10 + 1, for example 2 when held is 10.
        waitFor("the last page asked for", () -> String.valueOf(held / 10 + 1).equals(again.data.getString("page_index")));
        waitFor("the loading to end", () -> view2.getFooterViewsCount() == 0);
        // The empty page adds nothing, and the footer is gone.
        assertEquals(held, rows(again).size());
    }
}
