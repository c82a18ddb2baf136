/*
 * Drives the school-finding flows through real screens: city lookup, the school list with its
 * sorts and search, school detail and map, taking a coupon, binding name and ID, rating a school
 * and listing vouchers. Private helpers navigate as a user would, from Tab through the home and
 * choice screens into SchoolsGroupActivity and its list or map tab. They then read row texts by
 * building views from the list adapters. Some tests post requests straight to the test server,
 * either to set up state such as a coupon or to compute expected values. State carries between
 * steps through shared preferences, the server's user records and the static Constants school
 * data.
 */
package com.mivabex.carstudent.jobs;

import static com.mivabex.carstudent.TestSupport.loginNewUser;
import static com.mivabex.carstudent.TestSupport.next;
import static com.mivabex.carstudent.TestSupport.tabScreen;
import static com.mivabex.carstudent.TestSupport.post;
import static com.mivabex.carstudent.TestSupport.server;
import static com.mivabex.carstudent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.Tab;
import com.mivabex.carstudent.activitys.ChoiceActivity;
import com.mivabex.carstudent.activitys.ChoiceCoachActivity;
import com.mivabex.carstudent.activitys.DiscountCodeActivity;
import com.mivabex.carstudent.activitys.MainActivity;
import com.mivabex.carstudent.activitys.SchoolAllEvaluateActivity;
import com.mivabex.carstudent.activitys.SchoolDetailActivity;
import com.mivabex.carstudent.activitys.SchoolListActivity;
import com.mivabex.carstudent.activitys.SchoolMapActivity;
import com.mivabex.carstudent.activitys.SchoolsGroupActivity;
import com.mivabex.carstudent.constants.Constants;
import com.mivabex.carstudent.net.NetConfig;
import com.mivabex.carstudent.ui.MyDialog;
import com.mivabex.carstudent.util.Util_sharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest {

	/**
	 * The same value is typed in when binding and is expected back as the discount code on the
	 * code and voucher screens.
	 */
	private static final String ID_CARD = "11010519491231002X";
	/**
	 * Used to read and write the preferences the screens use and to reach the location service.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		// Touches the server before each test so that it exists before any screen is built. The
		// return value is not needed.
		server();
	}

	// ---- getting there as the program does ----

	private String pref(String key) {
		// Each key read here holds a String. The "" default makes an absent key compare equal to
		// "".
		return (String) Util_sharedPreferences.getParam(app, key, "");
	}

	/** Home tab, 报名, and the city lookup done. */
	private ChoiceActivity choice() {
		MainActivity home = tabScreen(Robolectric.buildActivity(Tab.class).setup().get());
		home.findViewById(R.id.btn_enrol).performClick();
		ChoiceActivity choice = next(home);
		// contains tests presence, not value, so an empty id written for an unknown city still
		// ends the wait.
		waitFor(() -> app.getSharedPreferences("share_data", Context.MODE_PRIVATE).contains("cur_city_id"));
		return choice;
	}

	private SchoolsGroupActivity group() {
		ChoiceActivity choice = choice();
		choice.findViewById(R.id.btn_choice_school).performClick();
		return next(choice);
	}

	private static ListView schoolRows(Activity list) {
		return (ListView) list.findViewById(R.id.lv_school_info);
	}

	private SchoolListActivity loadedList(SchoolsGroupActivity group) {
		SchoolListActivity list = tabScreen(group);
		// A null adapter means no list has been set yet.
		waitFor(() -> schoolRows(list).getAdapter() != null);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds each row with no recycled view, so values come from the adapter's data even for rows
	 * that are not laid out.
	 */
	private static List<String> column(ListView lv, int id) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			values.add(text(lv.getAdapter().getView(i, null, lv), id));
		}
		return values;
	}

	private static void tapRow(ListView lv, int position) {
		// Passes position as the item id as well and hands the list's click listener a freshly
		// built row.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Picks an entry of a sort menu and waits for the list the server sends back. */
	private static void sortBy(SchoolListActivity list, int menuButton, int menu, int position) {
		// A sort reply is expected to install a new adapter, so the wait compares identity with
		// the adapter taken before the click.
		Adapter before = schoolRows(list).getAdapter();
		list.findViewById(menuButton).performClick();
		tapRow((ListView) list.findViewById(menu), position);
		waitFor(() -> schoolRows(list).getAdapter() != before);
	}

	private static List<Double> numbers(List<String> texts) {
		List<Double> values = new ArrayList<>();
		for (String s : texts) {
			// Keeps only digits and dots, then drops a trailing dot, before parsing. For example,
			// "¥4980.0" becomes 4980.0 and "距您1.1km" becomes 1.1. A text with no digits makes
			// Double.valueOf throw.
			values.add(Double.valueOf(s.replaceAll("[^0-9.]", "").replaceAll("\\.$", "")));
		}
		return values;
	}

	private static void assertOrdered(List<Double> values, boolean ascending) {
		for (int i = 1; i < values.size(); i++) {
			double a = values.get(i - 1);
			double b = values.get(i);
			// Equal neighbours pass in either direction, and the whole list is the failure
			// message. Lists of zero or one element always pass.
			assertTrue(values.toString(), ascending ? a <= b : a >= b);
		}
	}

	/** Searches the city's list by name, taps the one row found and waits for its detail. */
	private SchoolDetailActivity detailOf(String name) {
		SchoolListActivity list = loadedList(group());
		((EditText) list.findViewById(R.id.et_seach_name)).setText(name);
		list.findViewById(R.id.btn_seach_stu).performClick();
		// Exactly one row shows that the search result has replaced the full list. A name matching
		// several schools would keep the wait from ending.
		waitFor(() -> schoolRows(list).getAdapter().getCount() == 1);
		assertEquals(Arrays.asList(name), column(schoolRows(list), R.id.tv_school_name));
		tapRow(schoolRows(list), 0);
		SchoolDetailActivity detail = next(list);
		// The tag starting with the name is taken as the sign that the detail data has arrived.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_school_tag).startsWith(name));
		return detail;
	}

	/** Fills the name/ID screen and taps 绑定. */
	private static void bindWith(Activity bind, String name, String id) {
		((EditText) bind.findViewById(R.id.et_name)).setText(name);
		((EditText) bind.findViewById(R.id.et_id_card)).setText(id);
		bind.findViewById(R.id.btn_bind).performClick();
	}

	private static JSONObject takeCoupon(String userId, String drivingId) throws Exception {
		// Takes a coupon without any screen, with a fixed name and the fixed ID, and returns the
		// server's JSON reply.
		return post(NetConfig.RequestType.CRATE_COUPON, new JSONObject().put("userId", userId)
				.put("drivingId", drivingId).put("cnName", "张三").put("identification", ID_CARD));
	}

	private static JSONArray reviews(String drivingId) throws Exception {
		// Asks with an empty userId and returns the reply's data array. Tests use its length as
		// the expected review count.
		return post(NetConfig.RequestType.GET_EVALUATES, new JSONObject().put("userId", "").put("drivingId", drivingId))
				.getJSONArray("data");
	}

	private static List<String> texts(View view) {
		List<String> all = new ArrayList<>();
		// Depth-first walk collecting every TextView's text, including Buttons and EditTexts since
		// they extend TextView. Tests can then check shown strings wherever they sit.
		if (view instanceof TextView) {
			all.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all;
	}

	private static Adapter reviewRows(SchoolAllEvaluateActivity reviews) {
		ListView lv = (ListView) reviews.findViewById(R.id.lv_school_all_evaluate);
		// The list counts as filled once its adapter is a HeaderViewListAdapter. Unwrapping it
		// means header and footer rows are not counted.
		waitFor(() -> lv.getAdapter() instanceof HeaderViewListAdapter);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static BaiduMap map(SchoolMapActivity screen) {
		return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
	}

	/** The account tab's screen for one of its rows. */
	private static Activity fromAccountTab(int row) {
		Tab tab = Robolectric.buildActivity(Tab.class).setup().get();
		// Clicking right_layout makes tabScreen return the account screen, whose rows open the
		// screens under test.
		tab.findViewById(R.id.right_layout).performClick();
		Activity account = tabScreen(tab);
		account.findViewById(row).performClick();
		return next(account);
	}

	/** Gives the device a location fix there, which the home's location client reports. */
	private void locateAt(double latitude, double longitude) {
		// Stored as the GPS provider's last known location. It must be set before the list is
		// loaded so the distances and the nearest sort use it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private String mobile() {
		return pref("account_name");
	}

	private static String startedClass(Activity activity) {
		// Consumes the next started intent, so tests wait with peekNextStartedActivity first. A
		// call with no started activity throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	// ---- the jobs ----

	@Test
	public void homeLooksUpTheCityAndListsItsSchools() {
		SchoolListActivity list = loadedList(group());
		// The id comes from the lookup done on the way to the list, not from the test.
		assertEquals("310100", pref("cur_city_id"));

		ListView rows = schoolRows(list);
		List<String> names = column(rows, R.id.tv_school_name);
		assertEquals(4, names.size());
		assertTrue(names.containsAll(Arrays.asList("东方驾校", "安顺驾校", "浦江驾校", "申城驾校")));
		View east = rows.getAdapter().getView(names.indexOf("东方驾校"), null, rows);
		// Row texts come from the server's data for that school, with the price shown as a number
		// with one decimal.
		assertEquals("¥4980.0", text(east, R.id.tv_school_pice));
		assertEquals("优惠卷:200元", text(east, R.id.tv_compon_pice));
		assertTrue(text(east, R.id.tv_school_comment_count).startsWith("评论:"));
		// Distance depends on the device location, so only its format is checked.
		assertTrue(text(east, R.id.tv_school_away).matches("距您[0-9.]+km"));
	}

	@Test
	public void bindCoachAsksForASchoolFirstThenOpensCoachChoice() throws Exception {
		String userId = loginNewUser();
		ChoiceActivity choice = choice();
		choice.findViewById(R.id.btn_bind_coach).performClick();
		// A logged-in user without a coupon gets a MyDialog gate instead of coach choice, and
		// cancelling it starts no screen.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		Dialog gate = ShadowDialog.getLatestDialog();
		assertEquals("请先领券，并去驾校验券报名", text(gate.getWindow().getDecorView(), R.id.showstate));
		gate.findViewById(R.id.dialog_button_cancel).performClick();
		waitFor(() -> !gate.isShowing());
		assertNull(shadowOf(choice).getNextStartedActivity());

		// Once the coupon exists on the server, the same button opens ChoiceCoachActivity.
		takeCoupon(userId, "d1001");
		choice.findViewById(R.id.btn_bind_coach).performClick();
		waitFor(() -> shadowOf(choice).peekNextStartedActivity() != null);
		assertEquals(ChoiceCoachActivity.class.getName(), startedClass(choice));
	}

	@Test
	public void groupButtonsSwitchBetweenListAndMap() {
		SchoolsGroupActivity group = group();
		Button list = (Button) group.findViewById(R.id.btn_school_list);
		Button map = (Button) group.findViewById(R.id.btn_school_map);
		int white = group.getResources().getColor(R.color.contact_white);
		int normal = group.getResources().getColor(R.color.tab_nor);
		assertEquals("tag_list", group.getTabHost().getCurrentTabTag());

		map.performClick();
		assertEquals("tag_map", group.getTabHost().getCurrentTabTag());
		assertEquals(white, map.getCurrentTextColor());
		assertEquals(normal, list.getCurrentTextColor());
		// The selected button's background must be created from btn_green_bg, read through the
		// drawable's shadow.
		assertEquals(R.drawable.btn_green_bg, shadowOf(map.getBackground()).getCreatedFromResId());

		list.performClick();
		assertEquals("tag_list", group.getTabHost().getCurrentTabTag());
		assertEquals(white, list.getCurrentTextColor());
		assertEquals(normal, map.getCurrentTextColor());
		assertEquals(R.drawable.btn_green_bg, shadowOf(list.getBackground()).getCreatedFromResId());
	}

	@Test
	public void sortsByPriceBothWaysPopularityRatingAndDistance() throws Exception {
		locateAt(31.25, 121.41);
		SchoolListActivity list = loadedList(group());
		ListView rows = schoolRows(list);

		// By the assertions, entry 1 of the all menu sorts price ascending and entry 0 descending.
		// In the area menu, 2 is popularity, 3 is rating and 1 is nearest.
		sortBy(list, R.id.rl_seach_by_all, R.id.seach_all_list, 1);
		assertEquals("价格由低到高", text(list.getWindow().getDecorView(), R.id.tv_all_name));
		assertOrdered(numbers(column(rows, R.id.tv_school_pice)), true);
		sortBy(list, R.id.rl_seach_by_all, R.id.seach_all_list, 0);
		assertOrdered(numbers(column(rows, R.id.tv_school_pice)), false);

		sortBy(list, R.id.rl_seach_by_area, R.id.seach_area_list, 2);
		// The expected popularity order is fetched from the server with toDate "desc" and compared
		// name by name, rather than being fixed in the test.
		JSONArray popular = post(NetConfig.RequestType.GET_DRIVINGS,
				new JSONObject().put("c_id", "310100").put("toDate", "desc")).getJSONObject("data").getJSONArray("listDriving");
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < popular.length(); i++) {
			expected.add(popular.getJSONObject(i).getString("driving_name"));
		}
		assertEquals(expected, column(rows, R.id.tv_school_name));

		sortBy(list, R.id.rl_seach_by_area, R.id.seach_area_list, 3);
		assertEquals("评分最高", text(list.getWindow().getDecorView(), R.id.tv_area_name));
		assertOrdered(numbers(column(rows, R.id.tv_school_start)), false);

		// Nearest is checked without sortBy and with no wait, so this entry must reorder the
		// current list at once, right after the tap.
		list.findViewById(R.id.rl_seach_by_area).performClick();
		tapRow((ListView) list.findViewById(R.id.seach_area_list), 1);
		assertEquals("申城驾校", column(rows, R.id.tv_school_name).get(0));
		// From the fix at 31.25, 121.41 the closest school must be 1.1 km away, and distances rise
		// from there.
		assertEquals("距您1.1km", column(rows, R.id.tv_school_away).get(0));
		assertOrdered(numbers(column(rows, R.id.tv_school_away)), true);
	}

	@Test
	public void searchOpensTheFoundSchoolAndItsMapLeadsBack() {
		SchoolDetailActivity detail = detailOf("浦江驾校");
		// Opening the detail must point Constants.Cur_school_pos at the searched school's entry,
		// d1003.
		assertEquals("d1003", Constants.schoolDatas.get(Constants.Cur_school_pos).getSchoolID());

		detail.findViewById(R.id.ll_to_map).performClick();
		SchoolMapActivity map = next(detail);
		// The detail's map shows only that school, and its info window is a Button whose click
		// starts a screen with DRIVING_ID.
		assertEquals(1, map(map).getMarkers().size());
		assertEquals("浦江驾校", map(map).getMarkers().get(0).getTitle());
		Button window = (Button) map(map).getInfoWindow().getView();
		assertEquals("浦江驾校", window.getText().toString());
		window.performClick();
		assertEquals("d1003", shadowOf(map).getNextStartedActivity().getStringExtra("DRIVING_ID"));
	}

	@Test
	public void mapMarksEverySchoolAndAMarkerOpensItsDetailWhoseMapShowsIt() {
		SchoolsGroupActivity group = group();
		ListView rows = schoolRows(loadedList(group));
		// Taps whichever of the first two rows is not 安顺驾校. A later screen showing that school
		// then comes from the marker click, not from the list choice.
		tapRow(rows, column(rows, R.id.tv_school_name).get(0).equals("安顺驾校") ? 1 : 0);
		group.findViewById(R.id.btn_school_map).performClick();
		// After switching, tabScreen returns the map tab's screen, which marks all four schools.
		SchoolMapActivity map = tabScreen(group);

		List<Marker> markers = map(map).getMarkers();
		assertEquals(4, markers.size());
		Marker anshun = null;
		for (Marker m : markers) {
			if (m.getTitle().equals("安顺驾校")) {
				anshun = m;
			}
		}
		map(map).performMarkerClick(anshun);
		Button window = (Button) map(map).getInfoWindow().getView();
		assertEquals("安顺驾校", window.getText().toString());
		window.performClick();
		SchoolDetailActivity detail = next(map);
		// The marker's window must start the detail for that school's id, d1002.
		assertEquals("d1002", detail.getIntent().getStringExtra("DRIVING_ID"));
		detail.findViewById(R.id.ll_to_map).performClick();
		SchoolMapActivity single = next(detail);
		assertEquals("安顺驾校", map(single).getMarkers().get(0).getTitle());
	}

	@Test
	public void detailShowsEverySectionReviewsAndCalls() throws Exception {
		SchoolDetailActivity detail = detailOf("东方驾校");
		List<String> shown = texts(detail.getWindow().getDecorView());
		// Strings are checked anywhere in the view tree, so only the content matters, not which
		// view holds it.
		assertTrue(shown.containsAll(Arrays.asList("报名优惠", "凭本平台优惠券报名立减200元", "C1手动挡", "4980元",
				"周末班", "周六、周日 08:00-18:00", "科目一", "理论学习，约10天", "1号线", "地铁站-驾校 每小时一班",
				"上海市徐汇区漕宝路100号", "下一步，领取200元优惠券")));
		// The count comes from the server, not a fixed number.
		int count = reviews("d1001").length();
		assertEquals(count + "人评论", text(detail.getWindow().getDecorView(), R.id.tv_commont_count));

		detail.findViewById(R.id.btn_school_tel).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// The call button must start ACTION_CALL with the school's number as a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-60000001", call.getDataString());

		detail.findViewById(R.id.rl_school_all_evaluate).performClick();
		SchoolAllEvaluateActivity all = next(detail);
		// reviewRows excludes header and footer rows, so the count equals the server's reviews.
		assertEquals(count, reviewRows(all).getCount());
	}

	@Test
	public void couponWithStoredNameAndIdShowsTheDiscountCode() throws Exception {
		loginNewUser();
		// With name and ID already stored, the coupon button goes straight to the code screen with
		// no binding step.
		Util_sharedPreferences.setParam(app, "cn_name", "张三");
		Util_sharedPreferences.setParam(app, "identification", ID_CARD);
		SchoolDetailActivity detail = detailOf("安顺驾校");
		detail.findViewById(R.id.btn_create_dis).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);

		Activity code = next(detail);
		View screen = code.getWindow().getDecorView();
		assertEquals("生成优惠卷成功！", text(screen, R.id.tv_discount_state));
		// This school's coupon is 300, unlike the 200 shown for d1001 elsewhere.
		assertEquals("300元", text(screen, R.id.tv_discount_value));
		assertEquals("优惠码:" + ID_CARD, text(screen, R.id.tv_discount_code));
		// mobile() reads the account_name stored at login. The server must now tie the user to
		// this school.
		assertEquals("d1002", server().user(mobile()).optString("drivingId"));
	}

	@Test
	public void couponWithoutNameAndIdBindsThemFirst() throws Exception {
		loginNewUser();
		SchoolDetailActivity detail = detailOf("东方驾校");
		detail.findViewById(R.id.btn_create_dis).performClick();
		// Without a stored name and ID, the coupon button opens binding. Binding must save them on
		// the server and in preferences, then lead to the code screen.
		Activity bind = next(detail);
		bindWith(bind, "张三", ID_CARD);
		waitFor(() -> bind.isFinishing());

		Activity code = next(bind);
		assertEquals("生成优惠卷成功！", text(code.getWindow().getDecorView(), R.id.tv_discount_state));
		assertEquals("优惠码:" + ID_CARD, text(code.getWindow().getDecorView(), R.id.tv_discount_code));
		JSONObject user = server().user(mobile());
		assertEquals("d1001", user.optString("drivingId"));
		assertEquals("张三", user.optString("cn_name"));
		assertEquals(ID_CARD, user.optString("identification"));
		assertEquals("张三", pref("cn_name"));
	}

	@Test
	public void mySchoolRatingIsStoredAndShownInTheSchoolsReviews() throws Exception {
		// A coupon for d1004 makes it the user's school, which My School then shows.
		takeCoupon(loginNewUser(), "d1004");
		Activity mySchool = fromAccountTab(R.id.rl_account_school);
		waitFor(() -> text(mySchool.getWindow().getDecorView(), R.id.tv_school_name).equals("申城驾校"));
		assertEquals("上海市普陀区真北路400号", text(mySchool.getWindow().getDecorView(), R.id.tv_school_address));

		mySchool.findViewById(R.id.btn_school_evaluate).performClick();
		Activity rate = next(mySchool);
		waitFor(() -> text(rate.getWindow().getDecorView(), R.id.tv_school_name).equals("申城驾校"));
		((RatingBar) rate.findViewById(R.id.rb_total)).setRating(4);
		((EditText) rate.findViewById(R.id.et_eva_school)).setText("练车安排合理");
		rate.findViewById(R.id.btn_submit_evaluate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick(); // labelled 确定
		waitFor(() -> rate.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// Builds the reviews screen directly from a driving_id extra, lower case unlike
		// DRIVING_ID, to read back the review just sent.
		Intent intent = new Intent(app, SchoolAllEvaluateActivity.class).putExtra("driving_id", "d1004");
		SchoolAllEvaluateActivity all = Robolectric.buildActivity(SchoolAllEvaluateActivity.class, intent).setup().get();
		ListView lv = (ListView) all.findViewById(R.id.lv_school_all_evaluate);
		// The new review must be row 0, with setRating(4) shown as "4".
		View first = reviewRows(all).getView(0, null, lv);
		assertEquals("练车安排合理", text(first, R.id.tv_evaluate_context));
		assertEquals("4", text(first, R.id.tv_evaluate_scole));
	}

	@Test
	public void vouchersListTheUsersCouponWithStateAndExpiry() throws Exception {
		takeCoupon(loginNewUser(), "d1001");
		Activity vouchers = fromAccountTab(R.id.rl_account_vouchers);
		ListView lv = (ListView) vouchers.findViewById(R.id.lv_my_coach);
		waitFor(() -> lv.getAdapter() != null);

		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		// The expected expiry is 90 days from today, formatted as the row shows it.
		Calendar until = Calendar.getInstance();
		until.add(Calendar.DAY_OF_MONTH, 90);
		assertEquals("未使用", text(row, R.id.tv_voucher_state));
		assertEquals("200", text(row, R.id.tv_voucher_value));
		assertEquals("东方驾校", text(row, R.id.tv_voucher_school));
		assertEquals("有效期至：" + new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(until.getTime()),
				text(row, R.id.tv_voucher_close_dete));
		assertEquals("优惠码：" + ID_CARD, text(row, R.id.tv_voucher_code));
	}

	// ---- rules and error paths ----

	@Test
	public void anUnknownCityGivesTheNoSchoolHint() {
		// An unknown city name must make the lookup store an empty id. The list then shows the
		// hint, hides the search bar and sets no adapter, which is why loadedList is not used.
		Util_sharedPreferences.setParam(app, "cur_city_name", "北京市");
		SchoolListActivity list = tabScreen(group());
		assertEquals("", pref("cur_city_id"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_school_tag).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.ll_seach_bar).getVisibility());
		assertNull(schoolRows(list).getAdapter());
	}

	@Test
	public void aSchoolWithoutCoordinatesIsListed() {
		// This city's single school has no coordinates and must still be listed, with the latest
		// dialog closed.
		Util_sharedPreferences.setParam(app, "cur_city_name", "苏州市");
		SchoolListActivity list = loadedList(group());
		assertEquals("320500", pref("cur_city_id"));
		assertEquals(Arrays.asList("姑苏驾校"), column(schoolRows(list), R.id.tv_school_name));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void nearestAfterASearchSortsTheListShown() {
		locateAt(31.25, 121.41);
		SchoolListActivity list = loadedList(group());
		Adapter all = schoolRows(list).getAdapter();
		((EditText) list.findViewById(R.id.et_seach_name)).setText("驾校");
		list.findViewById(R.id.btn_seach_stu).performClick();
		waitFor(() -> schoolRows(list).getAdapter() != all);

		list.findViewById(R.id.rl_seach_by_area).performClick();
		tapRow((ListView) list.findViewById(R.id.seach_area_list), 1);
		assertEquals("申城驾校", column(schoolRows(list), R.id.tv_school_name).get(0));
		assertOrdered(numbers(column(schoolRows(list), R.id.tv_school_away)), true);
	}

	@Test
	public void ratingScreenTakesALevelListShorterThanFive() throws Exception {
		takeCoupon(loginNewUser(), "d1002");
		// levels() is the server's live list. Removing its last entry gives the rating screen a
		// shorter list, and finally puts it back for later tests.
		List<JSONObject> levels = server().levels();
		JSONObject top = levels.remove(levels.size() - 1);
		try {
			Activity mySchool = fromAccountTab(R.id.rl_account_school);
			waitFor(() -> text(mySchool.getWindow().getDecorView(), R.id.tv_school_name).equals("安顺驾校"));
			mySchool.findViewById(R.id.btn_school_evaluate).performClick();
			Activity rate = next(mySchool);
			waitFor(() -> text(rate.getWindow().getDecorView(), R.id.tv_school_name).equals("安顺驾校"));
			// With the shorter list the rating screen still loads the school and its price.
			assertEquals("¥ 5280", text(rate.getWindow().getDecorView(), R.id.tv_school_pice));
		} finally {
			levels.add(top);
		}
	}

	@Test
	public void idBindingValidatesAndASecondCouponIsRefused() throws Exception {
		loginNewUser();
		SchoolDetailActivity detail = detailOf("申城驾校");
		detail.findViewById(R.id.btn_create_dis).performClick();
		Activity bind = next(detail);
		// Each case is name, ID and expected toast. No invalid case may reach the server, which is
		// checked by drivingId still being empty.
		String[][] cases = {{"", ID_CARD, "姓名不能为空"}, {"张三", "", "身份证号码不能为空"},
				{"Tom", ID_CARD, "请输入正确姓名"}, {"张三", "110105194912310021", "请输入正确的身份证号码"}};
		for (String[] c : cases) {
			bindWith(bind, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("", server().user(mobile()).optString("drivingId"));

		// A valid pair finishes the bind screen and starts DiscountCodeActivity.
		bindWith(bind, "张三", ID_CARD);
		waitFor(() -> bind.isFinishing());
		assertEquals(DiscountCodeActivity.class.getName(), startedClass(bind));

		// A second coupon for another school is refused by toast and on the code screen, and the
		// server keeps d1004.
		SchoolDetailActivity other = detailOf("东方驾校");
		other.findViewById(R.id.btn_create_dis).performClick();
		waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
		assertEquals("您已领取过优惠券，每人只能领取一张", ShadowToast.getTextOfLatestToast());
		assertEquals("您已领取过优惠券，每人只能领取一张",
				text(next(other).getWindow().getDecorView(), R.id.tv_discount_state));
		assertEquals("d1004", server().user(mobile()).optString("drivingId"));
	}

	@Test
	public void withoutASchoolMySchoolRefusesRating() throws Exception {
		loginNewUser();
		Activity mySchool = fromAccountTab(R.id.rl_account_school);
		// "--" is what My School shows when the user has no school. The rating button then only
		// toasts and starts nothing.
		waitFor(() -> text(mySchool.getWindow().getDecorView(), R.id.tv_school_name).equals("--"));
		mySchool.findViewById(R.id.btn_school_evaluate).performClick();
		assertEquals("您还未绑定驾校", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mySchool).getNextStartedActivity());
	}
}
