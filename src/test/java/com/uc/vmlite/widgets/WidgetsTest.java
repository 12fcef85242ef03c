/*
 * Each test builds one widget from the application context and drives it by hand. Layout tests
 * call measure and layout directly, while drawing tests pass an anonymous Canvas subclass that
 * records drawText or drawCircle arguments instead of painting pixels. The like test signs a user
 * in, so signOut runs after every test to keep later tests from inheriting that state.
 */
package com.uc.vmlite.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.ui.ugc.widget.RedDotImageView;
import com.uc.vmlite.widgets.swipeback.SwipeBackLayout;
import com.uc.vmlite.widgets.swipeback.detector.SwipeDetector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Widgets measured and drawn alone, as a layout that holds them would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void flowLayoutWrapsATallerChildBelowTheLineAboveIt() {
        // The layout is exactly 100 px wide, so two 60 px children cannot share a line (60 + 60 >
        // 100).
        FlowLayout flow = new FlowLayout(context);
        flow.addView(new View(context), new ViewGroup.LayoutParams(60, 20));
        flow.addView(new View(context), new ViewGroup.LayoutParams(60, 50));
        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        // The second child starts at 20, the height of the first line, and the total height is 20
        // + 50 = 70.
        assertEquals(20, flow.getChildAt(1).getTop());
        assertEquals(70, flow.getMeasuredHeight());
    }

    @Test
    public void roundProgressShowsThePercentOfItsMax() {
        RoundProgressView round = new RoundProgressView(context);
        // 30 of 50 is 60 percent, which the assertion expects as "60%".
        round.setMax(50);
        round.setProgress(30);
        List<String> texts = new ArrayList<>();
        round.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        // Exactly one text is drawn.
        assertEquals("[60%]", texts.toString());
    }

    @Test
    public void likeButtonTellsOfALikeMadeBySigningIn() {
        AppTestSupport.signIn("1003");
        LikeToggleButton like = new LikeToggleButton(context);
        // The id 7 matches the "view_id" in the sign-in event's from map, which names the button
        // the sign-in was started from.
        like.setId(7);
        List<Boolean> heard = new ArrayList<>();
        like.setOnLikeCheckedChangeListener((button, checked, liked) -> heard.add(liked));
        UserEvent signedIn = new UserEvent(UserEvent.MSG_USER_LOGIN);
        signedIn.setLoginFrom("likevideo");
        signedIn.setFromMap(Collections.singletonMap("view_id", 7));

        // Calls the handler directly, as the main thread would receive the sign-in event.
        like.onUserEventMainThread(signedIn);
        assertTrue(like.isChecked());
        assertTrue(like.isLiked());
        // The listener hears exactly once, with liked true.
        assertEquals("[true]", heard.toString());
    }

    @Test
    public void redDotImageDrawsItsDotAtTheTopRightOnceShown() {
        RedDotImageView icon = new RedDotImageView(context);
        icon.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        icon.setShowDot(true);
        List<String> circles = new ArrayList<>();
        icon.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(cx + "," + cy);
            }
        });
        assertEquals("[94.0,6.0]", circles.toString());
    }

    @Test
    public void swipeBackSlideMovesThePageContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeBackLayout layout = new SwipeBackLayout(activity);
        View page = new View(activity);
        layout.addView(page);
        activity.setContentView(layout);
        // Drives the left-to-right handler as if the finger had moved 80 px across, and expects
        // the page to shift by that amount.
        layout.getDirectionHandler(SwipeDetector.Direction.LEFT_TO_RIGHT).onSwipeMove(80, 0);
        // Idles so any update posted to the main looper applies before the translation is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80f, page.getTranslationX(), 0f);
    }
}
