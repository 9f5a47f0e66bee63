/*
 * Robolectric tests that drive the game's activities with clicks and check started intents, stored
 * preferences, dialogs, toasts and health bars. saveRoleName writes to the same preference file
 * and key that FirstActivity writes, so a test can begin past the name screen. Battle steps move
 * the main looper's virtual clock forward instead of waiting, which makes the timed rounds
 * repeatable.
 */
package com.c.g.l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The small game from its first screen to the battle (its clock is Robolectric's). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.c.g.l")
public class GameTest {

    private static String next(Activity activity) {
        // Each call consumes the next queued started intent, so null means nothing more was
        // started.
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void saveRoleName(String name) {
        // commit writes synchronously, so an activity built right afterwards reads the name.
        RuntimeEnvironment.getApplication().getSharedPreferences("gameRoleName", Context.MODE_PRIVATE)
                .edit().putString("roleName", name).commit();
    }

    @Test
    public void firstStartAsksRoleNameThenOpensMainScene() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.button).performClick();
        assertNull("an empty name does nothing", next(first));

        ((EditText) first.findViewById(R.id.editText)).setText("Hero1");
        first.findViewById(R.id.button).performClick();
        assertEquals(MainSceneActivity.class.getName(), next(first));
        // Once a name is saved and the next screen started, the first screen finishes itself.
        assertTrue(first.isFinishing());
        assertEquals("Hero1", first.getSharedPreferences("gameRoleName", Context.MODE_PRIVATE).getString("roleName", ""));
    }

    @Test
    public void laterStartWithSavedNameGoesStraightToMainScene() {
        // With a saved name, FirstActivity starts the main scene during setup, with no click.
        saveRoleName("Saved");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(MainSceneActivity.class.getName(), next(first));
        assertTrue(first.isFinishing());
    }

    @Test
    public void mainSceneShowsNameDialogsToastsAndFight() {
        saveRoleName("Kim");
        MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class).setup().get();
        assertEquals("Kim", ((TextView) main.findViewById(R.id.roleName)).getText().toString());

        main.findViewById(R.id.btn_gallery).performClick();
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery.isShowing());
        gallery.dismiss();
        main.findViewById(R.id.btn_hero).performClick();
        // The hero button must open a different dialog from the one just dismissed, and that
        // dialog must be showing.
        assertTrue(ShadowDialog.getLatestDialog() != gallery && ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.btn_chouka).performClick();
        Dialog draw = ShadowDialog.getLatestDialog();
        // Walks the content view to its first child, then that child's first child to reach the
        // row, and then the first cell's first view, which the test treats as the coins option. A
        // change in the dialog layout's nesting breaks this path.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) draw.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        View coins = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
        coins.performClick();
        // The toast text is compared exactly, so any wording change in the activity must be copied
        // here.
        assertEquals("레벨 부족", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btn_package).performClick();
        assertEquals("레벨 부족, 패키지 시스템 잠금 중 !", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btn_fight).performClick();
        assertEquals(GuanKaActivity.class.getName(), next(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void levelFightOpensBattle() {
        GuanKaActivity level = Robolectric.buildActivity(GuanKaActivity.class).setup().get();
        level.findViewById(R.id.btn_fight).performClick();
        assertEquals(FightActivity.class.getName(), next(level));
    }

    private static void fight(FightActivity battle) {
        // idleFor runs every main-looper task due within 5 s of virtual time. The wait before the
        // tap lets start-up delays finish, and the wait after lets the round's delayed updates
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        battle.findViewById(R.id.btn_fight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void battleRoundsVictoryDefeatAndGiveUp() {
        FightActivity battle = Robolectric.buildActivity(FightActivity.class).setup().get();
        ProgressBar enemy = battle.findViewById(R.id.xuetiao_wulong);
        ProgressBar hero = battle.findViewById(R.id.xuetiao_zhanwuzha);
        fight(battle);
        assertEquals(8, enemy.getProgress());
        assertEquals(9, hero.getProgress());

        // From enemy 8, the first tap's round brings the enemy to 6, one round's 2 points as in
        // the first fight.
        battle.findViewById(R.id.btn_fight).performClick();
        battle.findViewById(R.id.btn_fight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("a second tap within 4 s plays no round", 6, enemy.getProgress());

        // With the hero at 1 and the enemy at 10, the round ends with the defeat dialog; its
        // positive button finishes the battle once the looper idles.
        hero.setProgress(1);
        enemy.setProgress(10);
        fight(battle);
        AlertDialog defeat = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("실패!", ((TextView) defeat.findViewById(android.R.id.message)).getText().toString());
        defeat.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(battle.isFinishing());

        // A fresh battle with the enemy at 2: one round of 2 damage ends in the victory dialog.
        FightActivity again = Robolectric.buildActivity(FightActivity.class).setup().get();
        ((ProgressBar) again.findViewById(R.id.xuetiao_wulong)).setProgress(2);
        fight(again);
        assertEquals("승리!", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        FightActivity quit = Robolectric.buildActivity(FightActivity.class).setup().get();
        quit.onBackPressed();
        // The give-up question uses the framework AlertDialog, not the support one. The negative
        // button keeps the battle open; the positive button finishes it.
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("도전을 포기 하시겠습니까?", shadowOf(ask).getMessage().toString());
        ask.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!quit.isFinishing());
        quit.onBackPressed();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quit.isFinishing());
    }

    @Test
    public void victoryEndsTheRoundBeforeTheCounterAttack() {
        FightActivity battle = Robolectric.buildActivity(FightActivity.class).setup().get();
        ((ProgressBar) battle.findViewById(R.id.xuetiao_wulong)).setProgress(2);
        ProgressBar hero = battle.findViewById(R.id.xuetiao_zhanwuzha);
        hero.setProgress(1);
        fight(battle);
        // The hero still has 1 after the round, so the enemy's counter attack never ran once the
        // enemy fell.
        assertEquals(1, hero.getProgress());
        assertEquals("승리!", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
