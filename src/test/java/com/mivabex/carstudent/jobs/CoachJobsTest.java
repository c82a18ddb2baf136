/*
 * Runs the student app's coach flows under Robolectric: picking a subject and a coach, filtering,
 * sorting and searching the coach list, the coach detail and its reviews, binding a coach, booking
 * periods, the lessons tab, and the my-coaches screen with rating. Each test first sets up server
 * state through the post() requests wrapped by enrolledUser, trainer, bind, book and rate. It then
 * builds the activities, taps their views and uses waitFor until the asynchronous replies show.
 * Expected rows are read from the server's own answers, such as COACH_LIST for the same query,
 * rather than fixed in the test. The helpers at the end read adapters, laid-out rows, dialogs and
 * toasts, and idle the main looper before any row lookup or click.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.Tab;
import com.mivabex.carstudent.activitys.AccountActivity;
import com.mivabex.carstudent.activitys.AppointmentCar;
import com.mivabex.carstudent.activitys.BindIDCard2Activity;
import com.mivabex.carstudent.activitys.ChoiceActivity;
import com.mivabex.carstudent.activitys.ChoiceCoachActivity;
import com.mivabex.carstudent.activitys.Coach2AppintmentActivity;
import com.mivabex.carstudent.activitys.CoachAllEvaluateActivity;
import com.mivabex.carstudent.activitys.CoachDetailActivity;
import com.mivabex.carstudent.activitys.CoachListActivity;
import com.mivabex.carstudent.activitys.EvaluateCoachActivity;
import com.mivabex.carstudent.activitys.LessonActivity;
import com.mivabex.carstudent.activitys.LoginActivity;
import com.mivabex.carstudent.activitys.MainActivity;
import com.mivabex.carstudent.activitys.MyCoachActivity;
import com.mivabex.carstudent.activitys.OpenSubjectActivity;
import com.mivabex.carstudent.db.ClassInfo;
import com.mivabex.carstudent.db.CoachInfo;
import com.mivabex.carstudent.db.Evaluate4SchoolItem;
import com.mivabex.carstudent.db.LessonItem;
import com.mivabex.carstudent.db.MyCoachItem;
import com.mivabex.carstudent.net.NetConfig.RequestType;
import com.mivabex.carstudent.ui.DragListView;
import com.mivabex.carstudent.util.Util_sharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The test server returned by server() is shared by every test, so a test that changes its data,
 * such as the level list, must put it back.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachJobsTest {

	/**
	 * The bind screen accepts this identification number, while the very similar
	 * 110105194912310021 is refused with a toast.
	 */
	private static final String ID_NUMBER = "11010519491231002X";

	// ---- choose coach, coach list ----

	@Test
	public void choosesASubjectAndOpensItsCoachesOrLoginWhenLoggedOut() throws Exception {
		// No user is logged in yet, so tapping the first subject must open LoginActivity instead
		// of a coach list.
		ChoiceCoachActivity loggedOut = Robolectric.buildActivity(ChoiceCoachActivity.class).setup().get();
		subjectButton(loggedOut, 0).performClick();
		assertEquals(LoginActivity.class.getName(), opened(loggedOut));

		// The bind-coach button starts its screen only after a reply. peekNextStartedActivity
		// leaves the intent in place so that next() can still take it.
		enrolledUser();
		ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
		choice.findViewById(R.id.btn_bind_coach).performClick();
		waitFor(() -> shadowOf(choice).peekNextStartedActivity() != null);
		ChoiceCoachActivity subjects = next(choice);
		assertEquals("科目二", subjectButton(subjects, 0).getText().toString());
		assertEquals("科目三", subjectButton(subjects, 1).getText().toString());
		subjectButton(subjects, 1).performClick();
		CoachListActivity list = next(subjects);
		// The expected ids and their order come from the server's own COACH_LIST answer for
		// subject k3, so the check holds whatever coaches the server holds.
		List<String> k3 = coachIds(new JSONObject().put("subjectId", "k3"));
		waitFor(() -> shownIds(list).equals(k3));
	}

	@Test
	public void coachListFiltersAndSortsThenOpensTheCoachTappedAfterASearch() throws Exception {
		// A plain login with no coupon is enough to load and browse the coach list.
		loginNewUser();
		CoachListActivity list = coachList("k2");
		waitFor(() -> rows(list).size() > 0);

		// Each drop-down entry turns into one server query. Each expected list is built from only
		// that entry's key plus subjectId, so the test expects the latest choice alone to decide
		// what is shown. For example, the female filter does not keep the earlier C2 type.
		List<String> c2 = coachIds(new JSONObject().put("subjectId", "k2").put("typeName", "C2"));
		choose(list, R.id.rl_seach_by_all, R.id.seach_all_list, 1);
		waitFor(() -> shownIds(list).equals(c2));
		List<String> women = coachIds(new JSONObject().put("subjectId", "k2").put("sex", "0"));
		choose(list, R.id.rl_seach_by_filter, R.id.seach_filter_list, 1);
		waitFor(() -> shownIds(list).equals(women));
		List<String> mostPlaces = coachIds(new JSONObject().put("subjectId", "k2").put("overplusTrainee", "DESC"));
		choose(list, R.id.rl_seach_by_sort, R.id.seach_sort_list, 0);
		waitFor(() -> shownIds(list).equals(mostPlaces));

		// These two sorts are checked right after the tap, with no waitFor, so they must reorder
		// the rows already loaded without waiting for a reply.
		choose(list, R.id.rl_seach_by_sort, R.id.seach_sort_list, 2); // 人气最高: most reviews first
		for (int i = 1; i < rows(list).size(); i++) {
			assertTrue(rows(list).get(i - 1).getCommonNum() >= rows(list).get(i).getCommonNum());
		}
		choose(list, R.id.rl_seach_by_sort, R.id.seach_sort_list, 3); // 评分最高: best ratio first
		for (int i = 1; i < rows(list).size(); i++) {
			assertTrue(rows(list).get(i - 1).getCommonRatio() >= rows(list).get(i).getCommonRatio());
		}
		// Reordering locally keeps the same set of coaches that the most-places query returned.
		assertEquals(mostPlaces.size(), rows(list).size());

		// The search is checked without waiting as well, so it filters the loaded rows. The test
		// expects the last coach's name to match only one row.
		CoachInfo last = rows(list).get(rows(list).size() - 1);
		((EditText) list.findViewById(R.id.et_seach_name)).setText(last.getName());
		list.findViewById(R.id.btn_school_seach).performClick();
		assertEquals(1, rows(list).size());
		clickItem(list.findViewById(R.id.lv_coach_list), 0);
		// getNextStartedActivity consumes the intent. The detail screen gets the coach id under
		// COACH_ID and the subject under CLASS_ID.
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(CoachDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(last.getcId(), detail.getStringExtra("COACH_ID"));
		assertEquals("k2", detail.getStringExtra("CLASS_ID"));
	}

	// ---- coach detail, reviews, binding ----

	@Test
	public void coachDetailShowsTheTrainerAndItsReviewsReloadOnPull() throws Exception {
		// Uses a k3 trainer with at least one free place. The user is bound to it before any
		// review is added for it.
		String userId = enrolledUser();
		String trainerId = trainer(userId, "k3", 1);
		bind(userId, "k3", trainerId);
		CoachListActivity list = coachList("k3");
		waitFor(() -> shownIds(list).contains(trainerId));
		// The row's position is looked up by id, because the server decides the order of the list.
		clickItem(list.findViewById(R.id.lv_coach_list), shownIds(list).indexOf(trainerId));
		CoachDetailActivity detail = next(list);

		// The detail reply's data holds the trainer fields under jta and the counts under jd. The
		// expected texts are rebuilt from them.
		JSONObject info = post(RequestType.COACH_DETAIL, new JSONObject().put("trainerId", trainerId)).getJSONObject("data");
		JSONObject jta = info.getJSONObject("jta");
		JSONObject jd = info.getJSONObject("jd");
		waitFor(() -> text(detail, R.id.tv_form_school).length() > 0);
		// The header joins name, sex and age with three spaces. For example, sex 1 and age 35 give
		// name + "   男   35岁"; any other sex gives 女.
		assertEquals(jta.getString("trainerName") + "   " + (jta.getInt("sex") == 1 ? "男" : "女") + "   "
				+ jta.getInt("age") + "岁", text(detail, R.id.tv_choch_name_sex_age));
		assertEquals(jta.getString("drivingName"), text(detail, R.id.tv_form_school));
		// The class level is not taken from the detail reply but from the coach list row the
		// detail screen was opened from, after the subject label 科目三.
		assertEquals("科目三" + rowOf(list, trainerId).getLevel(), text(detail, R.id.tv_class_level));
		assertEquals(jd.getInt("currentNum") + "", text(detail, R.id.tv_cur_stu));
		assertEquals(jd.getInt("totalNum") + "", text(detail, R.id.tv_count_stu));
		assertEquals("好评" + jd.getString("gcomment") + "   " + jd.getInt("num") + "人评", text(detail, R.id.tv_evaluate_base));

		detail.findViewById(R.id.rl_evaluate_base).performClick();
		CoachAllEvaluateActivity all = next(detail);
		DragListView reviews = all.findViewById(R.id.lv_school_all_evaluate);
		int count = jd.getInt("num");
		// reviewCount subtracts header and footer views, so it counts only review rows.
		waitFor(() -> reviewCount(reviews) == count);

		// A review added on the server only shows after a pull-to-refresh. The test then expects
		// one more row, with the new review at position 1.
		rate(userId, trainerId, "lv5", "拉下刷新能看到的评价");
		pull(reviews);
		waitFor(() -> reviewCount(reviews) == count + 1);
		assertEquals("拉下刷新能看到的评价", ((Evaluate4SchoolItem) reviews.getItemAtPosition(1)).getContext());
		assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindsTheCoachAndGoesToBookingWhenNameAndIdAreStored() throws Exception {
		// The name and ID number are stored both on the server and in the shared-preference keys
		// cn_name and identification, which is the case in which binding leads straight to
		// booking.
		String userId = enrolledUser();
		post(RequestType.UPDATA_NAME, new JSONObject().put("userId", userId).put("cnName", "张三"));
		post(RequestType.UPDATA_IDCARD, new JSONObject().put("userId", userId).put("identification", ID_NUMBER));
		Util_sharedPreferences.setParam(app(), "cn_name", "张三");
		Util_sharedPreferences.setParam(app(), "identification", ID_NUMBER);
		String trainerId = trainer(userId, "k2", 1);

		CoachDetailActivity detail = bindOnDetail(trainerId, "k2");
		// The next screen starts only after the bind reply arrives. boundTrainer then reads the
		// binding back from the server's record of the user.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(trainerId, boundTrainer("k2"));
		Coach2AppintmentActivity toBooking = next(detail);
		toBooking.findViewById(R.id.btn_to_appintment).performClick();
		assertEquals(AppointmentCar.class.getName(), opened(toBooking));
	}

	@Test
	public void bindsTheCoachThenAsksNameAndIdMovingOnOnceBothRepliesAreIn() throws Exception {
		// enrolledUser sends an empty cnName and identification, so after binding the detail
		// screen opens the ID card screen instead of booking.
		String userId = enrolledUser();
		String trainerId = trainer(userId, "k3", 1);
		CoachDetailActivity detail = bindOnDetail(trainerId, "k3");
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		BindIDCard2Activity card = next(detail);
		assertEquals(trainerId, boundTrainer("k3"));

		((EditText) card.findViewById(R.id.et_name)).setText("张三");
		((EditText) card.findViewById(R.id.et_id_card)).setText("110105194912310021");
		// An invalid ID number is refused at once with a toast, before any request is sent.
		card.findViewById(R.id.btn_bind).performClick();
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());

		((EditText) card.findViewById(R.id.et_id_card)).setText(ID_NUMBER);
		card.findViewById(R.id.btn_bind).performClick(); // sends the name, moves not
		// The count of log entries under the screen's tag is the sign that each reply has landed:
		// one after the name, three after the ID number.
		waitFor(() -> ShadowLog.getLogsForTag("BindIDCard2Activity").size() == 1);
		assertNull(shadowOf(card).getNextStartedActivity());
		card.findViewById(R.id.btn_bind).performClick(); // name is in: sends the ID number, moves not
		waitFor(() -> ShadowLog.getLogsForTag("BindIDCard2Activity").size() == 3);
		assertNull(shadowOf(card).getNextStartedActivity());
		// currentUser reads the server's record through the account name kept in shared
		// preferences.
		assertEquals("张三", currentUser().getString("cn_name"));
		assertEquals(ID_NUMBER, currentUser().getString("identification"));

		// This third tap passes the ids under the lowercase extras coach_id and class_id, unlike
		// the uppercase ones the detail screen takes.
		card.findViewById(R.id.btn_bind).performClick(); // both are in
		Intent intent = shadowOf(card).getNextStartedActivity();
		assertEquals(Coach2AppintmentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(trainerId, intent.getStringExtra("coach_id"));
		assertEquals("k3", intent.getStringExtra("class_id"));
	}

	@Test
	public void bindingIsRefusedWithTheServersMessage() throws Exception {
		// The user has no coupon yet, so the server refuses the binding and the screen shows the
		// server's message as a toast.
		String userId = loginNewUser();
		String trainerId = trainer(userId, "k2", 1);
		expectBindRefused(trainerId, "k2", "请先领券，并去驾校验券报名");

		// The loop keeps the last k2 trainer whose overplusTrainee is 0, so a trainer with no
		// places left is used to get the full-places refusal.
		post(RequestType.CRATE_COUPON, new JSONObject().put("userId", userId).put("drivingId", "d1001"));
		JSONArray k2 = post(RequestType.COACH_LIST, new JSONObject().put("subjectId", "k2")).getJSONArray("data");
		String full = null;
		for (int i = 0; i < k2.length(); i++) {
			full = k2.getJSONObject(i).getInt("overplusTrainee") == 0 ? k2.getJSONObject(i).getString("trainerId") : full;
		}
		expectBindRefused(full, "k2", "该教练名额已满");
		// Once the user has a k2 trainer, the full trainer is refused with the already-bound
		// message instead of the full one, and the earlier binding stays.
		bind(userId, "k2", trainerId);
		expectBindRefused(full, "k2", "该科目已绑定教练");
		assertEquals(trainerId, boundTrainer("k2"));
	}

	// ---- booking ----

	/** Home tab, 约车. */
	private static AppointmentCar bookingFromHome() {
		// tabScreen returns the home screen hosted by the Tab activity. Its 约车 button opens the
		// booking screen.
		MainActivity home = tabScreen(Robolectric.buildActivity(Tab.class).setup().get());
		home.findViewById(R.id.ib_choice_car).performClick();
		return next(home);
	}

	@Test
	public void booksAPeriodOfTheBoundCoachRefusingBookedFullAndAThirdOne() throws Exception {
		// On the first pass, trainer() picks a k2 coach with at least three places who works on
		// that day: two others plus this user. Both others then book 10:00-11:00, which the test
		// expects to mark that period full.
		String day = day(2);
		String trainerId = null;
		for (int i = 0; i < 2; i++) { // two others fill 10:00-11:00
			String other = enrolledUser();
			trainerId = trainerId == null ? trainer(other, "k2", 3, day) : trainerId;
			bind(other, "k2", trainerId);
			book(other, trainerId, day, "10:00-11:00");
		}
		String userId = enrolledUser();
		bind(userId, "k2", trainerId);
		// The user's own 08:00-09:00 booking uses one of the two periods allowed per day.
		book(userId, trainerId, day, "08:00-09:00");

		AppointmentCar car = bookingFromHome();
		AdapterView<?> days = car.findViewById(R.id.hlv_class_days);
		AdapterView<?> periods = car.findViewById(R.id.gv_class_time);
		LinearLayout subjects = car.findViewById(R.id.ll_class_name);
		// Both the period adapter and the two subject rows load asynchronously, so the test waits
		// for both.
		waitFor(() -> periods.getAdapter() != null && subjects.getChildCount() == 2);
		assertEquals(7, days.getAdapter().getCount());
		// The subject row tagged k2 shows its check mark, because that is the subject with a bound
		// coach.
		assertEquals(View.VISIBLE, subjects.findViewWithTag("k2").findViewById(R.id.iv_check_flag).getVisibility());
		assertTrue(text(car, R.id.qcharge_title).startsWith("科目:科目二   教练:"));

		// Picking a day replaces the period adapter, so the adapter's identity shows when the new
		// day has loaded. Index 2 is expected to be day(2).
		Object shown = periods.getAdapter();
		clickItem(days, 2);
		waitFor(() -> periods.getAdapter() != shown);
		// There are eight periods, 08-12 and 14-18. Index 0 (08:00) is the user's own booking,
		// index 2 (10:00) is full, index 1 is 09:00 and index 3 is 11:00.
		assertEquals(8, periods.getAdapter().getCount());
		assertEquals("1", period(periods, 0).getIsYue());
		assertEquals("1", period(periods, 2).getIsFull());
		clickItem(periods, 0);
		assertEquals("该时段不可预约", ShadowToast.getTextOfLatestToast());
		clickItem(periods, 2);
		assertEquals("该时段不可预约", ShadowToast.getTextOfLatestToast());
		clickItem(periods, 1);
		assertTrue(period(periods, 1).isChecked());
		// A third period is refused because the 08:00 booking and the checked 09:00 already make
		// two for the day.
		clickItem(periods, 3);
		assertEquals("每天只能预约2个时段", ShadowToast.getTextOfLatestToast());

		Object chosen = periods.getAdapter();
		car.findViewById(R.id.btn_appointment).performClick();
		assertTrue(dialogText().endsWith("确定预约吗？"));
		confirmDialog();
		// After the success dialog the periods reload into a new adapter, in which 09:00 is marked
		// as booked.
		waitFor(() -> "课程预约成功!".equals(dialogText()) && periods.getAdapter() != chosen);
		assertEquals("1", period(periods, 1).getIsYue());

		LessonActivity lessons = lessonsTab();
		// The lessons tab is expected to list the newer 09:00 booking before the 08:00 one.
		waitFor(() -> lessons(lessons).size() == 2);
		assertEquals(day, lessons(lessons).get(0).getRecordTime());
		assertEquals("09:00-10:00", lessons(lessons).get(0).getTimePeriod());
		assertEquals("08:00-09:00", lessons(lessons).get(1).getTimePeriod());
	}

	@Test
	public void bookingShowsTheServersMessageWithoutATrainerOrAfterRatingIt() throws Exception {
		String userId = enrolledUser();
		AppointmentCar car = bookingFromHome();
		waitFor(() -> "您还未绑定教练，请先绑定教练".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您还未绑定教练，请先绑定教练", text(car, R.id.tv_no_class_tag));
		assertEquals(View.VISIBLE, car.findViewById(R.id.tv_no_class_tag).getVisibility());

		String trainerId = trainer(userId, "k2", 1);
		bind(userId, "k2", trainerId);
		rate(userId, trainerId, "lv4", "科目二学完了");
		AppointmentCar done = Robolectric.buildActivity(AppointmentCar.class).setup().get();
		waitFor(() -> "当前科目已完成，请开启下一科目".equals(text(done, R.id.tv_no_class_tag)));
	}

	// ---- lessons tab ----

	@Test
	public void lessonsTabCountsFiltersAndReloadsOnPull() throws Exception {
		String userId = enrolledUser();
		// The trainer must work on both day(3) and day(4) so that all four bookings succeed.
		String trainerId = trainer(userId, "k2", 1, day(3), day(4));
		bind(userId, "k2", trainerId);
		book(userId, trainerId, day(3), "08:00-09:00", "09:00-10:00");
		book(userId, trainerId, day(4), "08:00-09:00");
		// The server's first recordList entry is cancelled directly. Three bookings minus one
		// cancelled give 全部(3), since cancelled lessons still count there, and 待练车(2), with 0
		// practised and 0 missed.
		String first = post(RequestType.GET_LESSONS, new JSONObject().put("userId", userId))
				.getJSONObject("data").getJSONArray("recordList").getJSONObject(0).getString("userDayId");
		post(RequestType.CANCEL_CLASS, new JSONObject().put("userId", userId).put("userDayId", first));

		LessonActivity lessons = lessonsTab();
		waitFor(() -> "全部(3)".equals(text(lessons, R.id.tv_lesson_all)));
		assertEquals("待练车(2)", text(lessons, R.id.tv_lesson_wait));
		assertEquals("已练车(0)", text(lessons, R.id.tv_lesson_over));
		assertEquals("已缺课(0)", text(lessons, R.id.tv_lesson_ungo));
		// The tab first shows the waiting filter, two rows, before any filter is tapped.
		assertEquals(2, lessons(lessons).size());
		lessons.findViewById(R.id.tv_lesson_all).performClick();
		assertEquals(3, lessons(lessons).size());
		lessons.findViewById(R.id.tv_lesson_over).performClick();
		assertEquals(0, lessons(lessons).size());
		lessons.findViewById(R.id.tv_lesson_ungo).performClick();
		assertEquals(0, lessons(lessons).size());
		lessons.findViewById(R.id.tv_lesson_wait).performClick();
		assertEquals(2, lessons(lessons).size());
		for (LessonItem lesson : lessons(lessons)) {
			assertEquals("0", lesson.getType());
		}

		book(userId, trainerId, day(4), "09:00-10:00");
		// After another booking, a pull reloads the counts to 全部(4), and the waiting filter still
		// selected shows three rows.
		pull(lessons.findViewById(R.id.refresh_root));
		waitFor(() -> "全部(4)".equals(text(lessons, R.id.tv_lesson_all)));
		assertEquals(3, lessons(lessons).size());
	}

	@Test
	public void cancelsALessonMoreThanADayAheadButNotOneWithinADay() throws Exception {
		String userId = enrolledUser();
		// soonestPeriod's lesson is always within a day. For example, at 16:30 it is today's
		// 17:00-18:00, and just before 18:00 it is tomorrow's 08:00-09:00, 14 hours ahead. The
		// day(3) lesson is well over 24 hours ahead.
		String[] soon = soonestPeriod();
		String far = day(3);
		String trainerId = trainer(userId, "k3", 1, soon[0], far);
		bind(userId, "k3", trainerId);
		book(userId, trainerId, far, "14:00-15:00");
		book(userId, trainerId, soon[0], soon[1]);

		LessonActivity lessons = lessonsTab();
		waitFor(() -> lessons(lessons).size() == 2);
		cancelRow(lessons, far);
		waitFor(() -> "取消成功".equals(dialogText()));
		confirmDialog();
		waitFor(() -> "待练车(1)".equals(text(lessons, R.id.tv_lesson_wait)));
		// After cancelling the far lesson, only the soon lesson stays in the waiting list.
		assertEquals(soon[0], lessons(lessons).get(0).getRecordTime());

		cancelRow(lessons, soon[0]);
		waitFor(() -> "距上课不足24小时，无法取消".equals(dialogText()));
		// On the server, the cancelled far lesson has type "3" and the refused soon lesson stays
		// "0".
		JSONArray all = post(RequestType.GET_LESSONS, new JSONObject().put("userId", userId))
				.getJSONObject("data").getJSONArray("recordList");
		for (int i = 0; i < all.length(); i++) {
			assertEquals(all.getJSONObject(i).getString("recordTime").equals(far) ? "3" : "0",
					all.getJSONObject(i).getString("type"));
		}
	}

	// ---- my coaches ----

	@Test
	public void myCoachesOpensASubjectToBindDirectlyForSubjectTwoAfterTheDialogForOthers() throws Exception {
		enrolledUser();
		Tab tab = Robolectric.buildActivity(Tab.class).setup().get();
		// right_layout switches the Tab activity to the account screen. Its coach row opens the
		// list of the user's coaches, one row per subject.
		tab.findViewById(R.id.right_layout).performClick();
		AccountActivity account = tabScreen(tab);
		account.findViewById(R.id.rl_account_coach).performClick();
		MyCoachActivity mine = next(account);
		ListView list = mine.findViewById(R.id.lv_my_coach_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("科目二", coachRow(list, 0).getTitleName());
		assertEquals("去绑定", rowButton(list, 0).getText().toString());
		assertEquals("还未绑定教练", ((TextView) row(list, 0).findViewById(R.id.tv_car_id)).getText().toString());

		// The subject-two row opens the open-subject screen directly. There, the button named
		// btn_to_class_3 opens the k2 coach list.
		rowButton(list, 0).performClick();
		OpenSubjectActivity open2 = next(mine);
		assertEquals("开启科目二", text(open2, R.id.qcharge_title));
		open2.findViewById(R.id.btn_to_class_3).performClick();
		CoachListActivity coaches = next(open2);
		List<String> k2 = coachIds(new JSONObject().put("subjectId", "k2"));
		waitFor(() -> shownIds(coaches).equals(k2));

		// The subject-three row asks first, warning that subject two's booking will close. It
		// starts nothing until the dialog is confirmed.
		rowButton(list, 1).performClick();
		assertNull(shadowOf(mine).getNextStartedActivity());
		assertEquals("将关闭科二约车、约考功能，确定关闭吗？", dialogText());
		confirmDialog();
		OpenSubjectActivity open3 = next(mine);
		assertEquals("开启科目三", text(open3, R.id.qcharge_title));
		assertEquals("k3", open3.getIntent().getStringExtra("class_id"));
	}

	@Test
	public void ratesTheBoundCoachAndTheReviewShowsInTheCoachsReviews() throws Exception {
		String userId = enrolledUser();
		String trainerId = trainer(userId, "k2", 1);
		bind(userId, "k2", trainerId);
		// The controller is kept so that the screen can later be paused and resumed to reload.
		ActivityController<MyCoachActivity> controller = Robolectric.buildActivity(MyCoachActivity.class).setup();
		MyCoachActivity mine = controller.get();
		ListView list = mine.findViewById(R.id.lv_my_coach_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(trainerId, coachRow(list, 0).getCoachID());
		assertEquals("评价", rowButton(list, 0).getText().toString());

		rowButton(list, 0).performClick();
		EvaluateCoachActivity rating = next(mine);
		waitFor(() -> text(rating, R.id.tv_coach_name).startsWith(coachRow(list, 0).getName()));
		((RatingBar) rating.findViewById(R.id.rb_coach_total)).setRating(4);
		((EditText) rating.findViewById(R.id.et_eva_coach)).setText("倒车入库讲得很清楚");
		rating.findViewById(R.id.btn_submit_coach_evaluate).performClick();
		confirmDialog();
		waitFor(() -> rating.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// The reviews screen is opened directly with the trainer_id extra. Position 1 is expected
		// to hold the newest review.
		Intent fromDetail = new Intent(app(), CoachAllEvaluateActivity.class).putExtra("trainer_id", trainerId);
		CoachAllEvaluateActivity all = Robolectric.buildActivity(CoachAllEvaluateActivity.class, fromDetail).setup().get();
		DragListView reviews = all.findViewById(R.id.lv_school_all_evaluate);
		waitFor(() -> reviewCount(reviews) > 0);
		Evaluate4SchoolItem newest = (Evaluate4SchoolItem) reviews.getItemAtPosition(1);
		assertEquals("倒车入库讲得很清楚", newest.getContext());
		assertEquals("4", newest.getPoint());

		// Returning to the screen reloads it, and the rated coach's button then reads 完成.
		controller.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 2 && "完成".equals(rowButton(list, 0).getText().toString()));
	}

	@Test
	public void coachRatingScreenTakesALevelListShorterThanFive() throws Exception {
		String userId = enrolledUser();
		bind(userId, "k2", trainer(userId, "k2", 1));
		// The server's level list is changed in place to leave four entries, and the rating screen
		// must still open and stay open. The finally block puts the top level back, because the
		// server is shared with the other tests.
		List<JSONObject> levels = server().levels();
		JSONObject top = levels.remove(levels.size() - 1);
		try {
			MyCoachActivity mine = Robolectric.buildActivity(MyCoachActivity.class).setup().get();
			ListView list = mine.findViewById(R.id.lv_my_coach_list);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
			rowButton(list, 0).performClick();
			EvaluateCoachActivity rating = next(mine);
			waitFor(() -> text(rating, R.id.tv_coach_name).startsWith(coachRow(list, 0).getName()));
			assertFalse(rating.isFinishing());
		} finally {
			levels.add(top);
		}
	}

	@Test
	public void coachListSortsBeforeAnyReplyAndSortsTheCoachesASearchShows() throws Exception {
		CoachListActivity list;
		synchronized (server()) { // holds the server's reply back: the list has none yet
			list = coachList("k2");
			// The popularity sort is chosen while the list has no rows yet. The rows must still
			// load afterwards.
			choose(list, R.id.rl_seach_by_sort, R.id.seach_sort_list, 2);
		}
		waitFor(() -> rows(list).size() > 0);

		((EditText) list.findViewById(R.id.et_seach_name)).setText("赵");
		list.findViewById(R.id.btn_school_seach).performClick();
		assertEquals(2, rows(list).size());
		assertTrue(rows(list).get(0).getCommonRatio() < rows(list).get(1).getCommonRatio());
		choose(list, R.id.rl_seach_by_sort, R.id.seach_sort_list, 3); // 评分最高
		assertEquals(2, rows(list).size());
		assertTrue(rows(list).get(0).getCommonRatio() > rows(list).get(1).getCommonRatio());
	}

	@Test
	public void leavingCoachScreensWhileTheyLoadClosesTheirLoadingDialogs() throws Exception {
		// Each screen is opened while the server's replies are held, so each one is still showing
		// its loading dialog when it is destroyed.
		String trainerId = coachIds(new JSONObject().put("subjectId", "k2")).get(0);
		Intent detail = new Intent(app(), CoachDetailActivity.class).putExtra("COACH_ID", trainerId)
				.putExtra("CLASS_ID", "k2").putExtra("TYPE_NAME", "（C1）");
		Intent reviews = new Intent(app(), CoachAllEvaluateActivity.class).putExtra("trainer_id", trainerId);
		synchronized (server()) { // holds the replies back: each screen is still loading
			leaveWhileLoading(Robolectric.buildActivity(ChoiceCoachActivity.class).setup());
			leaveWhileLoading(Robolectric.buildActivity(CoachListActivity.class,
					new Intent(app(), CoachListActivity.class).putExtra("class_id", "k2")).setup());
			leaveWhileLoading(Robolectric.buildActivity(CoachDetailActivity.class, detail).setup());
			leaveWhileLoading(Robolectric.buildActivity(CoachAllEvaluateActivity.class, reviews).setup());
		}
		// After the replies are released, each screen's tag must log an entry starting with
		// "200:", which shows the held replies were still delivered after the screens were gone.
		for (String tag : new String[] {"ChoiceCoachActivity", "CoachListActivity", "CoachDetailActivity", "CoachAllEvaluateActivity"}) {
			waitFor(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith("200:")));
		}
	}

	// ---- helpers ----

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new logged-in user who took a coupon of 东方驾校, which enrols the user there; returns its id. */
	private static String enrolledUser() throws Exception {
		// The coupon carries an empty cnName and identification, so the user starts with no name
		// or ID number stored.
		String userId = loginNewUser();
		post(RequestType.CRATE_COUPON, new JSONObject().put("userId", userId).put("drivingId", "d1001")
				.put("cnName", "").put("identification", ""));
		return userId;
	}

	private static JSONObject currentUser() {
		return server().user((String) Util_sharedPreferences.getParam(app(), "account_name", ""));
	}

	private static String boundTrainer(String subjectId) throws Exception {
		// optString gives an empty string for a subject with no bound trainer.
		return currentUser().getJSONObject("trainers").optString(subjectId);
	}

	/** A trainer of the subject with at least {@code places} places left who works on each of the days. */
	private static String trainer(String userId, String subjectId, int places, String... days) throws Exception {
		// The list is sorted by places left, most first, so the loop stops at the first trainer
		// with fewer than the places asked for. A reply type of 2 for any day rules a trainer out.
		// &= still sends the request for every day. With no days, the first trainer with enough
		// places is returned.
		JSONArray all = post(RequestType.COACH_LIST, new JSONObject().put("subjectId", subjectId)
				.put("overplusTrainee", "DESC")).getJSONArray("data");
		for (int i = 0; i < all.length() && all.getJSONObject(i).getInt("overplusTrainee") >= places; i++) {
			String id = all.getJSONObject(i).getString("trainerId");
			boolean works = true;
			for (String day : days) {
				works &= post(RequestType.GET_CLASS_COACH_DATE, new JSONObject().put("userId", userId)
						.put("trainerId", id).put("publishTime", day)).getJSONObject("data").getInt("type") != 2;
			}
			if (works) {
				return id;
			}
		}
		throw new AssertionError("no trainer of " + subjectId + " left");
	}

	private static void bind(String userId, String subjectId, String trainerId) throws Exception {
		// Each setup request asserts the server's flag, so a refused step fails the test where it
		// happens.
		assertTrue(post(RequestType.BIND_COACH, new JSONObject().put("userId", userId)
				.put("trainerId", trainerId).put("subjectId", subjectId)).getBoolean("flag"));
	}

	private static void book(String userId, String trainerId, String day, String... periods) throws Exception {
		// The periods go as one JSON array, so one request can book several periods of the same
		// day.
		assertTrue(post(RequestType.SUBMIT_APPOINTMENT, new JSONObject().put("userId", userId).put("trainerId", trainerId)
				.put("publishTime", day).put("timePeriod", new JSONArray(periods))).getBoolean("flag"));
	}

	private static void rate(String userId, String trainerId, String level, String comment) throws Exception {
		assertTrue(post(RequestType.SUBMIT_COACH_EVA, new JSONObject().put("userId", userId).put("trainer_id", trainerId)
				.put("trainer_scole", level).put("trainer_comment", comment).put("is_comm", "1")).getBoolean("flag"));
	}

	private static String day(int fromToday) {
		// Calendar rolls month and year ends over, and day(0) is today, in yyyy-MM-dd form.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** {day, period} of the first period (08–12, 14–18 o'clock) starting more than two minutes from now. */
	private static String[] soonestPeriod() {
		// Tries today and then tomorrow, hour by hour, returning the first start more than two
		// minutes away. The margin keeps the period from starting while the test runs.
		long after = System.currentTimeMillis() + 2 * 60 * 1000;
		for (int d = 0; d < 2; d++) {
			for (int h : new int[] {8, 9, 10, 11, 14, 15, 16, 17}) {
				Calendar start = Calendar.getInstance();
				start.add(Calendar.DAY_OF_MONTH, d);
				start.set(Calendar.HOUR_OF_DAY, h);
				start.set(Calendar.MINUTE, 0);
				if (start.getTimeInMillis() > after) {
					// For example, hour 9 gives the period "09:00-10:00".
					return new String[] {day(d), String.format("%02d:00-%02d:00", h, h + 1)};
				}
			}
		}
		throw new AssertionError("no period within a day");
	}

	private static List<String> coachIds(JSONObject query) throws Exception {
		// The ids keep the server's order, so a test can compare them with the shown order.
		JSONArray data = post(RequestType.COACH_LIST, query).getJSONArray("data");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			ids.add(data.getJSONObject(i).getString("trainerId"));
		}
		return ids;
	}

	private static CoachListActivity coachList(String subjectId) {
		// The coach list reads the subject from the class_id extra.
		Intent fromChoice = new Intent(app(), CoachListActivity.class).putExtra("class_id", subjectId);
		return Robolectric.buildActivity(CoachListActivity.class, fromChoice).setup().get();
	}

	/** The items a list shows, none before its adapter is set. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> items(AdapterView<?> view) {
		List<T> items = new ArrayList<>();
		// The adapter is checked on every pass, so a list with no adapter yet gives an empty list.
		// The unchecked cast only fails where an item is used as the wrong type.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			items.add((T) view.getAdapter().getItem(i));
		}
		return items;
	}

	private static List<CoachInfo> rows(CoachListActivity list) {
		return items(list.findViewById(R.id.lv_coach_list));
	}

	private static List<String> shownIds(CoachListActivity list) {
		List<String> ids = new ArrayList<>();
		for (CoachInfo row : rows(list)) {
			ids.add(row.getcId());
		}
		return ids;
	}

	private static CoachInfo rowOf(CoachListActivity list, String trainerId) {
		// The row is found through its index among the shown ids.
		return rows(list).get(shownIds(list).indexOf(trainerId));
	}

	/** Opens one of the coach list's drop-downs and taps its entry. */
	private static void choose(CoachListActivity list, int bar, int dropDown, int entry) {
		// Tapping the bar must show its drop-down, and tapping an entry must hide it again.
		list.findViewById(bar).performClick();
		assertEquals(View.VISIBLE, list.findViewById(dropDown).getVisibility());
		clickItem(list.findViewById(dropDown), entry);
		assertEquals(View.GONE, list.findViewById(dropDown).getVisibility());
	}

	private static TextView subjectButton(ChoiceCoachActivity screen, int index) {
		LinearLayout group = screen.findViewById(R.id.ll_class_group);
		// The subject rows are added after a reply, so the helper waits until both exist.
		waitFor(() -> group.getChildCount() == 2);
		return group.getChildAt(index).findViewById(R.id.btn_class_to_coach);
	}

	private static CoachDetailActivity bindOnDetail(String trainerId, String subjectId) {
		// The extras match those the coach list sends, with "（C1）" as the type name.
		Intent fromList = new Intent(app(), CoachDetailActivity.class).putExtra("COACH_ID", trainerId)
				.putExtra("CLASS_ID", subjectId).putExtra("TYPE_NAME", "（C1）");
		CoachDetailActivity detail = Robolectric.buildActivity(CoachDetailActivity.class, fromList).setup().get();
		detail.findViewById(R.id.btn_coach_bind).performClick();
		assertEquals("确认绑定该教练？", dialogText());
		confirmDialog();
		return detail;
	}

	/** Leaves the screen that has just opened its loading dialog, which must close with it. */
	private static void leaveWhileLoading(ActivityController<?> screen) {
		// The latest dialog must be the screen's loading dialog, still showing, and it must no
		// longer show once the screen is destroyed.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		screen.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	private static void expectBindRefused(String trainerId, String subjectId, String message) {
		// Resetting first keeps an older toast with the same text from passing the wait.
		ShadowToast.reset();
		CoachDetailActivity detail = bindOnDetail(trainerId, subjectId);
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	private static int reviewCount(DragListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static ClassInfo period(AdapterView<?> periods, int position) {
		return (ClassInfo) periods.getAdapter().getItem(position);
	}

	private static LessonActivity lessonsTab() {
		Tab tab = Robolectric.buildActivity(Tab.class).setup().get();
		// middle_layout switches the Tab activity to the lessons screen.
		tab.findViewById(R.id.middle_layout).performClick();
		return tabScreen(tab);
	}

	private static List<LessonItem> lessons(LessonActivity screen) {
		return items(screen.findViewById(R.id.lv_lesson_info));
	}

	/** Taps 取消 on the shown lesson of that day and answers 是. */
	private static void cancelRow(LessonActivity screen, String day) {
		ListView list = screen.findViewById(R.id.lv_lesson_info);
		int position = 0;
		// Scans the shown lessons for the first one on that day. The 取消 text, the tip dialog and
		// the confirm must then follow in that order.
		while (!lessons(screen).get(position).getRecordTime().equals(day)) {
			position++;
		}
		TextView state = row(list, position).findViewById(R.id.tv_state);
		assertEquals("取消", state.getText().toString());
		state.performClick();
		assertEquals(app().getString(R.string.cancel_class_tips), dialogText());
		confirmDialog();
	}

	private static MyCoachItem coachRow(ListView list, int position) {
		return (MyCoachItem) list.getAdapter().getItem(position);
	}

	private static TextView rowButton(ListView list, int position) {
		return row(list, position).findViewById(R.id.btn_evalute_or_bind);
	}

	/** The list's row view at that position, as laid out on screen. */
	private static View row(ListView list, int position) {
		// Idling first lets pending layout run. getChildAt counts from the first visible row, so a
		// row scrolled off screen has no view and fails the test.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {
			throw new AssertionError("row " + position + " not laid out");
		}
		return row;
	}

	private static void clickItem(AdapterView<?> view, int position) {
		// Idling before the click lays the rows out, and idling after runs the work the click
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position,
				view.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The message of the app's dialog (ui.MyDialog) showing last, or null. */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null when no dialog has shown, when the latest one is closed, or when it has no
		// showstate view.
		TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.showstate);
		return message == null ? null : message.getText().toString();
	}

	/** Taps the MyDialog button that answers yes (确定/是/知道了!: the one sending what 1). */
	private static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String opened(Activity from) {
		// Consumes the started intent, so each screen's next start can be read once.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** A finger pulling the view down from its top, as real touch events. */
	private static void pull(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		// Down at y 5, forty moves in 10-pixel steps from 15 to 405, then up at 405 after 500 ms:
		// a 400-pixel drag from the top, with event times growing as it moves.
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 15; y <= 405; y += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, 405, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- my coaches, booking: shown rows and dialog answers ----

	@Test
	public void myCoachesStayShownWhileTheyReloadOnReturnAndShowOnceAfterTwoReloads() throws Exception {
		enrolledUser();
		ActivityController<MyCoachActivity> controller = Robolectric.buildActivity(MyCoachActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.lv_my_coach_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Two reloads run at once, one on each return. The test waits for three "200:" logs, the
		// first load plus two reloads, and the row count must still be 2, not doubled.
		controller.pause().resume();
		controller.pause().resume(); // back twice: two reloads in flight
		assertEquals(2, list.getAdapter().getCount()); // the shown list's data is as it was until a reply
		waitFor(() -> ShadowLog.getLogsForTag("MyCoachActivity").stream().filter(l -> l.msg.startsWith("200:")).count() == 3);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aPeriodRowViewReusedForAnotherPeriodShowsThatPeriodsOwnCheck() throws Exception {
		String userId = enrolledUser();
		String trainerId = trainer(userId, "k2", 1, day(2));
		bind(userId, "k2", trainerId);
		AppointmentCar car = bookingFromHome();
		AdapterView<?> periods = car.findViewById(R.id.gv_class_time);
		waitFor(() -> periods.getAdapter() != null && ((LinearLayout) car.findViewById(R.id.ll_class_name)).getChildCount() == 2);
		Object shown = periods.getAdapter();
		clickItem(car.findViewById(R.id.hlv_class_days), 2);
		waitFor(() -> periods.getAdapter() != shown);
		clickItem(periods, 0);
		assertTrue(period(periods, 0).isChecked());

		Adapter slots = periods.getAdapter();
		// getView is called directly. Handing it the checked row as the convert view for position
		// 1 must hide the check again, since period 1 is not checked.
		View checkedRow = slots.getView(0, null, periods);
		assertEquals(View.VISIBLE, checkedRow.findViewById(R.id.iv_ischeck).getVisibility());
		View reused = slots.getView(1, checkedRow, periods); // as the grid hands back a scrapped row
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.iv_ischeck).getVisibility());
	}

	@Test
	public void aDialogButtonTappedTwiceAnswersBothTimes() throws Exception {
		enrolledUser();
		MyCoachActivity mine = Robolectric.buildActivity(MyCoachActivity.class).setup().get();
		ListView list = mine.findViewById(R.id.lv_my_coach_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		rowButton(list, 1).performClick(); // 科目三: asks first
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tapping the no button twice must just close the dialog, and no screen may start.
		View no = dialog.findViewById(R.id.dialog_button_ok); // 取消, sending what 0
		no.performClick();
		no.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(mine).getNextStartedActivity());
	}
}
