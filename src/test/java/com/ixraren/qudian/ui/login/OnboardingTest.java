/*
 * Follows a new user's guide. ChoicesActivity shows channel cells, and the checked ones go to
 * ChooseActivity as the CHOOSE_EXTRA_MESSAGE list of ids. ChooseActivity asks the server for the
 * stars and friends of those channels. Pressing start opens VisionActivity and sends one
 * create_batch request with the checked people, plus one account action request only when the
 * follow box is checked. grid waits for the adapter and for laid-out cells because the data
 * arrives asynchronously.
 */
package com.ixraren.qudian.ui.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.VisionTestCase;
import com.ixraren.qudian.stub.VisionServer;
import com.ixraren.qudian.ui.vision.VisionActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OnboardingTest extends VisionTestCase {

	private GridView grid(Activity a, int id, int count) throws Exception {
		GridView g = (GridView) a.findViewById(id);
		// Waits for more than one child as well, because tap reaches cells through getChildAt and
		// needs them laid out.
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == count && g.getChildCount() > 1);
		return g;
	}

	/** Taps the cell and checks that its box shows the check. */
	private static void tap(GridView g, int position) {
		// Passes the position as the id too. The check below shows the cell's own checkbox follows
		// the click.
		g.performItemClick(g.getChildAt(position), position, position);
		assertTrue(((CheckBox) g.getChildAt(position).findViewById(R.id.vision_guide_choices_checkbox)).isChecked());
	}

	@Test
	public void checkedChannelsAndPeopleAreFollowed() throws Exception {
		login(VisionServer.OTHER_UID, VisionServer.OTHER_TOKEN);
		ChoicesActivity choices = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
		GridView channels = grid(choices, R.id.vision_guide_choices_gridview, 8);
		tap(channels, 0);
		tap(channels, 2);
		choices.findViewById(R.id.vision_guide_choices_nextstep).performClick();
		Intent next = shadowOf(choices).getNextStartedActivity();
		// Cells 0 and 2 stand for channel ids "1" and "3", in tap order.
		assertEquals(Arrays.asList("1", "3"), next.getStringArrayListExtra(ChoicesActivity.CHOOSE_EXTRA_MESSAGE));

		ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, next).setup().get();
		// stars of channel 1 (1006, 1008, 1000) and 3 (1008, 1010); friends: the ordinary users 1001-1005
		GridView stars = grid(choose, R.id.vision_guide_choose_stargrid, 4);
		GridView users = grid(choose, R.id.vision_guide_choose_usergrid, 5);
		// The choose request carries ids[] once per checked channel, encoded as ids%5B%5D.
		assertEquals(1, server.count("/guide/choose.api platform=aphone&version=1.0&uid=1012&access_token=token-1012&ids%5B%5D=1&ids%5B%5D=3"));
		tap(stars, 1);
		tap(users, 0);
		((CheckBox) choose.findViewById(R.id.vision_guide_choose_checkbox)).setChecked(true);
		choose.findViewById(R.id.vision_guide_choose_startbtn).performClick();
		assertEquals(VisionActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		assertTrue(choose.isFinishing());
		waitFor(() -> server.count("create_batch.api") == 1 && server.count("/account/action.api") == 1);
		// The checked star, 1008, is sent before the checked user, 1001, in one uids[] list.
		assertEquals(1, server.count("uids%5B%5D=1008&uids%5B%5D=1001"));
		assertEquals(1, server.count("follow_qudian"));
		// the server now counts the two followed users
		InputStream in = new URL("http://user.vision.ixraren.com/v1/user/show.api?uid=1012&access_token=token-1012").openStream();
		// The count is read straight from the server, not from the screen, so it shows the batch
		// took effect.
		assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"following\":2"));
		in.close();
	}

	@Test
	public void withoutTheFollowBoxNoPushAction() throws Exception {
		login(VisionServer.OTHER_UID, VisionServer.OTHER_TOKEN);
		Intent intent = new Intent(app, ChooseActivity.class)
				.putStringArrayListExtra(ChoicesActivity.CHOOSE_EXTRA_MESSAGE, new ArrayList<>(Arrays.asList("2")));
		ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, intent).setup().get();
		// Channel 2 alone yields two stars, and cell 0 is 1007.
		tap(grid(choose, R.id.vision_guide_choose_stargrid, 2), 0);
		choose.findViewById(R.id.vision_guide_choose_startbtn).performClick();
		waitFor(() -> server.count("create_batch.api") == 1);
		// Allows time for a late action request, so the zero count below is meaningful.
		settle();
		assertEquals(1, server.count("uids%5B%5D=1007"));
		assertEquals(0, server.count("action.api"));
	}
}
