/*
 * Tests how plan and body settings saved on the pedometer plan screen feed later counting. The
 * first test sets a custom plan of 250 kcal a day and a weight of 100 kg, closes the screen, walks
 * 100 steps, and checks calories, target, and the stored completion. The other tests check the
 * system plan's daily figure for a set sex, birth year and weight. They also check that confirming
 * an untouched dialog keeps the stored plan type or sex. Values are seeded through AppConfig
 * before the screen is built, so it starts from them.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.MainPedoMeterActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 运动计划与身体设置：保存后下一次计步的热量按新体重算，完成度与进度环按新的每日目标算（不是 0） */
@RunWith(RobolectricTestRunner.class)
public class PedometerPlanActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	@Test
	public void weightAndOwnPlanAreUsedByTheNextCount() throws Exception {
		// The controller is kept so the screen can be destroyed, with its settings saved, before
		// the walk starts.
		ActivityController<PedometerPlanActivity> controller = Robolectric.buildActivity(PedometerPlanActivity.class).setup();
		PedometerPlanActivity plan = controller.get();
		// 计划页：自定义计划，每日 250 大卡
		plan.findViewById(R.id.linear_sportType).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogContentList)).performItemClick(null, 1, 1);
		// Item 1 of the type list is the custom plan, and confirming it shows the base row that is
		// tapped next.
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		plan.findViewById(R.id.linear_setBase).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.DialogContentEditText)).setText("250");
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		assertEquals("250大卡", text(plan, R.id.text_sportEveryDay));
		// 设置页：体重 100 kg
		plan.findViewById(R.id.pedometerRightBottomBtn).performClick();
		plan.findViewById(R.id.linear_weight).performClick();
		Dialog weight = ShadowDialog.getLatestDialog();
		((WheelView) weight.findViewById(R.id.simpleSelectPicker)).setCurrentItem(99);
		// The wheel index is the weight minus one: 99 gives 100kg here, and 69 gives 70kg in the
		// next test.
		weight.findViewById(R.id.DialogButton1).performClick();
		assertEquals("100kg", text(plan, R.id.text_weight_value));
		controller.pause().stop().destroy();

		MainPedoMeterActivity pedometer = Walking.startWalk(100);
		// 100 steps at 100 kg come to 5 kcal, against the custom target of 250.
		assertEquals("5大卡", text(pedometer, R.id.text_calorValue));
		assertEquals("250", text(pedometer, R.id.planValue));
		Walking.stopWalk(pedometer);
		MyPedometer walk = MyPedometer.getMyPedomterDataList(app, DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd")).get(0);
		assertEquals(5, walk.calorie);
		// Completion is a whole percent of the target: 5 of 250 kcal is 0.02, stored as 2.
		assertEquals(2, walk.completion);
	}

	/** 系统计划：体重 70 kg（除不尽）不把每日消耗截小；1970 年生的男性为 230 / 3.84 × 60 × 80 × 0.0005 = 143 大卡 */
	@Test
	public void systemPlanOfAWeightThatDoesNotDivideIsNotCutShort() throws Exception {
		// Sex 0 and birth year 1970 fix the system plan's other inputs, and the weight is set to
		// 70 below.
		AppConfig.setConfig("pedometer_sex", 0);
		AppConfig.setConfig("pedometer_year", 1970);
		PedometerPlanActivity plan = Robolectric.buildActivity(PedometerPlanActivity.class).setup().get();
		plan.findViewById(R.id.pedometerRightBottomBtn).performClick();
		plan.findViewById(R.id.linear_weight).performClick();
		Dialog weight = ShadowDialog.getLatestDialog();
		((WheelView) weight.findViewById(R.id.simpleSelectPicker)).setCurrentItem(69);
		weight.findViewById(R.id.DialogButton1).performClick();
		// The left bottom button returns to the plan page, where the daily target is shown.
		plan.findViewById(R.id.pedometerLeftBottomBtn).performClick();
		assertEquals("143大卡", text(plan, R.id.text_sportEveryDay));
	}

	/** 已是自定义计划：打开计划类型框不点选项直接确定，存下的仍是自定义计划，基数一行仍显示 */
	@Test
	public void sportTypeConfirmedUntouchedKeepsOwnPlan() throws Exception {
		// The custom plan is stored as type 1 before the screen reads its settings.
		AppConfig.setConfig("pedometer_sportType", 1);
		PedometerPlanActivity plan = Robolectric.buildActivity(PedometerPlanActivity.class).setup().get();
		plan.findViewById(R.id.linear_sportType).performClick();
		// The dialog is confirmed with no list item clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		assertEquals(1, AppConfig.getConfigInt("pedometer_sportType", 0));
		assertEquals(View.VISIBLE, plan.findViewById(R.id.linear_setBase).getVisibility());
	}

	/** 先选第四项劳动强度，再打开性别框直接确定：存下的仍是原来的性别 */
	@Test
	public void sexConfirmedUntouchedAfterWorkStrengthKeepsTheSex() throws Exception {
		AppConfig.setConfig("pedometer_sex", 1);
		PedometerPlanActivity plan = Robolectric.buildActivity(PedometerPlanActivity.class).setup().get();
		plan.findViewById(R.id.pedometerRightBottomBtn).performClick();
		plan.findViewById(R.id.linear_workStrength).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogContentList)).performItemClick(null, 3, 3);
		// The fourth work-strength option is confirmed first, and the sex dialog opened after it
		// is confirmed untouched.
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		plan.findViewById(R.id.linear_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		// Stored sex 1 is shown as 女, and the stored value must still be 1 after confirming.
		assertEquals("女", text(plan, R.id.text_sex_value));
		assertEquals(1, AppConfig.getConfigInt("pedometer_sex", 0));
	}
}
